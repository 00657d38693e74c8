/*
 * Renders hot-city cells. The located city shows the label "定位" with a locate icon on the right,
 * and the other cities show their own name with no icon. The checked state is applied last, so it
 * decides the final text color: blue when checked, the black resource otherwise.
 */
package com.lorvetro.module.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvetro.module.R
import com.lorvetro.module.bean.locate.City

/**
 * 热门城市 adapter
 * @param data 热门城市数据
 */
class HotCityAdapter(data: List<City>) : BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_hot_city, data) {
    override fun convert(helper: BaseViewHolder, item: City) {
        with(helper.getView<TextView>(R.id.tv_name)) {
            //定位城市
            if (item.isLocate) {
                this.text = "定位"
                // The checked block below overwrites this color, so a located but unchecked city
                // ends up black.
                setTextColor(Color.parseColor("#2397f0"))
                setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.resources.getDrawable(R.mipmap.icon_locate), null)
            } else {
                // Cells are recycled, so the locate icon is cleared here for ordinary cities.
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                this.text = item.name
            }

            //选中的城市
            if (item.isChecked) {
                setTextColor(Color.parseColor("#2397f0"))
            } else {
                setTextColor(mContext.resources.getColor(R.color.text_black))
            }
        }
    }
}
