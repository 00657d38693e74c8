/*
 * Shows the city-management screen where the user reorders and adds cities. The city list arrives
 * as a serializable "addresses" intent extra and backs an AddressAdapter whose rows can be
 * dragged. Each drag step is broadcast as a MoveCityEvent on EventBus so other screens can reorder
 * their own data. The add icon in the action bar opens city search for VIP users or while fewer
 * than 10 cities exist, and otherwise opens the payment screen.
 */
package com.lorvetro.module.ui.activity

import android.widget.FrameLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elvitor.ad.manager.AdController
import com.lorvetro.module.R
import com.lorvetro.module.adapter.AddressAdapter
import com.lorvetro.module.base.ActionBarActivity
import com.lorvetro.module.bean.MoveCityEvent
import com.lorvetro.module.bean.locate.AddressBean
import com.lorvetro.module.util.IntentUtils
import com.lorvetro.module.util.lg
import com.lorvetro.module.weatherutil.GetDataUtils
import org.greenrobot.eventbus.EventBus

class AddressActivity : ActionBarActivity() {

    /**
     * Kept so the drag helper stays attached to the recycler view for the activity's lifetime.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_address
    }

    override fun initView() {
        setTitleText("城市管理")
        //广告展示
        AdController.Builder(this,"city_manager_page")
            .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
            .setBannerContainer(findViewById<FrameLayout>(R.id.bannerAd))
            .create()
            .show()
        // Missing or non-list extras end initialization here, leaving the list without an adapter.
        val addresses = intent.getSerializableExtra("addresses") as? List<AddressBean>? ?: return
        lg(this,"initView list==$addresses")
        findViewById<RecyclerView>(R.id.addressRecycler).layoutManager = LinearLayoutManager(this)
        val adapter = AddressAdapter(addresses)
        adapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
                // Fires on every intermediate move, naming the cities at the two swapped
                // positions, rather than once when the drag ends.
                EventBus.getDefault().post(MoveCityEvent(adapter.data[from].city, adapter.data[to].city))
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {

            }
        })
        findViewById<RecyclerView>(R.id.addressRecycler).adapter = adapter
        // The callback links touch gestures to the adapter; enableDragItem needs this same helper
        // to start drags from items.
        itemTouchHelper = ItemTouchHelper(ItemDragAndSwipeCallback(adapter)).apply { attachToRecyclerView(findViewById(R.id.addressRecycler)) }
        adapter.enableDragItem(itemTouchHelper)
        setRightIcon(R.mipmap.add) {
            // Non-VIP users are capped: with 10 or more cities the add icon leads to PayActivity
            // instead of search.
            if(GetDataUtils.isVip()){
                IntentUtils.toActivity(this, SearchCityActivity::class.java, mapOf("addresses" to addresses))
            }else{
                if (addresses.size < 10){
                    IntentUtils.toActivity(this, SearchCityActivity::class.java, mapOf("addresses" to addresses))
                }else{
                    IntentUtils.toActivity(this, PayActivity::class.java)
                }

            }

        }
        // This button opens search directly, without the VIP or count check used by the action-bar
        // icon.
        findViewById<FloatingActionButton>(R.id.fb_add).setOnClickListener {
            IntentUtils.toActivity(this, SearchCityActivity::class.java, mapOf("addresses" to addresses))
        }
    }

}
