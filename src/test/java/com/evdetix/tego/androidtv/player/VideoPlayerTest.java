/*
 * Tests VideoActivity against a BackendServer from LocalBackend. Each test launches the activity
 * with extras such as videoUrl, movieId, preRoll, resumeTime or p2pEnabled, and reads the
 * SimpleExoPlayer behind the PlayerView. setUp signs FAMILY in on this device, both on the server
 * and in the preferences. await advances the looper's clock in 10 ms steps, so playback, timers
 * and reports to the server can go forward. The tests check the URI loaded, readiness and
 * duration, seeking, the track dialog, error and server messages, the resume position reported
 * back, the rewritten DVR URL, and playback through the local proxy.
 */
package com.evdetix.tego.androidtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.api.LocalBackend;
import com.evdetix.tego.androidtv.backend.BackendServer;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.helper.TrackSelectionDialog;
import com.evdetix.tego.androidtv.ui.activity.VideoActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import io.dravoza.dna.core.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** VideoActivity against the backend stand-in: the stream it prepares and loads, resume, the DVR window, the Watching reports. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String FAMILY = "family@example.com", FAMILY_MD5 = "0c3358c133309830adb0c0c8bc36da64";
    private static final String VIEWER = "viewer@example.com", VIEWER_MD5 = "49e5e739ea41d635246cd9cd21af17c4";
    /**
     * Set in setUp; tests build stream URLs from its base URL.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = LocalBackend.start();
        ShadowDialog.reset();
        // Every test starts with FAMILY signed in on this device.
        signIn(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
    }

    /**
     * Always registers the account for uuid on the server. Preferences are written only when uuid
     * is this device's MAC, so a sign-in on another box changes the server side alone.
     */
    private static void signIn(String email, String md5, String uuid) throws Exception {
        LocalBackend.signInDevice(email, md5, uuid);
        SessionPrefs prefs = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        if (uuid.equals(ApiHelper.getMacAddress())) {
            prefs.putString("EMAIL_ID", email);
            prefs.putString("PASSWORD", md5);
            prefs.putString("CUSTOMER_ID", "1002");
            prefs.putString("GENDER", "Male");
            prefs.putString("AGE", "41");
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each advancing the looper's clock by 10 ms and sleeping 5 ms real
        // time. That gives about 10 s of app time before the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static ActivityController<VideoActivity> play(Intent extras) {
        // Copies the given extras into an explicit intent for VideoActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtras(extras);
        // setup() runs create through resume, so the player is built before the controller is
        // returned.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static SimpleExoPlayer player(Activity activity) {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing and has a txtMessage view.
        return dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.txtMessage) == null ? null
                : ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }

    private static int resumeOnServer(String movieId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ApiHelper.getMacAddress());
        params.put("username", FAMILY);
        params.put("password", FAMILY_MD5);
        params.put("movie_id", movieId);
        JsonObject reply = LocalBackend.request(9004, ApiClient.getStbApi().getMovieInfo(params));
        // Reads response.movie_info[0].resume from the reply; a reply of any other shape throws.
        return reply.getAsJsonObject("response").getAsJsonArray("movie_info").get(0).getAsJsonObject().get("resume").getAsInt();
    }

    @Test
    public void moviePlaysTheStandInStreamThroughThePreRollAdSourceAndSeeksTenSeconds() throws Exception {
        String url = backend.baseUrl() + "vod/201/playlist.m3u8";
        VideoActivity activity = play(new Intent().putExtra("videoUrl", url).putExtra("movieId", "201")
                .putExtra("preRoll", backend.baseUrl() + "ads/preroll.xml")).get();
        SimpleExoPlayer player = player(activity);
        // The current item is the content URL, even though a preRoll extra is given.
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);

        await(() -> player.getPlaybackState() == Player.STATE_READY);
        HlsManifest manifest = (HlsManifest) player.getCurrentManifest();
        assertEquals(url, manifest.masterPlaylist.baseUri);
        // Duration is in milliseconds: at least 112 minutes.
        assertTrue(player.getDuration() >= 112 * 60_000L);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        // The fast-forward key moves the position by at least 10 seconds, with no dialog shown.
        await(() -> player.getCurrentPosition() >= 10_000);
        assertEquals(null, dialogMessage());

        activity.findViewById(R.id.select_tracks_button).performClick();
        // The track button opens a TrackSelectionDialog fragment.
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TrackSelectionDialog));
    }

    @Test
    public void streamTheStandInDoesNotHaveShowsThePlayerErrorMessage() throws Exception {
        // The backend has nothing at vod/999, so loading fails.
        VideoActivity activity = play(new Intent().putExtra("videoUrl", backend.baseUrl() + "vod/999/playlist.m3u8")).get();
        TextView error = activity.findViewById(R.id.exo_error_message);
        await(() -> error.getVisibility() == View.VISIBLE);
        // The error view shows the error_generic string.
        assertEquals(activity.getString(R.string.error_generic), error.getText().toString());
    }

    @Test
    public void resumeTimeSeeksAndBackReportsAndReturnsThePosition() throws Exception {
        ActivityController<VideoActivity> controller = play(new Intent().putExtra("videoUrl", backend.baseUrl() + "vod/202/playlist.m3u8")
                .putExtra("movieId", "202").putExtra("resumeTime", 120));
        VideoActivity activity = controller.get();
        SimpleExoPlayer player = player(activity);
        await(() -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(player.getCurrentPosition() >= 120_000);

        // Truncated to whole seconds; for example, 123,456 ms gives 123.
        long position = player.getCurrentPosition() / 1000;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Back finishes the activity with RESULT_OK and returns the position in seconds as
        // resumeTime.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(position, shadowOf(activity).getResultIntent().getIntExtra("resumeTime", 0));
        // The report to the server can arrive after the activity finishes, so the server is polled
        // until it holds the same position.
        await(() -> {
            try {
                return resumeOnServer("202") == position;
            } catch (Exception e) {
                // Wraps the checked exception so the lambda can fit BooleanSupplier.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void dvrPlaylistBecomesTheLastTwoHours() throws Exception {
        // before and after bracket the moment the activity builds its URL, in seconds.
        long before = System.currentTimeMillis() / 1000;
        VideoActivity activity = play(new Intent().putExtra("videoUrl", backend.baseUrl() + "live/501/playlist_dvr.m3u8?token=abc")).get();
        long after = System.currentTimeMillis() / 1000;
        SimpleExoPlayer player = player(activity);
        String uri = player.getCurrentMediaItem().playbackProperties.uri.toString();
        String prefix = backend.baseUrl() + "live/501/playlist_dvr_range-";
        // The playlist_dvr path becomes a range path, and the query string is kept.
        assertTrue(uri, uri.startsWith(prefix) && uri.endsWith("-now.m3u8?token=abc"));
        long start = Long.parseLong(uri.substring(prefix.length(), uri.indexOf("-now")));
        // The range starts exactly 7200 seconds (two hours) before some second within the launch.
        assertTrue(start >= before - 7200 && start <= after - 7200);

        await(() -> player.getPlaybackState() == Player.STATE_READY);
        // At least 7,100,000 ms, which is close to the two hours requested.
        assertTrue(player.getDuration() >= 7_100_000L);
    }

    @Test
    public void playReportOfADeviceSignedOutShowsTheServerMessage() throws Exception {
        // Signing VIEWER in on this device and then on another box leaves this device's
        // preferences intact, while the server holds the account elsewhere.
        signIn(VIEWER, VIEWER_MD5, ApiHelper.getMacAddress());
        signIn(VIEWER, VIEWER_MD5, "another-box");
        play(new Intent().putExtra("videoUrl", backend.baseUrl() + "vod/201/playlist.m3u8").putExtra("movieId", "201"));
        await(() -> dialogMessage() != null);
        // The message comes from the server's reply to the play report.
        assertTrue(dialogMessage(), dialogMessage().contains("This account is in use on another device"));
    }

    @Test
    public void p2pEventPlaysThroughTheDeliverySdkProxy() throws Exception {
        ActivityController<VideoActivity> controller = play(new Intent()
                .putExtra("videoUrl", backend.baseUrl() + "vod/503/manifest.mpd").putExtra("p2pEnabled", "P2P"));
        try {
            VideoActivity activity = controller.get();
            SimpleExoPlayer player = player(activity);
            Uri uri = player.getCurrentMediaItem().playbackProperties.uri;
            // Same host but another port than the backend, with the path kept: the SDK's local
            // proxy serves the stream.
            assertEquals("127.0.0.1", uri.getHost());
            assertNotEquals(Uri.parse(backend.baseUrl()).getPort(), uri.getPort());
            assertEquals("/vod/503/manifest.mpd", uri.getPath());
            await(() -> player.getPlaybackState() == Player.STATE_READY);

            TextView state = activity.findViewById(R.id.dravozaDnaStatsView).findViewById(io.dravoza.dna.utils.R.id.activationChronometer);
            // Waits until the stats view shows the SDK's unauthorised-key state description.
            await(() -> State.UNAUTHORISED_DRAVOZA_KEY.getDescription().contentEquals(state.getText()));
        } finally {
            // Destroys the activity whether or not the assertions pass.
            controller.pause().stop().destroy();
        }
    }
}
