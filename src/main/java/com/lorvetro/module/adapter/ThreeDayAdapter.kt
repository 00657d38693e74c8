/*
 * Binds future-day forecast rows and keeps their text size in step with a shared adjustment. When
 * a view holder is created, every TextView in its layout is found recursively, shifted by
 * AbstractHomeActivity.saveTextSizeRelative pixels and added to one set. Later TextSizeChange
 * events from EventBus shift every collected view again by the event's change. The adapter is
 * subscribed only while attached to a RecyclerView, so events posted while it is detached are not
 * applied.
 */
package com.lorvetro.module.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvetro.module.R
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.ui.activity.AbstractHomeActivity

import org.byteam.superadapter.SuperAdapter
import org.byteam.superadapter.SuperViewHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 未来三天天气预报
 */
class ThreeDayAdapter(context: Context, list: List<FutureDayWeather>) : SuperAdapter<FutureDayWeather>(context, list, R.layout.item_three_day2) {
    //存储TextView
    private val textViews: HashSet<TextView> = HashSet()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The isRegistered check matters because EventBus throws if the same subscriber registers
        // twice, for example when the adapter is attached again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuperViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        val textViewSet = HashSet<TextView>()
        findTextView(holder.itemView, textViewSet)
        // New holders start at the saved offset; for example, 30px text with offset 4 becomes
        // 34px.
        setTextViewChange(AbstractHomeActivity.saveTextSizeRelative, textViewSet)
        textViews.addAll(textViewSet)
        return holder
    }

    override fun onBind(holder: SuperViewHolder?, viewType: Int, layoutPosition: Int, item: FutureDayWeather?) {
        // Null values from a null item are printed as the text "null".
        holder?.setText(R.id.weather_msg, String.format("%s · %s ", item?.day, item?.airCondition))

        holder?.setText(R.id.weather_temp, String.format("%s / %s ℃", item?.minTemp, item?.maxTemp))

        // The !! throws NullPointerException when the item or its weather is null.
        holder?.setImageResource(R.id.weather_img, item?.weather!!.iconRes)

        holder?.setText(R.id.weather_status, item?.weather?.weather)
    }

    //接收EventBus消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun textSizeChange(changeSize: AbstractHomeActivity.TextSizeChange) {
        //调整字体大小
        setTextViewChange(changeSize.change, textViews)
    }

    //设置TextView 字体大小变化
    private fun setTextViewChange(change: Int, textViews: HashSet<TextView>) {
        textViews.forEach {
            // The change is relative and in pixels: 30px text with change -2 becomes 28px, and
            // each later event shifts the size again from the current value.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.textSize + change)
        }
    }

    /**
     * 多层View嵌套遍历控件
     * @param v View
     * @param textViewSet 需要遍历的所有TextView
     */
    private fun findTextView(v: View, textViewSet: HashSet<TextView>) {
        // ViewGroup is tested first so that containers are searched; any TextView subclass that is
        // not a ViewGroup, such as Button, is collected as well.
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                findTextView(v.getChildAt(i), textViewSet)
            }
        } else if (v is TextView) {
            textViewSet.add(v)
        }
    }
}
