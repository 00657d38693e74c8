/*
 * Binds each saved-city row in a draggable list. A failed-location row shows only its name; other
 * rows show the temperature, the weather icon, a locate marker and two click handlers. Deleting a
 * row posts a CityEvent marked as a delete on EventBus and then removes the row from the adapter.
 * Tapping a row finishes the hosting AddressActivity and posts the chosen city. Rows are removed
 * by looking up the item in the list passed to the constructor, so that list must be the one the
 * adapter shows.
 */
package com.lorvetro.module.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvetro.module.R
import com.lorvetro.module.bean.CityEvent
import com.lorvetro.module.bean.locate.AddressBean
import com.lorvetro.module.ui.activity.AddressActivity

import org.greenrobot.eventbus.EventBus

/**
 * 城市列表Adapter
 */
class AddressAdapter(private val list: List<AddressBean>)
    : BaseItemDraggableAdapter<AddressBean, BaseViewHolder>(R.layout.item_address, list) {
    override fun convert(helper: BaseViewHolder?, item: AddressBean) {
        // A name equal to "定位失败" marks a failed location row. It shows only the name, with no
        // temperature, icon or click listeners; a recycled row's are cleared.
        if (item.city?.name == "定位失败") {
            helper?.setText(R.id.tv_address, item.city?.name)?.setText(R.id.tv_temperature, "")
            helper?.let { Glide.with(mContext).clear(it.getView<ImageView>(R.id.iv_head)) }
            helper?.getView<TextView>(R.id.history_del)?.setOnClickListener(null)
            helper?.getView<LinearLayout>(R.id.ll_address)?.setOnClickListener(null)
        } else {
            // With currTemp 23 this shows "23℃"; a null header or temperature is formatted as
            // "null℃".
            helper?.setText(R.id.tv_temperature, String.format("%d℃", item.header?.currTemp))
                    ?.setText(R.id.tv_address, item.city?.name)

            // A zero resource id skips the image load.
            if (item.header?.weather?.iconRes != 0) {
                helper?.let {
                    Glide.with(mContext).load(item.header?.weather?.iconRes).into(it.getView<ImageView>(R.id.iv_head))
                }
            }

            //设置定位图标 (定位城市 删除图标不可见)
            val addressView = helper?.getView<TextView>(R.id.tv_address)
            if (item.city?.isLocate == true) {
                helper?.setVisible(R.id.history_del, false)
                // The locate icon loads asynchronously and is set as the right-hand drawable of
                // the address text once it is ready.
                Glide.with(mContext).load(R.mipmap.icon_locate).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        addressView?.setCompoundDrawablesWithIntrinsicBounds(null, null, resource, null)
                    }
                })
            } else {
                // Rows are recycled, so the icon is cleared and the delete button shown again here.
                // Otherwise a reused row could still show an earlier row's locate icon.
                addressView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                helper?.setVisible(R.id.history_del, true)
            }

            //删除城市
            helper?.getView<TextView>(R.id.history_del)?.setOnClickListener {
                // isDelete tells subscribers to drop this city, not to switch to it.
                with(CityEvent(item.city)) {
                    isDelete = true

                    EventBus.getDefault().post(this)
                }

                // indexOf matches by equals and returns the first equal entry, so among equal
                // beans the first one is removed.
                remove(list.indexOf(item))//删除
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show()
            }

            // mContext is cast to AddressActivity, so the adapter must be hosted by that activity
            // or the click throws ClassCastException.
            helper?.getView<LinearLayout>(R.id.ll_address)?.setOnClickListener {
                (mContext as AddressActivity).finish() //结束页面
                //发送选择的城市
                EventBus.getDefault().post(CityEvent(item.city))
            }
        }
    }
}
