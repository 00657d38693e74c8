/*
 * Runs the WeChat login callback: the SDK hands this activity its intent, and a successful auth
 * response starts a chain of asynchronous requests. getAccessToken trades the auth code for an
 * openid, and checkThird asks the backend whether that openid is registered. checkThird either
 * registers it first or goes straight to wxLogin, which stores the raw user record. All four
 * request methods share one parameter map, which is built up and trimmed as the chain moves on.
 * Every failing step shows an error toast through msg and finishes the activity, so the screen
 * closes on all success and failure paths it reaches.
 */
package cn.elvitor.weather.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorvetro.module.base.BaseApplication;
import com.lorvetro.module.bean.DataBean;
import com.lorvetro.module.bean.UserBean;
import com.lorvetro.module.util.GsonUtils;
import com.lorvetro.module.util.LogUtils;
import com.lorvetro.module.util.PackageUtils;
import com.lorvetro.module.util.SPUtil;
import com.lorvetro.module.util.ToastUtils;
import com.lorvetro.module.weatherutil.HttpUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    IWXAPI iwxapi;
    Context mContext;

    /**
     * Shared request parameters for the backend calls. checkThird fills openId and type,
     * registration adds platform and package and then removes them on success, so wxLogin sends
     * openId and type. Being a TreeMap, the keys are iterated in sorted order.
     */
    final Map<String, String> map = new TreeMap<>();

    /**
     * Built when the activity is constructed on the main thread, so the toast runs there even
     * though msg is called from network callback threads. Only what == 1 produces a toast; other
     * codes are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1)
                ToastUtils.getInstance(mContext).showShortToast("请求错误，请重试");
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;
        // The third argument false turns off the SDK's signature check for this API instance.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Dispatches the incoming intent to onReq or onResp on this object; for a login result,
        // onResp continues the flow.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK continues to the token exchange; a denied, cancelled or any other result
        // code closes the activity with no toast.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:

                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes every successful response reaching this activity is an auth
                // response carrying the one-time code.
                final String code = ((SendAuth.Resp) baseResp).code;
                LogUtils.INSTANCE.e("code------->" + code);
                getAccessToken(code);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Posts the auth code with grant_type authorization_code to the OAuth token endpoint. The call
     * is enqueued, so both callbacks run on an OkHttp worker thread rather than the main thread.
     */
    private void getAccessToken(String code) {
        FormBody body = new FormBody.Builder().add("appid", "YOUR_WECHAT_APP_ID")
                .add("secret", "YOUR_WECHAT_APP_SECRET")
                .add("code", code)
                .add("grant_type", "authorization_code")
                .build();
        Request request = new Request.Builder()
                .url("https://api.weixin.qq.com/sns/oauth2/access_token")
                .post(body).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The toast must go through the handler because this callback is off the main
                // thread.
                msg(1);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtils.INSTANCE.e("获取accesstoken成功--------------->");

                String openid = null;
                // If the body is not JSON, or either key is missing, the error toast shows and the
                // activity finishes.
                try {
                    JSONObject object = new JSONObject(result);
                    object.getString("access_token");
                    openid = object.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg(1);
                    finish();
                    return;
                }

                // Reached only when both keys parsed, so openid is non-null here.
                checkThird(openid);
            }
        });
    }


    /**
     * The openid and login type "0" are saved to preferences before the backend answers, so they
     * stay stored even if this check fails.
     */
    private void checkThird(String openid) {
        SPUtil.getInstance().putString("openid", openid);
        SPUtil.getInstance().putString("logintype", "0");
        map.put("openId", openid);
        map.put("type", "0");
        HttpUtils.getData(map, "passport.checkThird", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.e("验证微信是否注册" + result);

                try {
                    DataBean bean = GsonUtils.parseObject(result, DataBean.class);
                    // Data "0" leads to registration and "1" straight to login. Any other value
                    // shows the error toast and finishes.
                    if (bean.getData().equals("0")) {
                        // Registration needs the channel value from the app's manifest metadata
                        // and the process name.
                        map.put("platform", PackageUtils.getAppMetaData(BaseApplication.application, "CHANNEL"));
                        map.put("package", getApplicationInfo().processName);
                        HttpUtils.getData(map, "passport.registerByThird", new HttpUtils.RequestCallback() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.INSTANCE.e("微信注册----->" + result);
                                // Dropping these keys before login means the next request carries
                                // the same parameters as the check, openId and type.
                                map.remove("platform");
                                map.remove("package");

                                String msg;
                                // The reply is read as a UserBean first and as a DataBean if that
                                // throws; either way only its msg field decides the outcome.
                                try {
                                    UserBean bean = GsonUtils.parseObject(result, UserBean.class);
                                    msg = bean.getMsg();
                                } catch (Exception e) {
                                    DataBean bean = GsonUtils.parseObject(result, DataBean.class);
                                    msg = bean.getMsg();
                                }
                                // A reply other than "OK" shows the error toast and finishes.
                                if (msg.equals("OK")) {
                                    wxLogin();
                                } else {
                                    msg(1);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(String message, Exception e) {
                                msg(1);
                                finish();
                            }
                        });
                    } else if (bean.getData().equals("1")) {
                        wxLogin();
                    } else {
                        msg(1);
                        finish();
                    }
                } catch (Exception e) {
                    msg(1);
                    finish();
                }
            }

            @Override
            public void onFailure(String message, Exception e) {
                msg(1);
                finish();
            }
        });
    }

    private void wxLogin() {
        // Sends the shared map, which by now holds openId and type, to the third-party login
        // endpoint.
        HttpUtils.getData(map, "passport.loginThird", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String msg;
                    try {
                        // Same two-step parse as in registration; any exception from either parse
                        // or from a null msg reaches the outer catch and shows the error toast.
                        UserBean bean = GsonUtils.parseObject(result, UserBean.class);
                        msg = bean.getMsg();
                    } catch (Exception e) {
                        DataBean bean = GsonUtils.parseObject(result, DataBean.class);
                        msg = bean.getMsg();
                    }
                    if (msg.equals("OK")) {
                        // The raw response is kept as the stored user record. Any other reply
                        // shows the error toast; the activity finishes either way.
                        SPUtil.getInstance().putString("userbean", result);
                        SPUtil.getInstance().putBoolean("isloginbythird", true);
                        finish();
                    } else {
                        msg(1);
                        finish();
                    }
                } catch (Exception e) {
                    msg(1);
                    finish();
                }
            }

            @Override
            public void onFailure(String message, Exception e) {
                msg(1);
                finish();
            }
        });
    }


    /**
     * Wraps the code in a pooled Message and sends it to the main-thread handler, where code 1
     * shows the error toast.
     */
    private void msg(int code) {
        Message message = Message.obtain();
        message.what = code;
        handler.sendMessage(message);
    }
}
