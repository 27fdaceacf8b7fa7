/*
 * Tests LiveTVActivity against a LocalBackend server started before each test. setUp clears the
 * session preferences and shown dialogs. signedIn then writes the keys a sign-in leaves, and
 * LocalBackend.signInDevice records which device holds the account. The activity is driven through
 * onKeyDown and dialog buttons. await polls the main looper until the channel list, stream or
 * dialog appears. The stream actually loaded is read from the PlayerView's current MediaItem, and
 * DVR and timeshift URLs are parsed to check their time values.
 */
package com.evdetix.tego.androidtv.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.api.LocalBackend;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.ui.activity.LiveTVActivity;
import com.evdetix.tego.androidtv.ui.activity.LoginActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Live TV against the backend stand-in: channels, EPG, the last channel's stream, EPG clicks, another device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class LiveTvTest {
    /**
     * The second string of each pair is the value stored as PASSWORD and sent with the email to
     * signInDevice.
     */
    private static final String FAMILY = "family@example.com", FAMILY_MD5 = "0c3358c133309830adb0c0c8bc36da64";
    private static final String VIEWER = "viewer@example.com", VIEWER_MD5 = "49e5e739ea41d635246cd9cd21af17c4";
    private static final long MINUTE = 60_000L;

    /**
     * The backend's base URL. Paths such as "live/101/" are appended to it directly when checking
     * stream URLs.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = LocalBackend.start().baseUrl();
        // Starts each test signed out and with no LAST_CHANNEL_ID, so the activity opens on the
        // first channel unless a test sets one.
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).clear();
        // Keeps getLatestDialog from returning a dialog left by an earlier test.
        ShadowDialog.reset();
    }

    /**
     * Writes the preference keys the app reads for a signed-in user; cid is stored as CUSTOMER_ID.
     */
    private static void signedIn(String email, String md5, String cid) {
        SessionPrefs prefs = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("EMAIL_ID", email);
        prefs.putString("PASSWORD", md5);
        prefs.putString("CUSTOMER_ID", cid);
        prefs.putString("GENDER", "Male");
        prefs.putString("AGE", "41");
    }

    /**
     * Up to 500 rounds, each running the looper's due tasks and then sleeping 10 ms, so replies
     * from network threads can land. If the condition is still false after that, the test fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static String text(LiveTVActivity activity, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Uri streamUri(LiveTVActivity activity) {
        Player player = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // Returns null until a player exists and has a media item. playbackProperties.uri is the
        // URI the item was built with.
        return player == null || player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().playbackProperties.uri;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is still showing and has a txtMessage view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.txtMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Seconds since the epoch in a DVR range URL (.../playlist_dvr_range-START-now.m3u8). */
    private static long rangeStart(Uri uri, String prefix) {
        // The whole URL must match, and the prefix is quoted so its dots and colons match
        // literally. For example, prefix + "playlist_dvr_range-12345-now.m3u8" gives 12345.
        Matcher m = Pattern.compile(Pattern.quote(prefix) + "playlist_dvr_range-(\\d+)-now\\.m3u8").matcher(uri.toString());
        assertTrue(uri.toString(), m.matches());
        return Long.parseLong(m.group(1));
    }

    /**
     * True only when the connection is refused. A successful connection is closed at once and
     * gives false; any other I/O error fails the test.
     */
    private static boolean refused(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return false;
        } catch (ConnectException e) {
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private LiveTVActivity openLiveTv() throws Exception {
        // Returns only after a stream URI is set, so the channels and EPG have been loaded by
        // then.
        LiveTVActivity activity = Robolectric.buildActivity(LiveTVActivity.class).setup().get();
        await(() -> streamUri(activity) != null);
        return activity;
    }

    @Test
    public void listsChannelsFillsTheEpgAndPlaysTheLastChannelLive() throws Exception {
        // Records this device as the one using the account, so the app finds no other device
        // holding it.
        LocalBackend.signInDevice(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
        signedIn(FAMILY, FAMILY_MD5, "1002");
        // Makes the activity open on channel 102 instead of the first channel.
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).putString("LAST_CHANNEL_ID", "102");
        LiveTVActivity activity = openLiveTv();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
        assertEquals("Tego Movies", text(activity, R.id.txtChannelName));
        // The current programme of the stand-in's repeating schedule, with its description.
        assertTrue(text(activity, R.id.txtProgram), text(activity, R.id.txtProgram).matches("(Classic Cinema|Short Films|Premiere) - .+"));
        assertEquals("Film", text(activity, R.id.txtCategory));
        // A live programme opens a DVR range from two hours before now. The channel is encrypted
        // (channel_encryption 1): the player reads it from the delivery SDK's local proxy.
        Uri played = streamUri(activity);
        assertEquals("127.0.0.1", played.getHost());
        // The port differs from the backend's, so the stream comes from a local proxy, not
        // straight from the server.
        assertNotEquals(Uri.parse(base).getPort(), played.getPort());
        long start = rangeStart(played, "http://127.0.0.1:" + played.getPort() + "/live/102/");
        // Allows 5 seconds between the activity building the URL and this check.
        assertEquals(System.currentTimeMillis() / 1000 - 7200, start, 5);

        // The music channel (plain HLS from the origin) has no programmes: its row is two-hour "no EPG data" slots; clicking the
        // current one switches to it and shows only its short caption.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        // Two rows down from channel 102 reaches channel 104, as the LAST_CHANNEL_ID check below
        // confirms.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        assertEquals("Music", text(activity, R.id.txtProgram));
        assertEquals(View.GONE, activity.findViewById(R.id.llInfo).getVisibility());
        assertEquals("104", SessionPrefs.getInstance(activity).getString("LAST_CHANNEL_ID"));
        // Called only for its assertion: channel 104 plays straight from the backend, with no
        // proxy.
        rangeStart(streamUri(activity), base + "live/104/");
        // The encrypted channel's proxy closed with the switch. Its listening socket goes once the
        // thread blocked in accept wakes, which can take one more connection.
        await(() -> refused(played.getPort()));
    }

    @Test
    public void aRecreatedScreenPlaysItsChannel() throws Exception {
        LocalBackend.signInDevice(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
        signedIn(FAMILY, FAMILY_MD5, "1002");
        // The controller is kept so the activity can be recreated.
        ActivityController<LiveTVActivity> controller = Robolectric.buildActivity(LiveTVActivity.class).setup();
        await(() -> streamUri(controller.get()) != null);
        // recreate destroys the activity and builds a new instance; the old reference is not used
        // after this.
        LiveTVActivity activity = controller.recreate().get();
        await(() -> streamUri(activity) != null);
        // The new instance must start playing, not only load the stream.
        assertTrue(((PlayerView) activity.findViewById(R.id.player_view)).getPlayer().getPlayWhenReady());
    }

    @Test
    public void epgClickPlaysAPastProgrammeAsTimeshiftAndRefusesAnUpcomingOne() throws Exception {
        LocalBackend.signInDevice(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
        signedIn(FAMILY, FAMILY_MD5, "1002");
        LiveTVActivity activity = openLiveTv();
        // With no LAST_CHANNEL_ID stored, the first channel is shown.
        assertEquals("Tego News", text(activity, R.id.txtChannelName));

        // One programme back on the first channel: inside the catch-up window, played from its start.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        String url = streamUri(activity).toString();
        // The timeshift URL carries two numbers, and the test expects them to be equal. The first
        // is read as seconds back from now.
        Matcher m = Pattern.compile(Pattern.quote(base + "live/101/") + "playlist_dvr_timeshift-(\\d+)-(\\d+)\\.m3u8").matcher(url);
        assertTrue(url, m.matches());
        assertEquals(m.group(1), m.group(2));
        long secondsBack = Long.parseLong(m.group(1));
        // The stand-in's news programmes last 30 to 90 minutes, so the previous one began 30 to 180 minutes ago.
        assertTrue(url, secondsBack >= 30 * 60 && secondsBack <= 180 * 60);
        // A past programme inside the window plays without any dialog.
        assertTrue(dialogMessage() == null);

        // Two to the right is the next programme, which has not started: a message, the stream stays.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // The first right returns to the programme on now; the second reaches the one after it.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        assertTrue(dialogMessage(), dialogMessage().endsWith(" has not started"));
        // Refusing the upcoming programme leaves the loaded stream unchanged.
        assertEquals(url, streamUri(activity).toString());
    }

    @Test
    public void selectingThePlayingProgrammeGoesFullscreenWhereDpadShowsControlsAndBackSteps() throws Exception {
        LocalBackend.signInDevice(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
        signedIn(FAMILY, FAMILY_MD5, "1002");
        LiveTVActivity activity = openLiveTv();
        PlayerView playerView = activity.findViewById(R.id.player_view);

        // The playing programme again: fullscreen, its stream reloaded with the pre-roll ad request.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        assertEquals(View.GONE, activity.findViewById(R.id.epg).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().width);
        rangeStart(streamUri(activity), base + "live/101/");
        // The controls are hidden first, so the check below shows that the up key brought them
        // back.
        playerView.hideController();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        assertTrue(playerView.isControllerVisible());

        // Back leaves fullscreen, then asks for a second press, which leaves the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.epg).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(activity.getString(R.string.press_back_button_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountInUseElsewhereAndNoLogsOutToTheLoginScreen() throws Exception {
        // Records the account on another device, so the activity's check finds it in use
        // elsewhere.
        LocalBackend.signInDevice(VIEWER, VIEWER_MD5, "other-tv");
        signedIn(VIEWER, VIEWER_MD5, "1001");
        ActivityController<LiveTVActivity> controller = Robolectric.buildActivity(LiveTVActivity.class).setup();
        LiveTVActivity activity = controller.get();
        await(() -> dialogMessage() != null);

        // No signs the user out. The activity finishes and starts LoginActivity, and EMAIL_ID is
        // cleared to "".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        await(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SessionPrefs.getInstance(activity).getString("EMAIL_ID"));
        // Leaving before any channel played.
        controller.pause().stop().destroy();
    }

    @Test
    public void accountInUseElsewhereAsksAndYesSignsThisDeviceIn() throws Exception {
        LocalBackend.signInDevice(VIEWER, VIEWER_MD5, "other-tv");
        signedIn(VIEWER, VIEWER_MD5, "1001");
        LiveTVActivity activity = Robolectric.buildActivity(LiveTVActivity.class).setup().get();
        await(() -> dialogMessage() != null);
        // The dialog shows the logged_another_device string.
        assertEquals(activity.getString(R.string.logged_another_device), dialogMessage());

        // Yes takes this device's sign-in over the account, and the first channel then plays.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        await(() -> streamUri(activity) != null);
        assertEquals("Tego News", text(activity, R.id.txtChannelName));
    }
}
