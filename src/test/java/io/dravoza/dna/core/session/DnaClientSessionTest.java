package io.dravoza.dna.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import com.evdetix.tego.androidtv.api.LocalBackend;
import com.evdetix.tego.androidtv.backend.BackendServer;
import io.dravoza.dna.core.DnaClient;
import io.dravoza.dna.core.QosModule;
import io.dravoza.dna.core.State;
import io.dravoza.dna.core.log.LogLevel;
import io.dravoza.dna.utils.R;
import io.dravoza.dna.utils.stats.StatsView;
import io.dravoza.dna.utils.stats.StreamStatsManager;
import java.io.IOException;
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
 * A stream started through DnaClient as the app starts it, against the backend stand-in: the
 * player reads the manifest and segments from the local proxy, and activation is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DnaClientSessionTest {

  private BackendServer backend;
  private DnaClient client;
  /**
   * Redirects are not followed, so the proxy's 302 for a segment reaches the test and its location
   * can be checked.
   */
  private final OkHttpClient player = new OkHttpClient.Builder().followRedirects(false).build();

  @Before
  public void startSession() throws IOException {
    backend = LocalBackend.start();
    // The 30 passed to latency shows up later as the TIME-OFFSET of -30 in the rewritten playlist.
    client = DnaClient.newBuilder()
        .context(RuntimeEnvironment.getApplication())
        .playerInteractor(new NoPlayer())
        .latency(30)
        .qosModule(new QosModule() {})
        .bandwidthListener(bandwidth -> {})
        .logLevel(LogLevel.DEBUG)
        .start(Uri.parse(backend.baseUrl() + "live/102/master.m3u8"));
  }

  @After
  public void closeSession() {
    client.close();
  }

  private Response get(String url) throws IOException {
    return player.newCall(new Request.Builder().url(url).build()).execute();
  }

  @Test
  public void streamIsServedThroughTheLocalProxy() throws IOException {
    // The URL handed to the player points at the loopback proxy but keeps the origin's path.
    Uri manifestUrl = client.getManifestUrl();
    assertEquals("127.0.0.1", manifestUrl.getHost());
    assertEquals("/live/102/master.m3u8", manifestUrl.getPath());

    try (Response response = get(manifestUrl.toString())) {
      assertEquals(200, response.code());
      // The master playlist's last line names the variant playlist index.m3u8, which the next
      // request fetches through the proxy.
      assertTrue(response.body().string().endsWith("\nindex.m3u8\n"));
    }
    String segment;
    try (Response response = get(manifestUrl.buildUpon().path("/live/102/index.m3u8").build().toString())) {
      assertEquals(200, response.code());
      String playlist = response.body().string();
      // Rewritten by the proxy: the session's latency is set after the header line.
      assertTrue(playlist, playlist.startsWith("#EXTM3U\n#EXT-X-START:TIME-OFFSET=-30\n#EXT-X-VERSION:3\n"));
      // Takes the text from the last occurrence of "seg-" to the end, trimmed, as the name of the
      // playlist's last segment.
      segment = playlist.substring(playlist.lastIndexOf("seg-")).trim();
    }
    // P2P is not running, so the proxy sends the player to the segment's origin.
    String origin;
    try (Response response = get(manifestUrl.buildUpon().path("/live/102/" + segment).build().toString())) {
      assertEquals(302, response.code());
      origin = response.header("location");
      // The redirect points at the same segment path on the backend.
      assertEquals(backend.baseUrl() + "live/102/" + segment, origin);
    }
    // Follows the redirect by hand and checks that the origin serves the segment as audio.
    try (Response response = get(origin)) {
      assertEquals(200, response.code());
      assertEquals("audio/mpeg", response.header("Content-Type"));
    }
  }

  @Test
  public void statsShowTheRefusedActivation() throws InterruptedException {
    // A stats view and its manager read the client's state and show it in the view's TextViews.
    StatsView statsView = new StatsView(RuntimeEnvironment.getApplication());
    TextView stateView = statsView.findViewById(R.id.activationChronometer);
    TextView cdnView = statsView.findViewById(R.id.cdnTextView);
    StreamStatsManager statsManager = StreamStatsManager.newStatsManager(client, statsView);
    try {
      String refused = State.UNAUTHORISED_DRAVOZA_KEY.getDescription();
      // Polls up to 100 times, 100 ms apart, idling the main looper each time so updates posted to
      // the UI thread actually run.
      for (int i = 0; i < 100 && !refused.contentEquals(stateView.getText()); i++) {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
      }
      assertEquals(refused, stateView.getText().toString());
      // No bytes came from the CDN, so the counter still reads zero.
      assertEquals("CDN: 0 B", cdnView.getText().toString());
    } finally {
      statsManager.close();
    }
  }
}
