/*
 * Sells VIP memberships: it shows a horizontal list of plans, lets the user pick Alipay or WeChat,
 * and starts payment in an embedded AgentWeb view. The purchase click in onClick is gated by
 * login, VIP status and agreement consent before buyVip runs. Eight seconds after payment starts,
 * a dialog asks whether payment finished. Either answer re-runs the stored login through check,
 * which refreshes the saved user record and reports the VIP result through a main-thread Handler
 * as toasts. onResume closes the screen once the stored "isvip" flag is true.
 */
package com.lorvetro.module.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.utils.Log;
import com.lorvetro.WebViewActivity;
import com.lorvetro.base.ForegroundObserver;
import com.lorvetro.module.R;
import com.lorvetro.module.adapter.VipRecylerViewAdapter;
import com.lorvetro.module.base.ActionBarActivity;
import com.lorvetro.module.base.BaseApplication;
import com.lorvetro.module.bean.DataBean;
import com.lorvetro.module.bean.PayBean;
import com.lorvetro.module.bean.UserBean;
import com.lorvetro.module.dialog.ConfirmPaymentDialog;
import com.lorvetro.module.util.GsonUtils;
import com.lorvetro.module.util.LogUtils;
import com.lorvetro.module.util.MD5Utlis;
import com.lorvetro.module.util.PackageUtils;
import com.lorvetro.module.util.SPUtil;
import com.lorvetro.module.util.ToastUtils;
import com.lorvetro.module.weatherutil.GetDataUtils;
import com.lorvetro.module.weatherutil.HttpUtils;
import com.lorvetro.module.weatherutil.PayUtils;
import com.lorvetro.module.widget.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PayActivity extends ActionBarActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayout webLayout;
    TextView agreeText;
    /**
     * The two pay-method boxes act as a radio pair through toggleChecking; buyVip reads
     * ckAliPay.isChecked() rather than payType.
     */
    CheckBox ckAliPay, ckWeChatPay;
    /**
     * Agreement-consent box; buyVip runs directly only when it is ticked, otherwise after
     * ConfirmPaymentDialog confirms.
     */
    SmoothCheckBox smoothCheckBox;

    /**
     * Plan entries built by addDataForlist and shared with the adapter; buyVip picks the first
     * whose getSelect() is true.
     */
    List<PayBean> list;
    /**
     * 0 means Alipay, 1 means WeChat; toggleChecking maps it onto the checkboxes.
     */
    int payType;

    /**
     * Static, so it holds whichever instance ran initView last, and it outlives that activity.
     */
    public static Context context;

    int showDialog = 0;

    /**
     * Set to true when a payment starts; here it is only logged in onResume.
     */
    boolean isPaying = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    /**
     * Wires the views and defaults to Alipay, with payType 0 matching the pre-checked box. It
     * fills list before building the adapter, because the adapter receives that same list
     * reference.
     */
    @Override
    protected void initView() {
        context = mContext;
        recyclerView = findViewById(R.id.recyclerView);
        webLayout = findViewById(R.id.web);
        findViewById(R.id.tv_btn_buy).setOnClickListener(this);
        ckAliPay = findViewById(R.id.ck_ali_pay);
        ckWeChatPay = findViewById(R.id.ck_wechat_pay);
        agreeText = findViewById(R.id.agree_text);
        smoothCheckBox = findViewById(R.id.smooth_cb);

        ckAliPay.setChecked(true);
        ckAliPay.setOnClickListener(this);
        ckWeChatPay.setOnClickListener(this);
        payType = 0;

        // Without LinkMovementMethod the ClickableSpan in the agreement text would not receive
        // taps.
        agreeText.setMovementMethod(new LinkMovementMethod());
        agreeText.setText(getAgreeText());

        addDataForlist();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new VipRecylerViewAdapter(list));
        setTitleText("VIP购买");

    }

    /**
     * Builds the consent sentence, making only the bracketed agreement title blue and tappable. A
     * tap opens WebViewActivity with type_key 2.
     */
    private SpannableStringBuilder getAgreeText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString agreement = new SpannableString("《会员服务协议》");
        agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type_key", 2);
                startActivity(intent);
            }
        }, 0, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0068ff")), 0, agreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append("我已阅读并同意").append(agreement).append("。");

        return builder;
    }

    /**
     * Forces exactly one box checked after a click, so tapping an already-checked box cannot leave
     * both unchecked.
     */
    private void toggleChecking() {
        if (payType == 0) {
            ckAliPay.setChecked(true);
            ckWeChatPay.setChecked(false);
        } else {
            ckAliPay.setChecked(false);
            ckWeChatPay.setChecked(true);
        }
    }


    /**
     * Plans get their display names from the app label plus a suffix. Only the first entry passes
     * true as its fifth constructor argument.
     */
    private void addDataForlist() {
        list = new ArrayList<>();
        list.add(new PayBean("VIP13", "永久", "永久卡", 18.00, true, PackageUtils.getAppName(this) + "永久VIP", PackageUtils.getAppName(this) + "永久VIP"));
        list.add(new PayBean("VIP1", "30天", "一个月", 17.88, false, PackageUtils.getAppName(this) + "一个月VIP", PackageUtils.getAppName(this) + "一个月VIP"));
        list.add(new PayBean("VIP3", "90天", "三个月", 17.99, false, PackageUtils.getAppName(this) + "三个月VIP", PackageUtils.getAppName(this) + "三个月VIP"));
        list.add(new PayBean("VIP12", "365天", "一年", 22.99, false, PackageUtils.getAppName(this) + "一年VIP", PackageUtils.getAppName(this) + "一年永久VIP"));

    }

    /**
     * Starts a payment. If no plan reports selected, the freshly constructed empty PayBean is
     * passed on. The method returns early with a toast when the chosen payment app's package is
     * not installed, and in that case loading is never shown.
     */
    private void buyVip() {
        isPaying = true;
        showDialog = 0;
        Log.e("支付测试----->", "开始执行充值事件");
        PayBean payBean = new PayBean();
        for (PayBean bean : list) {
            if (bean.getSelect()) {
                payBean = bean;
                break;
            }
        }
        String type;
        if (ckAliPay.isChecked()) {
            // Checks for the Alipay app by its package name before choosing type "ALI".
            if (!PackageUtils.isAppExist(this, "com.eg.android.AlipayGphone")) {
                ToastUtils.getInstance(this).showShortToast("支付宝未安装");
                return;
            }
            type = "ALI";
        } else {
            // Checks for the WeChat app by its package name before choosing type "WX".
            if (!PackageUtils.isAppExist(this, "com.tencent.mm")) {
                ToastUtils.getInstance(this).showShortToast("微信未安装");
                return;
            }
            type = "WX";
        }

        // Uses the application label so the toast names the app that is about to go to the
        // background while the payment app is in front.
        ToastUtils.getInstance(BaseApplication.application).showShortToast(BaseApplication.application.getPackageManager().getApplicationLabel(BaseApplication.application.getApplicationInfo()) + "即将进入后台运行");

        loadingDialog.show();
        ForegroundObserver.isShowAd = true;
        AgentWeb agentWeb = PayUtils.payByWXOrALI(this, webLayout, payBean, type);

        // After 8000 ms the loading dialog is replaced by a non-cancelable question. Both buttons
        // destroy the payment web view and call check, so the answer itself does not decide the
        // outcome; the refreshed server data does.
        BaseApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                new AlertDialog.Builder(PayActivity.this)
                        .setCancelable(false)
                        .setMessage("是否完成支付？")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                agentWeb.destroy();
                                check();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                agentWeb.destroy();
                                check();
                            }
                        })
                        .show();

            }
        }, 8000);
    }


    /**
     * Re-logs in with the stored credentials to fetch current membership state. The
     * "isloginbythird" flag picks the third-party path (openId plus type) or the mobile/password
     * path. The loading dialog shown here is dismissed by the handler.
     */
    private void check() {
        loadingDialog.show();
        if (SPUtil.getInstance().getBoolean("isloginbythird")) {
            otherLogin();
        } else {
            login();
        }
    }

    /**
     * Runs again when the user comes back from the payment app. A true "isvip" preference ends the
     * activity, independent of the login refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ispaying", "" + isPaying);
        if (SPUtil.getInstance().getBoolean("isvip", false)) {
            finish();
        }
    }

    /**
     * Third-party re-login. On "OK" it stores the raw response as "userbean" and keeps the
     * third-party flag set, then asks GetDataUtils.isVip() for the result.
     */
    private void otherLogin() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("openId", SPUtil.getInstance().getString("openid", ""));
        params.put("type", SPUtil.getInstance().getString("logintype", ""));
        HttpUtils.getData(params, "passport.loginThird", new HttpUtils.RequestCallback() {

            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.e("支付后--------->" + result);
                try {
                    String msg;
                    // The response is parsed first as UserBean and, if that throws, as DataBean. A
                    // null msg makes equals throw, which the outer catch turns into code 3.
                    try {
                        msg = GsonUtils.parseObject(result, UserBean.class).getMsg();
                    } catch (Exception e) {
                        msg = GsonUtils.parseObject(result, DataBean.class).getMsg();
                    }
                    if (msg.equals("OK")) {
                        SPUtil.getInstance().putString("userbean", result);
                        SPUtil.getInstance().putBoolean("isloginbythird", true);
                        // Code 2 also finishes the activity; code 1 means the login succeeded but
                        // the account is still not VIP, shown as a payment failure.
                        if (GetDataUtils.isVip()) {
                            msg(2);
                            finish();
                        } else {
                            msg(1);
                        }
                    }
                } catch (Exception e) {
                    msg(3);
                }
            }

            @Override
            public void onFailure(String error, Exception e) {
                msg(3);
            }
        });
    }


    /**
     * Mobile re-login: the stored password is MD5-hashed before sending. Handling matches
     * otherLogin except that the third-party flag is not written.
     */
    private void login() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("mobile", SPUtil.getInstance().getString("username", ""));
        // An absent stored password becomes the MD5 of an empty string rather than being skipped.
        params.put("password", MD5Utlis.md5(SPUtil.getInstance().getString("userpwd", "")));
        HttpUtils.getData(params, "passport.loginMobile", new HttpUtils.RequestCallback() {

            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.e("支付后--------->" + result);
                try {
                    String msg;
                    try {
                        msg = GsonUtils.parseObject(result, UserBean.class).getMsg();
                    } catch (Exception e) {
                        msg = GsonUtils.parseObject(result, DataBean.class).getMsg();
                    }
                    if (msg.equals("OK")) {
                        SPUtil.getInstance().putString("userbean", result);
                        if (GetDataUtils.isVip()) {
                            msg(2);
                            finish();
                        } else {
                            msg(1);
                        }
                    }
                } catch (Exception e) {
                    msg(3);
                }
            }

            @Override
            public void onFailure(String error, Exception e) {
                msg(3);
            }
        });
    }

    /**
     * Routes a result code through the main-looper handler, so dismissing and toasting happen on
     * the main thread whatever thread the HttpUtils callbacks use.
     */
    private void msg(int what) {
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Every message dismisses the loading dialog first. Code 1 shows payment failure, 2 shows
     * success, and 3 asks the user to retry; other codes only dismiss.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            if (msg.what == 1) {
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                Toast.makeText(mContext, "请求失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * For the buy button, a user who is not logged in is sent to LoginActivity, and a VIP gets a
     * "您已是VIP" toast. Otherwise buyVip runs directly if consent is ticked, or after
     * ConfirmPaymentDialog's callback ticks the box and then calls buyVip.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_btn_buy) {
            if (SPUtil.getInstance().getBoolean("islogin", false)) {
                if (!GetDataUtils.isVip()) {
                    if (smoothCheckBox.isChecked()) {
                        buyVip();
                    } else {
                        new ConfirmPaymentDialog(
                                this,
                                new Function0<Unit>() {
                                    // Returning null satisfies Function0<Unit> from Java; the
                                    // value is not used here.
                                    @Override
                                    public Unit invoke() {
                                        smoothCheckBox.setChecked(true);
                                        buyVip();
                                        return null;
                                    }
                                }).show();
                    }
                } else {
                    ToastUtils.getInstance(mContext).showShortToast("您已是VIP");
                }
            } else {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        } else if (id == R.id.ck_ali_pay) {
            payType = 0;
            toggleChecking();
        } else if (id == R.id.ck_wechat_pay) {
            payType = 1;
            toggleChecking();
        }
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }
}
