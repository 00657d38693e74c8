package com.lorvetro.module.weatherutil;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.lorvetro.module.bean.PayBean;
import com.lorvetro.module.bean.UserBean;
import com.lorvetro.module.util.OtherUtils;

public class PayUtils {

    /**
     * Loads the API host's pay page for the plan and type ("ALI" or "WX") into a web view under
     * layout; the page hands on to the pay app.
     */
    public static AgentWeb payByWXOrALI(Activity activity, LinearLayout layout, PayBean payBean, String type) {
        UserBean user = GetDataUtils.userData();
        String url = Uri.parse("http://www.weather-api.example/pay.php").buildUpon()
                .appendQueryParameter("type", type)
                .appendQueryParameter("code", payBean.getCode())
                .appendQueryParameter("money", OtherUtils.moneyFormat(payBean.getMoney()))
                .appendQueryParameter("subject", payBean.getSubject())
                .appendQueryParameter("body", payBean.getBody())
                .appendQueryParameter("userid", user == null || user.getData() == null ? "" : String.valueOf(user.getData().getId()))
                .build().toString();
        return AgentWeb.with(activity)
                .setAgentWebParent(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
    }
}
