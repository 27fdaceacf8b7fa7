package io.dravoza.dna.core.proxy;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import io.dravoza.dna.core.PlayerInteractor;
import io.dravoza.dna.core.TimeRange;
import io.dravoza.dna.core.context.bean.BeanStore;
import io.dravoza.dna.core.context.config.SessionInformation;
import io.dravoza.dna.core.context.config.StreamFormat;
import io.dravoza.dna.core.context.injection.InitialBeanInjectionKt;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session's local proxy as registerInitialBeans wires it: the player's manifest comes back
 * rewritten from the origin, and while P2P is not running a segment is redirected to its origin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalProxyTest {

  private static final String MASTER = "#EXTM3U\n"
      + "#EXT-X-STREAM-INF:BANDWIDTH=800000\n"
      + "https://cdn.test/live/low/index.m3u8\n";

  private HttpServer origin;
  private BeanStore beanStore;
  private int proxyPort;
  private final OkHttpClient player = new OkHttpClient.Builder().followRedirects(false).build();

  @Before
  public void startSession() throws IOException {
    origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    origin.createContext("/live/master.m3u8", exchange -> {
      byte[] body = MASTER.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.mpegurl");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    origin.start();
    HttpUrl originUrl = HttpUrl.parse("http://127.0.0.1:" + origin.getAddress().getPort() + "/live/master.m3u8");
    try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
      proxyPort = socket.getLocalPort();
    }
    SessionInformation sessionInformation = new SessionInformation("", "io.dravoza.test", null,
        new SessionInformation.Media("content", originUrl, StreamFormat.HLS, 0), proxyPort, "none");
    beanStore = new BeanStore(sessionInformation, RuntimeEnvironment.getApplication()) {};
    InitialBeanInjectionKt.registerInitialBeans(beanStore, originUrl, new NoPlayer(), null, null);
  }

  @After
  public void closeSession() {
    beanStore.close();
    origin.stop(0);
  }

  private Response get(String pathAndQuery) throws IOException {
    return player.newCall(new Request.Builder().url("http://127.0.0.1:" + proxyPort + pathAndQuery).build()).execute();
  }

  @Test
  public void manifestIsServedRewritten() throws IOException {
    try (Response response = get("/live/master.m3u8")) {
      assertEquals(200, response.code());
      assertEquals("#EXTM3U\n"
          + "#EXT-X-STREAM-INF:BANDWIDTH=800000\n"
          + "/live/low/index.m3u8?dnaOrigin=https%3A%2F%2Fcdn.test\n", response.body().string());
    }
  }

  @Test
  public void segmentGoesToItsOriginWhileP2pIsNotRunning() throws IOException {
    try (Response response = get("/live/low/seg1.ts?dnaOrigin=https%3A%2F%2Fcdn.test")) {
      assertEquals(302, response.code());
      assertEquals("https://cdn.test/live/low/seg1.ts", response.header("location"));
    }
  }

  private static final class NoPlayer implements PlayerInteractor {
    @Override public Looper looper() { return null; }
    @Override public double bufferTarget() { return 0; }
    @Override public void setBufferTarget(double bufferTarget) {}
    @Override public long playbackTime() { return 0; }
    @Override public List<TimeRange> loadedTimeRanges() { return Collections.emptyList(); }
  }
}
