package com.lorvetro.module.manager

import android.content.Context
import com.lorvetro.module.bean.locate.City

/**
 * Searches the city list shipped in assets (CSV: province,city,district,code; first line is the
 * header; district is empty for a prefecture-level city).
 */
class CityManager(private val context: Context) {

    private val cities: List<City> by lazy {
        context.assets.open(CITY_FILE).bufferedReader().useLines { lines ->
            lines.drop(1).filter { it.isNotBlank() }.map { line ->
                val (province, city, district, code) = line.trim().split(",")
                City(if (district.isEmpty()) city else district, code, province, city, district,
                    if (province == city) city else "$province $city")
            }.toList()
        }
    }

    /** Places whose name or province contains the key, in file order. */
    fun searchCity(key: String): List<City> {
        val text = key.trim()
        if (text.isEmpty()) return emptyList()
        return cities.filter { it.name.contains(text) || it.province.contains(text) }
    }

    companion object {
        const val CITY_FILE = "city.csv"
    }
}
