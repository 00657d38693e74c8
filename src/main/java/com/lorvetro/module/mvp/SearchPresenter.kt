package com.lorvetro.module.mvp

import android.os.Handler
import android.os.Looper
import com.lorvetro.module.bean.locate.City
import com.lorvetro.module.util.LogUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Looks a picked city up at the address service and hands the places it finds to the view; a
 * failed lookup is only logged.
 */
class SearchPresenter : BasePresenter<OkHttpClient, SearchContract.View>() {

    override fun createModule() = OkHttpClient()

    fun getBaiduAddressAndLocation(city: City) {
        val url = HttpUrl.get(BASE_URL + "geocoding").newBuilder()
            .addQueryParameter("address", city.name)
        if (!city.province.isNullOrEmpty()) {
            url.addQueryParameter("province", city.province)
        }
        getModule().newCall(Request.Builder().url(url.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("getBaiduAddressAndLocation failed ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                val cities = mutableListOf<City>()
                try {
                    val json = JSONObject(response.body()?.string() ?: "")
                    val results = json.optJSONArray("result")
                    for (i in 0 until (results?.length() ?: 0)) {
                        val place = results!!.getJSONObject(i)
                        cities.add(City(place.optString("name"), place.optString("adcode"), place.optString("province"),
                            place.optString("city"), place.optString("district"), place.optString("address")))
                    }
                } catch (e: Exception) {
                    LogUtils.e("getBaiduAddressAndLocation bad answer ${e.message}")
                }
                if (cities.isEmpty()) {
                    LogUtils.e("getBaiduAddressAndLocation found nothing for ${city.name}")
                    return
                }
                Handler(Looper.getMainLooper()).post { view?.showAddressName(cities) }
            }
        })
    }

    companion object {
        const val BASE_URL = "http://www.address-api.example/"
    }
}
