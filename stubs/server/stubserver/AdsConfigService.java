// Stand-in for the app's ads-config service ("ads.config"): each page's ad setting, by channel.
package stubserver;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdsConfigService {

    public static String answer(Map<String, String> params) {
        String channel = params.getOrDefault("channel", "");
        // Tencent's store gets Tencent's ads (GDT), the other channels Pangle (TT).
        String origin = "_yingyongbao".equals(channel) ? "gdt" : "tt";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("start_page", page(1, origin, "SPLASH", 0));
        data.put("home_page", page(1, origin, "NATIVE", 0));
        data.put("exit_page", page("_huawei".equals(channel) ? 0 : 1, origin, "NATIVE", 0));
        data.put("setting_page", page(1, origin, "NATIVE", 1));
        data.put("city_manager_page", page(1, origin, "NATIVE", 1));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("msg", "OK");
        body.put("data", data);
        return new Gson().toJson(body);
    }

    private static Map<String, Object> page(int status, String origin, String type, int banner) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("status", status);
        page.put("origin", origin);
        page.put("type", type);
        page.put("banner", banner);
        page.put("period", 0);
        return page;
    }
}
