package com.lorvetro.module.weatherutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvetro.module.bean.DataBean;
import com.lorvetro.module.bean.UserBean;
import com.lorvetro.module.util.GsonUtils;
import com.lorvetro.module.util.PackageUtils;
import com.lorvetro.module.util.SPUtil;
import com.lorvetro.module.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * QQ login callback: with the openid it runs checkThird, registerByThird when not yet registered,
 * then loginThird (type "1"), as WXEntryActivity does for WeChat. LoginActivity sees the stored
 * "isloginbythird" on its return.
 */
public class BaseUiListener implements IUiListener {
    private final Context context;
    private final Map<String, String> map = new TreeMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseUiListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        String openid = null;
        try {
            openid = ((JSONObject) response).getString("openid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SPUtil.getInstance().putString("openid", openid);
        SPUtil.getInstance().putString("logintype", "1");
        map.put("openId", openid);
        map.put("type", "1");
        HttpUtils.getData(map, "passport.checkThird", new Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = GsonUtils.parseObject(result, DataBean.class).getData();
                    if (data.equals("0")) {
                        register();
                    } else if (data.equals("1")) {
                        login();
                    }
                } catch (Exception e) {
                    toast("请求错误，请重试");
                }
            }
        });
    }

    private void register() {
        map.put("platform", PackageUtils.getAppMetaData(context, "CHANNEL"));
        map.put("package", context.getApplicationInfo().processName);
        HttpUtils.getData(map, "passport.registerByThird", new Callback() {
            @Override
            public void onSuccess(String result) {
                map.remove("platform");
                map.remove("package");
                try {
                    if ("OK".equals(msgOf(result))) {
                        login();
                    }
                } catch (Exception e) {
                    toast("请求错误，请重试");
                }
            }
        });
    }

    private void login() {
        HttpUtils.getData(map, "passport.loginThird", new Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if ("OK".equals(msgOf(result))) {
                        SPUtil.getInstance().putString("userbean", result);
                        SPUtil.getInstance().putBoolean("isloginbythird", true);
                    }
                } catch (Exception e) {
                    toast("请求错误，请重试");
                }
            }
        });
    }

    private static String msgOf(String result) {
        try {
            return GsonUtils.parseObject(result, UserBean.class).getMsg();
        } catch (Exception e) {
            return GsonUtils.parseObject(result, DataBean.class).getMsg();
        }
    }

    private void toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.getInstance(context).showShortToast(text);
            }
        });
    }

    @Override
    public void onError(UiError error) {
        toast(error.errorMessage);
    }

    @Override
    public void onCancel() {
    }

    private abstract class Callback implements HttpUtils.RequestCallback {
        @Override
        public void onFailure(String msg, Exception e) {
            toast("请求错误，请重试");
        }
    }
}
