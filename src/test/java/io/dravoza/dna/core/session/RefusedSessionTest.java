package io.dravoza.dna.core.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evdetix.tego.androidtv.api.LocalBackend;
import com.evdetix.tego.androidtv.backend.BackendServer;
import io.dravoza.dna.core.State;
import io.dravoza.dna.core.context.bean.BeanStore;
import io.dravoza.dna.core.context.config.SessionInformation;
import io.dravoza.dna.core.context.config.StreamFormat;
import io.dravoza.dna.core.context.injection.InitialBeanInjectionKt;
import io.dravoza.dna.core.context.loader.DnaAsyncLoadKt;
import io.dravoza.dna.core.proxy.server.WebServer;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import kotlin.coroutines.CoroutineContext;
import okhttp3.Call;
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
 * A session's initial beans against the backend stand-in (origin and licence backend): activation
 * without a key is refused as invalid, and the proxy's fallback client serves segments itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RefusedSessionTest {

  private BackendServer backend;
  private BeanStore beanStore;
  private int proxyPort;
  private final OkHttpClient player = new OkHttpClient.Builder().followRedirects(false).build();

  @Before
  public void startSession() throws IOException {
    backend = LocalBackend.start();
    HttpUrl originUrl = HttpUrl.parse(backend.baseUrl() + "live/102/index.m3u8");
    // Binding port 0 finds a free loopback port; the socket closes at once so the proxy can bind
    // that port later.
    try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
      proxyPort = socket.getLocalPort();
    }
    // Describes an HLS stream whose origin is the backend's index playlist, served by a proxy on
    // the port just found.
    SessionInformation sessionInformation = new SessionInformation("", "io.dravoza.test", null,
        new SessionInformation.Media("content", originUrl, StreamFormat.HLS, 0), proxyPort, "none");
    beanStore = new BeanStore(sessionInformation, RuntimeEnvironment.getApplication()) {};
    // The backend's "dna/" path serves as the base URL passed here, next to the origin's live
    // path.
    InitialBeanInjectionKt.registerInitialBeans(beanStore, HttpUrl.parse(backend.baseUrl() + "dna/"),
        new NoPlayer(), null, null);
  }

  @After
  public void closeSession() {
    // Closing the store after each test releases what the registered beans hold.
    beanStore.close();
  }

  @Test
  public void activationWithoutKeyIsRefusedAsInvalid() throws InterruptedException {
    beanStore.getStateManager().updateState(State.DNA_ACCESS_REQUESTED);
    // The activation callback throws, so any activation makes the test fail instead of finishing
    // quietly.
    DnaAsyncLoadKt.dnaAsyncLoad(new WeakReference<>(RuntimeEnvironment.getApplication()), beanStore.getStateManager(),
        (Call.Factory) beanStore.getBean("backendOkHttpClient"), beanStore.getBean(CoroutineContext.class),
        beanStore.getSessionInformation(), (configuration, continuation) -> {
          throw new AssertionError("activated");
        });
    // Waits up to about five seconds, 100 polls of 50 ms, for the state to leave
    // DNA_ACCESS_REQUESTED.
    for (int i = 0; i < 100 && beanStore.getStateManager().getCurrentState() == State.DNA_ACCESS_REQUESTED; i++) {
      Thread.sleep(50);
    }
    assertEquals(State.INVALID_DRAVOZA_KEY, beanStore.getStateManager().getCurrentState());
  }

  @Test
  public void fallbackClientFetchesTheSegmentFromItsOrigin() throws IOException {
    // As updateInitialBeans sets it when the configuration enables the custom fallback client.
    beanStore.getBean(WebServer.class).setFallbackUsingCustomSegmentHttpClient(true);
    byte[] fromOrigin;
    // Fetches the segment straight from the origin to get the bytes to compare against.
    try (Response response = player.newCall(new Request.Builder().url(backend.baseUrl() + "live/102/seg-1.mp3").build()).execute()) {
      fromOrigin = response.body().bytes();
    }
    // The same path through the proxy must answer 200 with identical bytes. A redirect would fail
    // the test, since this client does not follow redirects.
    try (Response response = player.newCall(new Request.Builder()
        .url("http://127.0.0.1:" + proxyPort + "/live/102/seg-1.mp3").build()).execute()) {
      assertEquals(200, response.code());
      assertArrayEquals(fromOrigin, response.body().bytes());
    }
  }
}
