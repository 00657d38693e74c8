/*
 * Lets the user choose a city, either from a staggered grid of hot cities or from a list of
 * matches that refreshes on every keystroke in the search box. While the box has text, the match
 * list replaces the hot grid; clearing the box empties the matches and brings the grid back.
 * Tapping either list hands the City to the presenter for an address and location lookup. The
 * presenter answers through showAddressName, which returns to a running HomeActivity and
 * broadcasts the city as a CityEvent on EventBus.
 */
package com.lorvetro.module.ui.activity

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lorvetro.module.R
import com.lorvetro.module.adapter.HotCityAdapter
import com.lorvetro.module.adapter.SearchCityAdapter
import com.lorvetro.module.base.BaseApplication
import com.lorvetro.module.base.BaseMvpActivity
import com.lorvetro.module.base.Constants
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.bean.locate.AddressBean
import com.lorvetro.module.bean.locate.City
import com.lorvetro.module.manager.CityManager
import com.lorvetro.module.mvp.SearchContract
import com.lorvetro.module.mvp.SearchPresenter
import com.lorvetro.module.util.BarUtils
import com.lorvetro.module.util.Utils
import com.lorvetro.module.weatherutil.ActivityUtils

import org.greenrobot.eventbus.EventBus

class SearchCityActivity : BaseMvpActivity<SearchPresenter>(), SearchContract.View {

    /**
     * Latest search text, rewritten on every change; it stays null until the first edit, so the
     * keyboard search action before any typing does nothing.
     */
    private var key: String? = null

    private lateinit var hotCityAdapter: HotCityAdapter
    private lateinit var cityManager: CityManager
    private var locatedCity: City? = null
    private lateinit var searchCityAdapter: SearchCityAdapter
    private lateinit var addressList: List<AddressBean>

    override fun getLayoutId(): Int {
        return R.layout.activity_search_city
    }

    override fun createPresenter(): SearchPresenter {
        return SearchPresenter()
    }

    override fun initView() {
        BarUtils.setStatusBarColor(this, resources.getColor(R.color.theme))
        val rootView = findViewById<RelativeLayout>(R.id.rl_root)
        BarUtils.addMarginTopEqualStatusBarHeight(rootView)
        cityManager = CityManager(this)
        locatedCity = BaseApplication.locateCity

        // The starting intent must carry "addresses" as a serialized List<AddressBean>; if it is
        // missing, casting null to the non-null type throws.
        addressList = intent.getSerializableExtra("addresses") as List<AddressBean>

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The search runs on every keystroke, not only on the keyboard action. For example,
            // typing "a" then "ab" runs two searches, each replacing the previous results.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                key = s.toString()
                if (!TextUtils.isEmpty(key)) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_text).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.rv_hot).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.rv_search).visibility = View.VISIBLE
                    searchKey(key!!)
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                    // Relies on searchCityAdapter being assigned later in initView, before any
                    // text change can arrive.
                    searchCityAdapter.getData().clear()
                    searchCityAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_hot).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_search).visibility = View.GONE
                }
            }
        })


        // Returning false leaves the event unconsumed, so the editor's default action handling
        // still runs after this search.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(key)) {
                    searchKey(key!!)
                }
            }
            false
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        // Four columns, stacked vertically.
        findViewById<RecyclerView>(R.id.rv_hot).layoutManager =
            StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        hotCityAdapter = HotCityAdapter(Constants.getHotCity())
        searchCityAdapter = SearchCityAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.rv_hot).adapter = hotCityAdapter
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_search).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The adapter is attached with bindToRecyclerView instead of by setting rv_search.adapter
        // directly, as the hot list is.
        searchCityAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_search))

        hotCityAdapter.setOnItemClickListener { adapter, view, position ->
            val city = adapter.data[position] as City
            // A hot city with a null or empty code gets its name copied into code before the
            // lookup, and this changes the shared list item itself.
            if (city.code.isNullOrEmpty()) {
                city.code = city.name
            }
            presenter.getBaiduAddressAndLocation(city)
        }

        searchCityAdapter.setOnItemClickListener { adapter, view, position ->
            if (position >= adapter.data.size) {
                return@setOnItemClickListener
            }
            val city = adapter.data[position] as City
            presenter.getBaiduAddressAndLocation(city)
        }

        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
        }
        showKeyboard()


    }


    /**
     * SHOW_IMPLICIT only requests the keyboard, so the system may decline to show it.
     */
    private fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(findViewById<EditText>(R.id.et_search), InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Clears the old matches and notifies the list before appending the new results, so the list
     * holds only matches for this key.
     */
    private fun searchKey(key: String) {
        searchCityAdapter.data.clear()
        searchCityAdapter.notifyDataSetChanged()
        searchCityAdapter.addData(cityManager.searchCity(key))
    }

    /**
     * Only the first city is used; an empty list makes cities[0] throw.
     */
    override fun showAddressName(cities: List<City>) {
        val city = cities[0]
        addCityWeather(city)
    }

    /**
     * Looks for the first open HomeActivity in Utils' activity list and passes its class to
     * ActivityUtils.finishToActivity; if none is open, that step is skipped. The CityEvent is
     * posted in both cases.
     */
    private fun addCityWeather(city: City) {
        val activities = Utils.getActivityList()
        val activity = activities.firstOrNull { it.javaClass == HomeActivity::class.java }
        val mainActivity = activity?.javaClass
        if (mainActivity != null) {
            ActivityUtils.finishToActivity(mainActivity, false)
        }
        EventBus.getDefault().post(CityEvent(city))
    }
}
