/*
 * Robolectric tests of the live event, sports and radio list screens and the launch screen's
 * update download, run against the local BackendServer. Each test first starts the server, which
 * sets the URL properties the app reads, and then signs a fixed account in on this device. The
 * tests open screens, wait for network replies, and check rows, header text, detail screens,
 * dialogs and started intents. Replies arrive from other threads, so await polls while advancing
 * the main looper. The update tests share one temporary storage folder and raise the server's
 * store version only while the launch screen is being built.
 */
package com.evdetix.tego.androidtv.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.api.LocalBackend;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.model.LiveEvent;
import com.evdetix.tego.androidtv.model.Sports;
import com.evdetix.tego.androidtv.thirdparty.radioplayer.RadioService;
import com.evdetix.tego.androidtv.ui.activity.LiveEventActivity;
import com.evdetix.tego.androidtv.ui.activity.LiveEventDetailActivity;
import com.evdetix.tego.androidtv.ui.activity.RadioActivity;
import com.evdetix.tego.androidtv.ui.activity.SplashActivity;
import com.evdetix.tego.androidtv.ui.activity.SportsEventActivity;
import com.evdetix.tego.androidtv.ui.activity.SportsEventDetailActivity;
import com.evdetix.tego.androidtv.ui.activity.VideoActivity;
import com.evdetix.tego.androidtv.update.UpdateDownloader;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Live events, sports, radio and the update download, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * The second string is passed unchanged as the password, both to the backend sign-in and to
     * the saved prefs.
     */
    private static final String FAMILY = "family@example.com", FAMILY_MD5 = "0c3358c133309830adb0c0c8bc36da64";

    @Before
    public void setUp() throws Exception {
        // This call must come first. Its first call creates the server and sets the URL system
        // properties; later calls return the same server.
        LocalBackend.start();
        // ShadowDialog keeps its latest dialog across tests. Resetting it stops dialogMessage from
        // reporting a dialog left by an earlier test.
        ShadowDialog.reset();
        // The uuid is this device's MAC address as ApiHelper reports it, so the account is taken
        // over on this device.
        signIn(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
    }

    /** Signs the account in on a device (taking it over), and keeps it as the app's saved user. */
    private static void signIn(String email, String md5, String uuid) throws Exception {
        // This only registers the device with the backend; the saved user is written separately
        // below.
        LocalBackend.signInDevice(email, md5, uuid);
        SessionPrefs prefs = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("EMAIL_ID", email);
        prefs.putString("PASSWORD", md5);
    }

    /**
     * Polls up to 500 rounds. Each round advances the main looper clock by 20 ms, running any
     * posts that fall due, then sleeps 10 ms so the server threads can progress. That gives 10 s
     * of looper time and about 5 s of wall time before the assertion fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the lambda stores
        // it. A second call would return the next intent or null.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown since the reset or the latest one is
        // dismissed. This lets await(() -> dialogMessage() != null) wait for a dialog that is
        // actually showing.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible; every screen is
        // given a title extra.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "Screen")).setup().get();
    }

    /** The fragment's rows once the list reply has arrived. */
    private static ArrayObjectAdapter rows(Activity activity) throws InterruptedException {
        RowsSupportFragment fragment = (RowsSupportFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Both the adapter and the first row's view holder are awaited. card() needs the bound row
        // view holder, not just the adapter.
        await(() -> fragment.getAdapter() != null && fragment.getRowViewHolder(0) != null);
        return (ArrayObjectAdapter) fragment.getAdapter();
    }

    private static Object item(ArrayObjectAdapter rows, int row, int index) {
        // Row and index are zero-based. Each row is a ListRow whose adapter holds the model
        // objects.
        return ((ListRow) rows.get(row)).getAdapter().get(index);
    }

    /** The card view at index in the first row. */
    private static View card(Activity activity, int index) {
        RowsSupportFragment fragment = (RowsSupportFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment);
        // This works only for a card whose view holder is already bound in the first row.
        return ((ListRowPresenter.ViewHolder) fragment.getRowViewHolder(0)).getItemViewHolder(index).view;
    }

    @Test
    public void liveEventsAreRowedByCategoryAndAFreeEventPlays() throws Exception {
        LiveEventActivity events = open(LiveEventActivity.class);
        ArrayObjectAdapter rows = rows(events);
        // The events come back as two rows, Concerts then Talks, in this order.
        assertEquals(2, rows.size());
        assertEquals("Concerts", ((ListRow) rows.get(0)).getHeaderItem().getName());
        assertEquals("Talks", ((ListRow) rows.get(1)).getHeaderItem().getName());

        // The header panel fills in from the selected card after the rows load, so its text is
        // awaited rather than read at once.
        await(() -> text(events, R.id.txtHeader).equals("Summer Jazz Night"));
        assertEquals("Open-air jazz from the city park.", text(events, R.id.txtDescription));
        // Only the prefix is checked, because the rest is a formatted date.
        assertTrue(text(events, R.id.txtEventDateTime).startsWith(events.getString(R.string.event_starting) + " "));

        card(events, 0).performClick();
        Intent detail = awaitStarted(events);
        assertEquals(LiveEventDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The detail screen is built from the exact intent the list click started.
        LiveEventDetailActivity screen = Robolectric.buildActivity(LiveEventDetailActivity.class, detail).setup().get();
        assertEquals(screen.getString(R.string.watch_event), text(screen, R.id.btnPlay));
        // A free event hides the ticket button and labels play as watch_event.
        assertEquals(View.GONE, screen.findViewById(R.id.btnTicket).getVisibility());
        screen.findViewById(R.id.btnPlay).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // Playing a free event passes the event's own liveEventUrl to VideoActivity.
        assertEquals(((LiveEvent) item(rows, 0, 0)).liveEventUrl, video.getStringExtra("videoUrl"));
    }

    @Test
    public void aP2PEventPassesItsProducerAndAPaidEventShowsTheTicketAndTrailer() throws Exception {
        ArrayObjectAdapter rows = rows(open(LiveEventActivity.class));
        // Row 1 item 0 is the P2P event under Talks, and row 0 item 1 the paid concert, as the
        // backend lists them.
        LiveEvent p2p = (LiveEvent) item(rows, 1, 0), paid = (LiveEvent) item(rows, 0, 1);
        // The dialog must show this exact name, percent sign included, inside the
        // book_ticket_message text.
        paid.liveEventNameLong = "Rock Arena 100% Live";

        // This screen is built straight from an intent carrying the event, skipping the list
        // click.
        LiveEventDetailActivity free = Robolectric.buildActivity(LiveEventDetailActivity.class,
                new Intent().putExtra("liveEvent", p2p)).setup().get();
        free.findViewById(R.id.btnPlay).performClick();
        // A P2P event adds the p2pEnabled extra "P2P" to the video intent.
        assertEquals("P2P", shadowOf(free).getNextStartedActivity().getStringExtra("p2pEnabled"));

        LiveEventDetailActivity screen = Robolectric.buildActivity(LiveEventDetailActivity.class,
                new Intent().putExtra("liveEvent", paid)).setup().get();
        // A paid event offers the trailer on the play button and shows the ticket button.
        assertEquals(screen.getString(R.string.watch_trailer), text(screen, R.id.btnPlay));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnTicket).getVisibility());

        screen.findViewById(R.id.btnTicket).performClick();
        assertEquals(screen.getString(R.string.book_ticket_message, paid.liveEventNameLong, paid.price), dialogMessage());
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.image);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The ticket dialog shows its image, created from the download_tego_qr drawable.
        assertEquals(R.drawable.download_tego_qr, shadowOf(qr.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.btnPlay).performClick();
        // For a paid event, play starts the trailerUrl rather than the event stream.
        assertEquals(paid.trailerUrl, shadowOf(screen).getNextStartedActivity().getStringExtra("videoUrl"));
    }

    @Test
    public void aListTakenOverByAnotherDeviceLogsBackInOnYes() throws Exception {
        // The saved user becomes an account whose device is other-tv. This TV's list request is
        // then answered with the logged-in-elsewhere dialog.
        signIn("viewer@example.com", "49e5e739ea41d635246cd9cd21af17c4", "other-tv");
        LiveEventActivity events = open(LiveEventActivity.class);
        await(() -> dialogMessage() != null);
        assertEquals(events.getString(R.string.logged_another_device), dialogMessage());

        // Yes logs this device back in, after which the list loads its two rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(2, rows(events).size());
    }

    @Test
    public void sportsAreRowedByAiringAndAStartedMatchPlays() throws Exception {
        SportsEventActivity sports = open(SportsEventActivity.class);
        ArrayObjectAdapter rows = rows(sports);
        // Sports come back as three rows, the first headed Live now.
        assertEquals(3, rows.size());
        assertEquals("Live now", ((ListRow) rows.get(0)).getHeaderItem().getName());

        await(() -> text(sports, R.id.txtMatch).equals("Harbour FC vs Hill United"));
        assertEquals("Stadium: Quay Stadium", text(sports, R.id.txtStadium));
        assertEquals("Location: Port City", text(sports, R.id.txtLocation));
        assertTrue(text(sports, R.id.txtDate).startsWith("Time: "));

        card(sports, 0).performClick();
        Intent detail = awaitStarted(sports);
        SportsEventDetailActivity screen = Robolectric.buildActivity(SportsEventDetailActivity.class, detail).setup().get();
        assertEquals("Harbour FC", text(screen, R.id.txtTeam1));
        // The detail screen shows the first team and its goal count from the match object.
        assertEquals("1", text(screen, R.id.txtTeamGoal1));
        screen.findViewById(R.id.btnPlay).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The started match plays its matchSteramingUrl.
        assertEquals(((Sports) item(rows, 0, 0)).matchSteramingUrl, video.getStringExtra("videoUrl"));
    }

    @Test
    public void aMatchNotStartedSaysWhenItStarts() throws Exception {
        ArrayObjectAdapter rows = rows(open(SportsEventActivity.class));
        // Row 2 item 0 is a match that has not started yet.
        Sports coming = (Sports) item(rows, 2, 0);
        SportsEventDetailActivity screen = Robolectric.buildActivity(SportsEventDetailActivity.class,
                new Intent().putExtra("sports", coming)).setup().get();
        screen.findViewById(R.id.btnPlay).performClick();
        // Play opens a dialog naming the start time instead of starting any activity.
        assertTrue(dialogMessage().startsWith("This match will start on "));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static int icon(ImageView view) {
        // This is the resource id the drawable was created from, used to tell the play and pause
        // icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radioPlaysTheFirstStationTogglesItAndMovesOnWithFastForward() throws Exception {
        RadioService service = Robolectric.setupService(RadioService.class);
        // Registering this service's binder makes the activity's bindService return this same
        // instance, so the test can read its state.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RadioService.class), service.onBind(null));
        RadioActivity radio = open(RadioActivity.class);
        ArrayObjectAdapter rows = rows(radio);
        assertEquals(1, rows.size());
        assertEquals(3, ((ListRow) rows.get(0)).getAdapter().size());
        String first = ((com.evdetix.tego.androidtv.model.Radio) item(rows, 0, 0)).radioUrl;
        // The first card in the single row, whose URL ends in 702.mp3, is the station expected to
        // start on its own.
        assertTrue(first.endsWith("/radio/702.mp3"));

        await(() -> service.isPlaying());
        assertEquals(first, service.currentUrl);
        ImageView play = card(radio, 0).findViewById(R.id.imgPlay);
        // While playing, the first card shows its play overlay with the pause icon.
        await(() -> play.getVisibility() == View.VISIBLE && icon(play) == R.drawable.ic_pause);

        // Clicking the playing card pauses it, and the icon switches back to play.
        card(radio, 0).performClick();
        await(() -> RadioService.PAUSED.equals(service.getPlaybackState()));
        await(() -> icon(play) == R.drawable.ic_play);

        // Fast forward moves playback to the station whose URL ends in 701.mp3.
        radio.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        await(() -> service.isPlaying() && service.currentUrl.endsWith("/radio/701.mp3"));
    }

    @Test
    public void installDownloadsTheApkAndStartsItsInstallThroughTheFileProvider() throws Exception {
        SplashActivity splash = showUpdate();
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app_update.apk");
        Intent install = awaitInstall(splash);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is exposed through the FileProvider authority under downloads/. Read permission
        // is granted in the install intent's flags.
        assertEquals("content://com.evdetix.tego.androidtv.provider/downloads/app_update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(apk.length() > 0);
        // The downloader clears the flag once the download has ended.
        assertFalse(SplashActivity.updateInProgress);
    }

    @Test
    public void backTwiceCancelsTheDownload() throws Exception {
        SplashActivity splash = showUpdate();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The first Back keeps the progress dialog open. The second dismisses it and clears
        // updateInProgress.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(progress.isShowing());
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(progress.isShowing());
        assertFalse(SplashActivity.updateInProgress);
        // Two seconds of looper time let any late download work post. No intent started by then
        // may be an install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; )
            assertFalse(Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction()));
    }

    @Test
    public void aFailedDownloadInstallsNothingAndClosesItsDialog() throws Exception {
        // A download that fails closes its dialog and starts no install.
        SplashActivity splash = download(LocalBackend.start().baseUrl() + "apk/missing.apk");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; )
            assertFalse(Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction()));
    }

    private static Path storage;

    /** Downloads inside external storage, as on a device; one folder for all tests, as the file provider keeps its root. */
    private static void useStorage() throws IOException {
        if (storage == null) storage = Files.createTempDirectory("storage");
        // Both the storage root and the public directory point at the same folder, so
        // DIRECTORY_DOWNLOADS lies under the root.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /** Downloads the update from url on the launch screen as its Install button does, until the download ends. */
    private static SplashActivity download(String url) throws Exception {
        useStorage();
        // This must be true before the download starts, or the await below would end at once. The
        // downloader clears it whether it succeeds or fails.
        SplashActivity.updateInProgress = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UpdateDownloader task = new UpdateDownloader();
        task.setup(splash, url);
        task.execute();
        await(() -> !SplashActivity.updateInProgress);
        return splash;
    }

    /** The install intent among what the launch screen starts (its permission request comes first). */
    private static Intent awaitInstall(Activity splash) throws InterruptedException {
        Intent[] install = new Intent[1];
        await(() -> {
            // Each round drains every started intent and keeps the install one whenever it
            // appears.
            for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; )
                if (Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction())) install[0] = started;
            return install[0] != null;
        });
        return install[0];
    }

    /** The forced-update dialog that a login reply with a newer version opens on the launch screen; Install pressed. */
    private SplashActivity showUpdate() throws Exception {
        useStorage();
        // Version 37 is what makes the login reply ask for an update. The finally block restores
        // 36 so later launches open no update dialog.
        LocalBackend.start().setStoreVersion("37");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // One second of looper time lets the launch screen's delayed work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The dialog is awaited until it has an Install button.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnInstall) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnInstall).performClick();
            return splash;
        } finally {
            LocalBackend.start().setStoreVersion("36");
        }
    }
}
