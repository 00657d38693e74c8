// Stand-in for the address lookup service (http://www.address-api.example/): places from the app's city file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * GET /geocoding?address=NAME[&province=P]: {"status":0,"result":[{name, adcode, province, city,
 * district, address}]} for the places of src/main/assets/city.csv named so; status 1 when none.
 */
public class AddressServer extends Dispatcher {

    private final List<String> rows;

    public AddressServer() {
        try {
            rows = Files.readAllLines(new File("src/main/assets/city.csv").toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String address = url.queryParameter("address");
        String province = url.queryParameter("province");
        if (!"/geocoding".equals(url.encodedPath()) || address == null || address.trim().isEmpty()) {
            return new MockResponse().setResponseCode(400);
        }
        JsonArray result = new JsonArray();
        for (String row : rows.subList(1, rows.size())) {
            String[] f = row.split(",", -1);
            if (f.length < 4) {
                continue;
            }
            String name = f[2].isEmpty() ? f[1] : f[2];
            if (WeatherServer.same(name, address) && (province == null || WeatherServer.same(f[0], province))) {
                JsonObject place = new JsonObject();
                place.addProperty("name", name);
                place.addProperty("adcode", f[3]);
                place.addProperty("province", f[0]);
                place.addProperty("city", f[1]);
                place.addProperty("district", f[2]);
                place.addProperty("address", f[0].equals(f[1]) ? f[1] : f[0] + " " + f[1]);
                result.add(place);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", result.size() == 0 ? 1 : 0);
        answer.addProperty("message", result.size() == 0 ? "未找到 " + address : "ok");
        answer.add("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }
}
