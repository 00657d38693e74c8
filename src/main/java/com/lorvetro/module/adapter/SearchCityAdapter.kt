/*
 * Shows each search result as one line, province then city name, so province "A" and name "B"
 * display as "A - B".
 */
package com.lorvetro.module.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvetro.module.R
import com.lorvetro.module.bean.locate.City

/**
 * 搜索出来的 城市 adapter
 */
class SearchCityAdapter(list: List<City>) :
        BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_search_city, list) {
    override fun convert(helper: BaseViewHolder, item: City) {
        helper.setText(R.id.tv_address, String.format("%s - %s", item.province, item.name))
    }
}
