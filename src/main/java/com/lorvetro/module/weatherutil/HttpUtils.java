/*
 * Sends a signed form POST to a weather API and delivers the result through RequestCallback.
 * getData concatenates a salt, a millisecond timestamp, a random nonce, the service name and the
 * caller's values in sorted order, then hashes the string with MD5Utlis. It adds timestamp, nonce,
 * signature and service as extra form fields.
 */
package com.lorvetro.module.weatherutil;

import com.lorvetro.module.util.LogUtils;
import com.lorvetro.module.util.MD5Utlis;
import com.lorvetro.module.util.maputils.MapUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    public interface RequestCallback {
        void onSuccess(String data);
        void onFailure(String msg, Exception e);
    }

    public static void getData(Map<String, String> map, String service, final RequestCallback callback){
        String time_stamp = String.valueOf(System.currentTimeMillis());
        // The nonce is an int from 0 to 9999, because Math.random() stays below 1.
        int random = (int) (Math.random() * 10000);
        String radom_num = random + "";
        StringBuilder value = new StringBuilder();

        // Only the values go into the signed string, in sortedMap's iteration order; the keys are
        // left out.
        Map<String, String> sortedMap = MapUtils.sortMapByValue(map); //value正序排列
        if (sortedMap != null) {
            for (Map.Entry<String, String> entry :sortedMap.entrySet()){
                value.append(entry.getValue());
            }
        }

        String str = "YOUR_SIGN_SALT"+time_stamp+radom_num+service+value;
        // 日志中不输出签名盐
        LogUtils.INSTANCE.e("拼接的字符串--------------->",time_stamp+radom_num+service+value);
        String md5 = MD5Utlis.md5(str);

        // These fields are added after the hash is computed, so none of them are among the hashed
        // values.
        sortedMap.put("timestamp", time_stamp);
        sortedMap.put("nonce", radom_num);
        sortedMap.put("signature", md5);
        sortedMap.put("service", service);

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formbody = new FormBody.Builder();
        StringBuilder sb = new StringBuilder();

        if (sortedMap != null){
            for (Map.Entry<String, String> entry :sortedMap.entrySet()){
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                formbody.add(entry.getKey(),entry.getValue());
                sb.append(entry.getKey() + "="+entry.getValue()+"&");
            }
        }
        // Drops the trailing "&" to build a query-style string that is used only for logging; the
        // request sends the form body.
        String params = sb.substring(0,sb.lastIndexOf("&"));
        LogUtils.INSTANCE.e("请求的网址为------------------>http://www.weather-api.example/api.php?"+params);
        FormBody body = formbody.build();
        Request request = new Request.Builder().url("http://www.weather-api.example/api.php").post(body).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("",e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-success responses are closed and reported as "Not Found" with a null
                // exception. A successful body is read fully into a String. Both callbacks run on
                // OkHttp's worker thread, not the UI thread.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    callback.onSuccess(json);
                }else {
                    response.close();
                    callback.onFailure("Not Found", null);
                }
            }
        });
    }
}
