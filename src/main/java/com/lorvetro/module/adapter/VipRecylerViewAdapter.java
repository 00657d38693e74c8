/*
 * Shows a list of PayBean pay options as cards, each with a time type, a formatted money value and
 * day text. Exactly one selected card is drawn larger and with a different background.
 * onCreateViewHolder stores the parent's context and builds the two shared layout params, and
 * onBindViewHolder chooses between them by getSelect(). A click marks the tapped position selected
 * and every other item unselected in the shared list, then posts a full refresh so each visible
 * card rebinds with its new size.
 */
package com.lorvetro.module.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetro.module.R;
import com.lorvetro.module.bean.PayBean;
import com.lorvetro.module.util.DensityUtil;
import com.lorvetro.module.util.OtherUtils;

import java.util.List;

public class VipRecylerViewAdapter extends RecyclerView.Adapter<VipRecylerViewAdapter.ViewHolder> {
    private List<PayBean> paylist;
    private Context context;
    /**
     * Shared by all holders: params1 (112x120 dp) is for the selected card and params2 (101x107
     * dp) for the rest, and both center the card in its parent.
     */
    private RelativeLayout.LayoutParams params1, params2;

    public VipRecylerViewAdapter(List<PayBean> paylist) {
        this.paylist = paylist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        initParams();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_pay, parent, false));
    }

    /**
     * Rebuilt on every onCreateViewHolder call, so context must be set first; the dp sizes are
     * turned into pixels through DensityUtil.
     */
    private void initParams() {
        params1 = new RelativeLayout.LayoutParams(DensityUtil.dipTopx(context, 112),
                DensityUtil.dipTopx(context, 120));
        params2 = new RelativeLayout.LayoutParams(DensityUtil.dipTopx(context, 101),
                DensityUtil.dipTopx(context, 107));
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvTimeType.setText(paylist.get(position).getTime());
        holder.tvMoney.setText(OtherUtils.moneyFormat(paylist.get(position).getMoney()));
        holder.tvTime.setText("(" + paylist.get(position).getDay() + ")");
        if (paylist.get(position).getSelect()) {
            holder.layout.setLayoutParams(params1);
            holder.layout.setBackgroundResource(R.drawable.item_shape_pay_bg_2);
        } else {
            holder.layout.setLayoutParams(params2);
            holder.layout.setBackgroundResource(R.drawable.item_shape_pay_bg_1);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping position 2 of four items leaves only item 2 selected; the
                // posted refresh then binds it with params1 and bg_2, and the other three with
                // params2 and bg_1.
                for (int i = 0; i < paylist.size(); i++) {
                    if (i == position)
                        paylist.get(i).setSelect(true);
                    else
                        paylist.get(i).setSelect(false);
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        return paylist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimeType, tvMoney, tvTime;
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTimeType = itemView.findViewById(R.id.pay_vip_time_type);
            tvTime = itemView.findViewById(R.id.pay_vip_time);
            tvMoney = itemView.findViewById(R.id.pay_vip_money);
            layout = itemView.findViewById(R.id.rl_pay_item);
        }
    }
}
