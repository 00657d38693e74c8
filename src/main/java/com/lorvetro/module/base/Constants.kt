/*
 * Weather lookups and the hot city list. map turns a two-digit weather code into its text, and
 * mapIcon gives each of those codes a drawable. getHotCity builds the hot city list, led by the
 * located city when there is one.
 */
package com.lorvetro.module.base

import com.lorvetro.module.R
import com.lorvetro.module.bean.locate.City

object Constants {

    /**
     * Weather phenomenon code -> text.
     */
    val map: Map<String, String> = mapOf(
        "00" to "晴", "01" to "多云", "02" to "阴", "03" to "阵雨", "04" to "雷阵雨",
        "05" to "雷阵雨伴有冰雹", "06" to "雨夹雪", "07" to "小雨", "08" to "中雨", "09" to "大雨",
        "10" to "暴雨", "11" to "大暴雨", "12" to "特大暴雨", "13" to "阵雪", "14" to "小雪",
        "15" to "中雪", "16" to "大雪", "17" to "暴雪", "18" to "雾", "19" to "冻雨",
        "20" to "沙尘暴", "21" to "小到中雨", "22" to "中到大雨", "23" to "大到暴雨",
        "24" to "暴雨到大暴雨", "25" to "大暴雨到特大暴雨", "26" to "小到中雪", "27" to "中到大雪",
        "28" to "大到暴雪", "29" to "浮尘", "30" to "扬沙", "31" to "强沙尘暴", "32" to "浓雾",
        "53" to "霾"
    )

    /**
     * Weather phenomenon code -> icon.
     */
    val mapIcon: Map<String, Int> = map.keys.associateWith {
        // mapIcon has the same keys as map. Example: "14" gets ic_day_13, while "07" matches no
        // branch and gets ic_day_03. A code missing from map gives null from both.
        when (it) {
            "00" -> R.drawable.ic_day_00
            "01" -> R.drawable.ic_day_01
            "02" -> R.drawable.ic_day_02
            "13", "14", "15", "16", "17", "26", "27", "28" -> R.drawable.ic_day_13
            "18", "32", "53" -> R.drawable.ic_day_18
            "20", "29", "30", "31" -> R.drawable.ic_day_20
            else -> R.drawable.ic_day_03
        }
    }

    private val hotCities = listOf("北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "重庆", "武汉", "西安", "天津", "苏州")

    /**
     * The located city (when there is one), then the hot cities by name.
     */
    fun getHotCity(): List<City> {
        val list = mutableListOf<City>()
        // Without a located city, the list holds only the twelve named cities.
        BaseApplication.locateCity?.let { list.add(it) }
        // Each hot city is a new City with only its name set.
        hotCities.forEach { list.add(City().apply { name = it }) }
        return list
    }
}
