/*
 * Drives the sign-in screen: a phone-and-password form, plus QQ and WeChat sign-in through their
 * SDKs, all gated on a consent checkbox whose label carries two links. Password login posts the
 * mobile number and an MD5 of the password through HttpUtils, writes the outcome and remembered
 * credentials to SPUtil, and reports back through msg. msg hands a code to a main-thread Handler
 * that dismisses the loading dialog and shows a toast. onResume reads the remembered values to
 * fill the form and log in again, and after a third-party attempt it polls a stored flag three
 * seconds later.
 */
package com.lorvetro.module.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.lorvetro.WebViewActivity;
import com.lorvetro.module.R;
import com.lorvetro.module.base.ActionBarActivity;
import com.lorvetro.module.bean.DataBean;
import com.lorvetro.module.bean.UserBean;
import com.lorvetro.module.util.GsonUtils;
import com.lorvetro.module.util.LogUtils;
import com.lorvetro.module.util.MD5Utlis;
import com.lorvetro.module.util.RegularUtils;
import com.lorvetro.module.util.SPUtil;
import com.lorvetro.module.util.ToastUtils;
import com.lorvetro.module.weatherutil.BaseUiListener;
import com.lorvetro.module.weatherutil.HttpUtils;
import com.lorvetro.module.widget.SmoothCheckBox;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {


    private TextView tvLogin;
    private TextView tvAddUser;
    private TextView tvResetPwd;
    private EditText tvUserName;
    private EditText tvUserPwd;

    private ImageView ivLoginByQQ;
    private ImageView ivLoginByWX;
    private TextView agreeText;
    private SmoothCheckBox smoothCheckBox;

    private Tencent mTencent;

    private IWXAPI api;

    /**
     * Kept in a field because onActivityResult passes the same listener to the QQ SDK, so
     * loginByQQ must create it before the result arrives.
     */
    private BaseUiListener mIUiListener;

    /**
     * Once true it stays true, so every later onResume schedules the three-second third-party
     * poll.
     */
    private boolean otherLoginFlag=false;
    /**
     * Written in the login callback just before msg(2) and read later by the handler, so it must
     * be set before the message is sent.
     */
    private String errmsg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        super.init();
        actionBar.setVisibility(View.GONE);

        // Runs before any listener is attached, so api is already set when loginBYWX is clicked.
        regToWx();

        tvLogin = findViewById(R.id.tv_login);
        tvAddUser = findViewById(R.id.tv_add_user);
        tvResetPwd = findViewById(R.id.tv_reset_pwd);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserPwd = findViewById(R.id.tv_user_pwd);

        ivLoginByQQ=findViewById(R.id.iv_login_qq);
        ivLoginByWX=findViewById(R.id.iv_login_wx);

        agreeText=findViewById(R.id.agree_text);
        smoothCheckBox=findViewById(R.id.smooth_cb);

        tvLogin.setOnClickListener(this);
        tvAddUser.setOnClickListener(this);
        tvResetPwd.setOnClickListener(this);

        ivLoginByQQ.setOnClickListener(this);
        ivLoginByWX.setOnClickListener(this);

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        agreeText.setMovementMethod(new LinkMovementMethod());//要设置Tv，否则点击无动作
        agreeText.setText(getAgreeText());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_login) {
            //登录
            if(smoothCheckBox.isChecked()){
                login();
            }else{
                ToastUtils.getInstance(this).showShortToast("请先勾选下方按钮");
            }
        } else if (id == R.id.tv_add_user) {
            Intent intent = new Intent(this, RegisterOrFindActivity.class);
            intent.putExtra("workType", "add");
            startActivity(intent);
        } else if (id == R.id.tv_reset_pwd) {
            Intent intent = new Intent(this, RegisterOrFindActivity.class);
            intent.putExtra("workType", "reset");
            startActivity(intent);
        } else if (id == R.id.iv_login_qq) {
            //qq登录
            otherLoginFlag=true;
            if(smoothCheckBox.isChecked()){
                loginByQQ();
            }else{
                ToastUtils.getInstance(this).showShortToast("请先勾选下方按钮");
            }
        } else if (id == R.id.iv_login_wx) {
            //微信登录
            otherLoginFlag=true;
            if(smoothCheckBox.isChecked()){

                loginBYWX();
            }else{
                ToastUtils.getInstance(this).showShortToast("请先勾选下方按钮");
            }
        }
    }

    /**
     * 设置协议高亮字体
     */
    private SpannableStringBuilder getAgreeText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString privacyServiceStr = new SpannableString("《服务协议》");
        SpannableString privacyAgreementStr = new SpannableString("《隐私政策》");
        ClickableSpan privacyServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), WebViewActivity.class);
                // The first link opens WebViewActivity with type_key 0 and the second link uses 1,
                // which tells the two links apart.
                in.putExtra("type_key", 0);
                startActivity(in);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the link and colour on these characters only, so the plain
        // text appended around them below gets neither.
        privacyServiceStr.setSpan(privacyServiceSpan, 0, privacyServiceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyServiceStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0068ff")), 0, privacyServiceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacyAuthSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), WebViewActivity.class);
                in.putExtra("type_key", 1);
                startActivity(in);
            }
        };
        privacyAgreementStr.setSpan(privacyAuthSpan, 0, privacyAgreementStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyAgreementStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0068ff")), 0, privacyAgreementStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("我已阅读并同意");
        builder.append(privacyServiceStr);
        builder.append("和");
        builder.append(privacyAgreementStr);
        builder.append("。");
        return builder;
    }

    private void loginBYWX(){
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks WeChat for the user-info scope, and the SDK returns the state
            // string with its auth response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
            // The dialog closes only when the handler receives a message, which for this path
            // comes from the onResume timer.
            loadingDialog.show();
        }
    }

    private void loginByQQ(){
            mIUiListener = new BaseUiListener(getApplicationContext());
            mTencent.login(this, "all", mIUiListener);
        loadingDialog.show();
    }

    private void login() {
        // Both the phone-number and password checks must pass. Otherwise no request is sent and no
        // loading dialog is shown.
        if(RegularUtils.validatePhoneNumber(tvUserName.getText().toString())&&RegularUtils.isPassword(tvUserPwd.getText().toString())){
            // TreeMap iterates its keys in sorted order, so mobile comes before password whenever
            // HttpUtils walks the map.
            Map<String, String> map = new TreeMap<>();
            map.put("mobile", tvUserName.getText().toString());
            map.put("password", MD5Utlis.md5(tvUserPwd.getText().toString()));
            loadingDialog.show();
            HttpUtils.getData(map, "passport.loginMobile", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.e("test", s);
                    // Starts empty so that a failed UserBean parse falls into the failure branch.
                    // If getMsg returns null, equals throws and the outer catch sends code 3.
                    String msg = "";
                    try {
                        UserBean entity = GsonUtils.parseObject(s, UserBean.class);
                        msg = entity.getMsg();
                    } catch (Exception e) {

                    }
                    try {
                        // Only an exact, case-sensitive "OK" counts as success.
                        if (msg.equals("OK")) {
                            msg(1);
                            //登录成功
                            SPUtil.getInstance().putBoolean("islogin", true);
                            SPUtil.getInstance().putBoolean("isrememberuser", true);
                            SPUtil.getInstance().putBoolean("isrememberpwd", true);
                            SPUtil.getInstance().putString("username", tvUserName.getText().toString());
                            SPUtil.getInstance().putString("userpwd", tvUserPwd.getText().toString());
                            // The whole raw response body is stored, not just parsed fields.
                            SPUtil.getInstance().putString("userbean", s);
                            finish();
                        } else {
                            //登录失败
                            DataBean entity = GsonUtils.parseObject(s, DataBean.class);
                            // A second parse failure here also ends in the catch and code 3, not
                            // code 2.
                            errmsg=entity.getMsg();
                            msg(2);
                            // Clearing the remember flags stops onResume from logging in again
                            // with the same rejected credentials.
                            SPUtil.getInstance().putBoolean("islogin", false);
                            SPUtil.getInstance().putBoolean("isrememberuser", false);
                            SPUtil.getInstance().putBoolean("isrememberpwd", false);
                            SPUtil.getInstance().putString("username", "");
                            SPUtil.getInstance().putString("userpwd", "");
                        }
                    } catch (Exception e) {
                        msg(3);
                    }

                }

                @Override
                public void onFailure(String s, Exception e) {
                    msg(3);
                }
            });
        }else{
            Toast.makeText(mContext, "请输入正确的账号或密码", Toast.LENGTH_SHORT).show();
        }
    }

    private void msg(int tag) {
        // Message.obtain takes a message from the system pool instead of allocating one.
        Message message = Message.obtain();
        message.what = tag;
        handler.sendMessage(message);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whether msg is called from
     * the HTTP callback or the Timer thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every code, including 4, which has no case and so only
            // closes the dialog.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    ToastUtils.getInstance(mContext).showShortToast("登录成功");
                    break;
                case 2:
                    Toast.makeText(mContext, errmsg, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    ToastUtils.getInstance(mContext).showShortToast("请求失败，请重试");
                    break;


            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // After a successful login both flags are true, so each resume refills the fields and
        // calls login() again. After a failed login both are false and nothing happens.
        if (SPUtil.getInstance().getBoolean("isrememberuser", false)) {
            tvUserName.setText(SPUtil.getInstance().getString("username", ""));
            if (SPUtil.getInstance().getBoolean("isrememberpwd", false)) {
                tvUserPwd.setText(SPUtil.getInstance().getString("userpwd", ""));
                login();
            }
        }
        if(otherLoginFlag){
            // Timer runs the task once on its own background thread after 3000 ms. The cancel at
            // the end of the task then stops that thread.
            Timer timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtils.INSTANCE.e("第三方登录返回时情况------------->"+SPUtil.getInstance().getBoolean("isloginbythird",false));
                    // This class never writes isloginbythird. It only reads it here to decide
                    // whether the third-party sign-in counts as done.
                    if(SPUtil.getInstance().getBoolean("isloginbythird",false)){
                        SPUtil.getInstance().putBoolean("islogin", true);
                        SPUtil.getInstance().putString("username", "");
                        finish();
                        msg(1);
                        LogUtils.INSTANCE.e("------------------------------------------------------------第三方登录成功--------------------------------------------------------");
                    }
                    // Sent on both outcomes, so the loading dialog from loginByQQ or loginBYWX is
                    // always dismissed. On success codes 1 and 4 both arrive.
                    msg(4);
                    timer.cancel();
                }
            }, 3000);

        }

    }

    @Override
    protected void initView() {

    }

    private void regToWx() {
        // The same app id string is passed to both createWXAPI and registerApp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of the QQ login result
        if (requestCode == 11101) {

            // Hands the QQ result to the listener created in loginByQQ.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);

        }
        // super still runs for every request code, including the QQ one.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
