/*
 * Runs one screen for either registering an account or resetting a password with a phone number,
 * an SMS code and a password, picked by the "workType" extra ("add" or "reset"). Typing a valid
 * 11-digit number reveals the active get-code button. Tapping it starts a 30-second countdown and
 * requests a code. Once all three fields have text, the submit button appears, and it first
 * verifies the code with the server before registering or resetting. Timer ticks and every network
 * callback report back only by posting numeric codes to a main-looper Handler, with errMsg as the
 * shared slot for server error text.
 */
package com.lorvetro.module.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetro.WebViewActivity;
import com.lorvetro.module.R;
import com.lorvetro.module.base.ActionBarActivity;
import com.lorvetro.module.base.BaseApplication;
import com.lorvetro.module.bean.DataBean;
import com.lorvetro.module.util.GsonUtils;
import com.lorvetro.module.util.KeyBoardUtlis;
import com.lorvetro.module.util.LogUtils;
import com.lorvetro.module.util.MD5Utlis;
import com.lorvetro.module.util.PackageUtils;
import com.lorvetro.module.util.RegularUtils;
import com.lorvetro.module.util.SPUtil;
import com.lorvetro.module.util.ToastUtils;
import com.lorvetro.module.weatherutil.HttpUtils;
import com.lorvetro.module.widget.SmoothCheckBox;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class RegisterOrFindActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView tvGetCode1,tvGetCode2,tvBtn1,tvBtn2,tvTitle;
    private EditText etRegisterPhone,etRegisterCode,etRegisterPwd;
    private ImageView ivBack;
    /**
     * Seconds left on the resend countdown: set to 30 when a code is requested, decremented on
     * each tick, and forced to 1 to make the countdown end on its next tick.
     */
    private int downNum;
    /**
     * 倒计时
     */
    private Timer timer = null;

    /**
     * inputWatcher swaps the two submit views; phoneWatcher swaps the two get-code views and can
     * cut a running countdown short.
     */
    private TextWatcher inputWatcher,phoneWatcher;
    /**
     * Either "reset" or "add". It chooses the screen labels and whether a successful code check
     * leads to findPwd or registerByPhone; any other value matches neither switch.
     */
    private String type;
    /**
     * Written in network callbacks just before posting code 5, then shown by the handler as the
     * toast text.
     */
    private String errMsg;


    private TextView agreeText;

    private LinearLayout bottomView;

    /**
     * Must be checked before submit is accepted; reset mode pre-checks it because its row is
     * hidden there.
     */
    private SmoothCheckBox smoothCheckBox;

    @Override
    protected boolean isActionBar() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_or_find;
    }

    @Override
    protected void initView() {
        initImmersionBar(android.R.color.transparent);
        mImmersionBar.statusBarDarkFont(true).init();
        tvGetCode1= findViewById(R.id.tv_getcode_1);
        tvGetCode2= findViewById(R.id.tv_getcode_2);
        tvBtn1 = findViewById(R.id.tv_register_btn_1);
        tvBtn2 = findViewById(R.id.tv_register_btn_2);
        tvTitle=findViewById(R.id.tv_register_title);

        etRegisterPhone = findViewById(R.id.et_register_phone);
        etRegisterCode = findViewById(R.id.et_register_code);
        etRegisterPwd = findViewById(R.id.et_register_pwd);

        ivBack = findViewById(R.id.iv_register_back);

        agreeText = findViewById(R.id.agree_text);

        smoothCheckBox = findViewById(R.id.smooth_cb);
        bottomView = findViewById(R.id.bottom_view);
        // tvBtn1 gets no listener, so only tvBtn2, which is shown once all three fields are
        // non-empty, can submit.
        tvGetCode1.setOnClickListener(this);
        tvGetCode2.setOnClickListener(this);
        tvBtn2.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        setWatcher();
        // Both watchers run on every phone edit, so one change can toggle the get-code and submit
        // views together.
        etRegisterPhone.addTextChangedListener(phoneWatcher);
        etRegisterPhone.addTextChangedListener(inputWatcher);
        etRegisterCode.addTextChangedListener(inputWatcher);
        etRegisterPwd.addTextChangedListener(inputWatcher);

        // Must be read before setTextTip, which switches on it.
        type = getIntent().getStringExtra("workType");
        setTextTip();
        KeyBoardUtlis.autoShowKeyBoard(etRegisterPhone);

        // Without a LinkMovementMethod, the ClickableSpans in the agreement text would not react
        // to taps.
        agreeText.setMovementMethod(new LinkMovementMethod());
        agreeText.setText(getAgreeText());
    }

    /**
     * Builds the agreement sentence with two blue, tappable titles; each opens WebViewActivity
     * with type_key 0 for the first title and 1 for the second.
     */
    private SpannableStringBuilder getAgreeText(){
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        SpannableString span = new SpannableString("《服务协议》");
        SpannableString policy = new SpannableString("《隐私政策》");
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type_key",0);
                startActivity(intent);
            }
        },0,span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0068ff")),0,span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("type_key",1);
                startActivity(intent);
            }
        },0,policy.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0068ff")),0,policy.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.append("我已阅读并同意").append(span).append("和").append(policy).append("。");
        return spanStr;
    }

    private void setTextTip() {
        // In "reset" the checkbox is pre-checked and bottomView, the agreement row, is hidden, so
        // the checkbox gate in onClick cannot block the user; "add" leaves the choice to the user.
        switch (type){
            case "reset":
                tvTitle.setText("找回密码");
                etRegisterPwd.setHint("设置新密码");
                tvBtn1.setText("确定修改");
                tvBtn2.setText("确定修改");
                smoothCheckBox.setChecked(true);
                gone(bottomView);
                break;
            case "add":
                tvTitle.setText("账号注册");
                tvBtn1.setText("注册");
                tvBtn2.setText("注册");
                etRegisterPwd.setHint("密码");
                break;
        }
    }

    private void setWatcher(){
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three fields are checked, not only the one that changed, so clearing any one
                // of them brings tvBtn1 back.
                if (etRegisterPhone.getText().length() > 0 && etRegisterCode.getText().length() > 0 && etRegisterPwd.getText().length() > 0){
                    visible(tvBtn2);
                    gone(tvBtn1);
                }else {
                    visible(tvBtn1);
                    gone(tvBtn2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs only at exactly 11 characters. A valid number shows tvGetCode2;
                // an invalid one keeps tvGetCode1 and shows a toast. Any other length restores
                // tvGetCode1.
                if (s.length() == 11){
                    if (RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString())){
                        tvGetCode1.setVisibility(View.GONE);
                        tvGetCode2.setVisibility(View.VISIBLE);
                    }else {
                        ToastUtils.getInstance(mContext).showShortToast("手机号填写有误");
                    }
                }else {
                    tvGetCode1.setVisibility(View.VISIBLE);
                    tvGetCode2.setVisibility(View.GONE);
                    // If a countdown is running, setting downNum to 1 makes showDownTime display 1
                    // and drop it to 0, so the next tick ends the countdown and re-enables the
                    // button.
                    if (timer != null){
                        downNum = 1;
                        showDownTime();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_getcode_2) {
            //获取验证码
            downNum = 30;
            countDown();
            getRegisterCode();
            tvGetCode2.setClickable(false);
        } else if (id == R.id.tv_register_btn_2) {
            //注册
            KeyBoardUtlis.autoDismissKeyBoard(etRegisterPwd);
            if (smoothCheckBox.isChecked()){
                checkCode();
            }else {
                ToastUtils.getInstance(this).showShortToast("请先勾选下方按钮");
            }
        } else if (id == R.id.tv_getcode_1) {
            // tvGetCode1 is visible only while the number is not a valid 11-digit one, so tapping
            // it just warns.
            ToastUtils.getInstance(mContext).showShortToast("手机号填写有误");
        } else if (id == R.id.iv_register_back) {
            finish();
        }
    }


    /**
     * 根据获取倒计时时间进行回调处理
     */
    private void showDownTime() {
        LogUtils.INSTANCE.e(downNum+"");
        // Ends the countdown: resets downNum to 30 for next time and nulls the timer so countDown
        // creates a fresh one. It stores "iscode" as false and restores the button. From 30 the
        // ticks show 30 down to 1, and the 31st tick lands here.
        if (downNum <= 0 || isFinishing()) {
            downNum = 30;
            timer.cancel();
            timer = null;
            //修改提示信息
            SPUtil.getInstance().putBoolean("iscode",false);
            tvGetCode2.setText("重新获取");
            tvGetCode2.setClickable(true);
            loadingDialog.dismiss();
        } else {
            //显示倒计时时间
            tvGetCode2.setText(downNum + "");
            //减一
            downNum --;
            // Each tick schedules the next one, so the countdown continues only as long as ticks
            // keep arriving.
            countDown();
        }
    }

    /**
     * 一秒后发送倒计时消息
     */
    private void countDown() {
        // The Timer is created lazily and reused. Each schedule call is a single one-shot task
        // after 1000 ms.
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The task runs on the Timer's thread, so it posts code 1 instead of touching
                // views directly.
                msg(1);
                LogUtils.INSTANCE.e("发送消息成功");
            }
        }, 1000);
    }

    /**
     * Bound to the main looper so countdown ticks and request outcomes posted via msg() update
     * views and show toasts on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code except the tick closes the loading dialog, including 7 and 8, whose
            // follow-up requests show it again.
            if (msg.what != 1) loadingDialog.dismiss();
            // Code 3, posted when a code is sent successfully, matches no case, so it only closes
            // the dialog.
            switch (msg.what){
                case 1:
                    showDownTime();
                    break;
                case 2:
                    ToastUtils.getInstance(mContext).showShortToast("请求失败，请重试");
                    // Zeroing downNum makes the next tick of a running countdown end it,
                    // re-enabling the get-code button after a failure.
                    downNum = 0;
                    break;
                case 4:
                    ToastUtils.getInstance(mContext).showShortToast("注册成功");

                    break;
                case 5:
                    ToastUtils.getInstance(mContext).showShortToast(errMsg);
                    break;
                case 6:
                    ToastUtils.getInstance(mContext).showShortToast("密码修改成功");
                    break;
                // Codes 7 and 8 come from checkCode after the server accepts the code, and start
                // the second request.
                case 7:
                    registerByPhone();
                    break;
                case 8:
                    findPwd();
                    break;
                case 9:
                    ToastUtils.getInstance(mContext).showShortToast("请求错误");
                    break;
            }

        }
    };


    /**
     * 找回密码
     */
    private void findPwd() {
        String phone = etRegisterPhone.getText().toString();
        String pwd = etRegisterPwd.getText().toString();
        if (!RegularUtils.validatePhoneNumber(phone) && !RegularUtils.isPassword(pwd)){
            ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
            return;
        }
        // TreeMap sends the parameters ordered by key.
        Map<String,String> paraMap = new TreeMap<> ();
        paraMap.put("mobile",etRegisterPhone.getText().toString());
        paraMap.put("code",etRegisterCode.getText().toString());
        paraMap.put("password",MD5Utlis.md5(etRegisterPwd.getText().toString()));

        loadingDialog.show();
        HttpUtils.getData(paraMap, "passport.setPassByFind", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.e("修改密码----------------->"+result);
                try {
                    DataBean bean = GsonUtils.parseObject(result,DataBean.class);
                    // On "OK" it posts 6, saves the phone number and the typed password as
                    // remembered credentials, and finishes. Any other msg goes to errMsg and code
                    // 5, and a parse failure or null msg goes to code 2.
                    if (bean.getMsg().equals("OK")){
                        msg(6);
                        SPUtil.getInstance().putString("username",etRegisterPhone.getText().toString());
                        SPUtil.getInstance().putString("userpwd",etRegisterPwd.getText().toString());
                        SPUtil.getInstance().putBoolean("isrememberuser",true);
                        finish();
                    }else {
                        errMsg = GsonUtils.parseObject(result,DataBean.class).getMsg();
                        msg(5);
                    }
                }catch (Exception e){
                    msg(2);
                }
            }

            @Override
            public void onFailure(String msg, Exception e) {
                msg(2);
            }
        });
    }

    /**
     * 手机号注册
     */
    private void registerByPhone() {
        String phone = etRegisterPhone.getText().toString();
        String pwd = etRegisterPwd.getText().toString();
        LogUtils.INSTANCE.e("-------------------"+RegularUtils.validatePhoneNumber(phone)+"-------"+RegularUtils.isPassword(pwd));
        // Registration proceeds only when both the phone number and the password pass their format
        // checks.
        if (RegularUtils.validatePhoneNumber(phone) && RegularUtils.isPassword(pwd)){
            Map<String,String> paraMap = new TreeMap<>();
            paraMap.put("mobile",etRegisterPhone.getText().toString());
            paraMap.put("code",etRegisterCode.getText().toString());
            // The package name comes from the process name and the platform from the CHANNEL
            // metadata entry.
            paraMap.put("package",getApplicationInfo().processName);
            paraMap.put("password",etRegisterPwd.getText().toString());
            paraMap.put("platform",PackageUtils.getAppMetaData(BaseApplication.application,"CHANNEL"));

            loadingDialog.show();
            HttpUtils.getData(paraMap, "passport.registerByMobile", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("注册账号----------->",result);
                    try {
                        DataBean dataBean = GsonUtils.parseObject(result,DataBean.class);
                        // On "OK" it posts 4, sets isrememberpwd and calls finish, then falls
                        // through to save the credentials below. Any other msg returns early, so
                        // nothing is saved.
                        if (dataBean.getMsg().equals("OK")){
                            msg(4);
                            SPUtil.getInstance().putBoolean("isrememberpwd",true);
                            finish();
                        }else {
                            Log.e("errMsg------>",GsonUtils.parseObject(result,DataBean.class).getMsg());
                            errMsg = GsonUtils.parseObject(result,DataBean.class).getMsg();
                            msg(5);
                            return;
                        }
                        SPUtil.getInstance().putString("username",etRegisterPhone.getText().toString());
                        SPUtil.getInstance().putString("userpwd",etRegisterPwd.getText().toString());
                        SPUtil.getInstance().putBoolean("isrememberuser",true);
                    }catch (Exception e){
                        msg(2);
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    msg(2);
                }
            });
        }else {
            ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
        }
    }

    /**
     * 获取验证码
     */
    private void getRegisterCode() {
        String phone = etRegisterPhone.getText().toString();
        // The number is rechecked here, although onClick has already started the countdown by this
        // point.
        if (!RegularUtils.validatePhoneNumber(phone)){
            ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
        }else {
            loadingDialog.show();
            Map<String,String> paramMap = new TreeMap<>();

            paramMap.put("mobile",etRegisterPhone.getText().toString());
            paramMap.put("package",getApplicationInfo().processName);

            HttpUtils.getData(paramMap, "passport.regcode", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.INSTANCE.e("获取验证码---------->"+result);

                    try {
                        DataBean dataBean = GsonUtils.parseObject(result,DataBean.class);
                        // "OK" posts 3, any other msg posts 9 (a generic error), and a parse
                        // failure posts 2, which also ends the countdown.
                        if (dataBean.getMsg().equals("OK")){
                            msg(3);
                        }else {
                            msg(9);
                        }
                    }catch (Exception e){
                        msg(2);
                    }

                }

                @Override
                public void onFailure(String msg, Exception e) {
                    msg(2);
                }
            });
        }

    }


    /**
     * 校验验证码
     */
    private void checkCode() {
        String code = etRegisterCode.getText().toString();
        // The code must have at least 5 characters, so "1234" is rejected without a request.
        if (TextUtils.isEmpty(code) || code.length() < 5){
            ToastUtils.getInstance(mContext).showShortToast("验证码错误");
            return;
        }
        // The phone and password are validated before the code check so a format error shows up
        // before any request. The code is sent under the key "key".
        if (RegularUtils.validatePhoneNumber(etRegisterPhone.getText().toString()) && RegularUtils.isPassword(etRegisterPwd.getText().toString())){
            Map<String,String> paramMap = new TreeMap<>();
            paramMap.put("mobile",etRegisterPhone.getText().toString());
            paramMap.put("key",code);
            loadingDialog.show();
            HttpUtils.getData(paramMap, "passport.checkcode", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.INSTANCE.e("校验验证码",result);

                    try {
                        DataBean dataBean = GsonUtils.parseObject(result,DataBean.class);
                        if (dataBean.getMsg().equals("OK")){
                            // Only a server "OK" moves on. The type decides whether registration
                            // (7) or password reset (8) runs next.
                            switch (type){
                                case "add":
                                    msg(7);
                                    break;
                                case "reset":
                                    msg(8);
                                    break;
                            }
                        }else {
                            errMsg= dataBean.getMsg();
                            msg(5);
                        }
                    }catch (Exception e){
                        msg(2);
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    msg(2);
                }
            });
        }else {
            ToastUtils.getInstance(mContext).showShortToast("手机号或密码格式错误");
        }

    }

    private void msg(int code){
        // Obtains a pooled Message carrying the code. This is the only path by which timer tasks
        // and network callbacks reach the handler.
        Message msg = Message.obtain();
        msg.what = code;
        handler.sendMessage(msg);
    }
}
