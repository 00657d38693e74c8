// Stand-in for the app's remote hosts: one local HTTP proxy on 127.0.0.1 routing each request by host.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class Servers {

    private static Servers running;

    private final MockWebServer server = new MockWebServer();
    private final ApiServer api = new ApiServer();
    private final Map<String, Dispatcher> hosts = new HashMap<>();

    private Servers(File weatherData) {
        hosts.put("www.weather-api.example", api);
        hosts.put("www.weather-data.example", new WeatherServer(weatherData));
        hosts.put("www.address-api.example", new AddressServer());
    }

    /** Starts the proxy (stopping one already running) and points the JVM's HTTP proxy at it. */
    public static synchronized Servers start(File weatherData) {
        shutdown();
        final Servers s = new Servers(weatherData);
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return s.route(request);
            }
        });
        try {
            s.server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        running = s;
        return s;
    }

    public static synchronized ApiServer api() {
        return running.api;
    }

    public static synchronized void shutdown() {
        if (running == null) {
            return;
        }
        try {
            running.server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            running = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Proxied requests carry an absolute URI, which RecordedRequest drops: hand the host on a copy that keeps it. */
    private MockResponse route(RecordedRequest request) throws InterruptedException {
        String[] line = request.getRequestLine().split(" ");
        HttpUrl url = HttpUrl.parse(line[1]);
        if (url == null) {
            url = HttpUrl.parse("http://" + request.getHeader("Host") + line[1]);
        }
        Dispatcher target = url == null ? null : hosts.get(url.host());
        if (target == null) {
            return new MockResponse().setResponseCode(404);
        }
        String query = url.encodedQuery();
        final HttpUrl origin = url;
        Socket socket = new Socket() {
            @Override
            public InetAddress getLocalAddress() {
                try {
                    return InetAddress.getByAddress(origin.host(), new byte[]{127, 0, 0, 1});
                } catch (UnknownHostException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public int getLocalPort() {
                return origin.port();
            }
        };
        return target.dispatch(new RecordedRequest(line[0] + " " + url.encodedPath() + (query == null ? "" : "?" + query)
                + " " + line[2], request.getHeaders(), request.getChunkSizes(), request.getBodySize(), request.getBody(),
                request.getSequenceNumber(), socket));
    }
}
