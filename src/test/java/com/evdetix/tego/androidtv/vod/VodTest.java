/*
 * Exercises the VOD screens under Robolectric in a 960 by 540 landscape configuration. Each test
 * first calls session, which binds the account to this device on LocalBackend and saves EMAIL_ID
 * and PASSWORD, then opens VODCategoryActivity with a "title" extra naming a menu entry and waits
 * for its leanback rows to fill from the backend. Rows and cards are read through the
 * RowsSupportFragment adapters, click selects a card and clicks it, and the intent the screen then
 * starts builds the next screen (movie detail, series, episode), so each gets the app's own
 * extras. Payment comes from LocalBackend.setPaid; the unpaid path is checked by decoding the QR
 * code in the dialog it shows.
 */
package com.evdetix.tego.androidtv.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.app.RowsSupportFragment;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.api.LocalBackend;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.model.Episode;
import com.evdetix.tego.androidtv.model.MovieDetail;
import com.evdetix.tego.androidtv.model.Series;
import com.evdetix.tego.androidtv.ui.activity.VODCategoryActivity;
import com.evdetix.tego.androidtv.ui.activity.VODEpisodeActivity;
import com.evdetix.tego.androidtv.ui.activity.VODMovieDetailActivity;
import com.evdetix.tego.androidtv.ui.activity.VODSeriesActivity;
import com.evdetix.tego.androidtv.ui.activity.VideoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** VOD: categories, search, movie detail, series and episodes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class VodTest {
    /**
     * Only PAID is passed to LocalBackend.setPaid; UNPAID is left unpaid, which the locked-content
     * tests rely on.
     */
    private static final String PAID = "family@example.com", PAID_MD5 = "0c3358c133309830adb0c0c8bc36da64";
    private static final String UNPAID = "viewer@example.com", UNPAID_MD5 = "49e5e739ea41d635246cd9cd21af17c4";

    @Before
    public void setUp() {
        // Lets ShadowDialog.getLatestDialog refer only to dialogs from this test; saved
        // preferences are not cleared because session overwrites them.
        ShadowDialog.reset();
    }

    /** Signs this device in to the account (taking it over) and stores the session the screens read. */
    private static void session(String email, String md5) throws Exception {
        // Starts LocalBackend on each call, so every test that calls session has it running before
        // any screen loads.
        LocalBackend.start();
        // Binding the account to this device's MAC address keeps the screens from treating the
        // session as taken over by another device.
        LocalBackend.signInDevice(email, md5, com.evdetix.tego.androidtv.helper.ApiHelper.getMacAddress());
        SessionPrefs prefs = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("EMAIL_ID", email);
        prefs.putString("PASSWORD", md5);
    }

    /**
     * Polls up to 500 times 10 ms apart, about 5 seconds, idling the main looper so posted backend
     * callbacks run; the condition is checked once more after the loop so a timeout fails as an
     * assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The next screen started, with options (the shared-element transition) or without. */
    private static Intent started(Activity activity) {
        // Screens started with startActivityForResult are queued apart from plain starts, so that
        // queue is read first and the plain one is used otherwise.
        ShadowActivity.IntentForResult withOptions = shadowOf(activity).getNextStartedActivityForResult();
        return withOptions != null ? withOptions.intent : shadowOf(activity).getNextStartedActivity();
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /**
     * The id is the fragment's container in the activity's layout; the cast holds only for
     * RowsSupportFragment containers.
     */
    private static RowsSupportFragment rows(Activity activity, int id) {
        return (RowsSupportFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The adapter can be null before the fragment gets rows, which is why categories checks for
     * null before size.
     */
    private static ObjectAdapter rowsOf(Activity activity, int id) {
        return rows(activity, id).getAdapter();
    }

    /**
     * A row's title is the name of its header item.
     */
    private static String title(ObjectAdapter adapter, int row) {
        return ((ListRow) adapter.get(row)).getHeaderItem().getName();
    }

    /**
     * The number of cards in the row, read from the row's own adapter.
     */
    private static int count(ObjectAdapter adapter, int row) {
        return ((ListRow) adapter.get(row)).getAdapter().size();
    }

    /** Clicks the card at (row, column) as the remote's OK would. */
    private static void click(Activity activity, int id, int row, int column) throws InterruptedException {
        RowsSupportFragment fragment = rows(activity, id);
        // Selects the row without smooth scrolling; its view holder only exists once the row is
        // laid out, hence the wait.
        fragment.setSelectedPosition(row, false);
        await(() -> fragment.getRowViewHolder(row) != null);
        ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) fragment.getRowViewHolder(row);
        // The row's horizontal grid is selected at the column, then the card's holder is awaited
        // for the same reason.
        holder.getGridView().setSelectedPosition(column);
        // The click goes to the presenter's view inside the bridge holder, the view the app's
        // click listener is attached to.
        await(() -> holder.getGridView().findViewHolderForAdapterPosition(column) != null);
        ((ItemBridgeAdapter.ViewHolder) holder.getGridView().findViewHolderForAdapterPosition(column)).getViewHolder().view.performClick();
    }

    private static VODCategoryActivity categories() throws Exception {
        // "Movies" is the menu title most tests browse.
        return categories("Movies");
    }

    private static VODCategoryActivity categories(String title) throws Exception {
        VODCategoryActivity activity = menuTitle(title);
        // Waits until the fragment has an adapter with at least one row, that is until the backend
        // reply has been turned into rows.
        await(() -> rowsOf(activity, R.id.video_on_demang_fragment) != null && rowsOf(activity, R.id.video_on_demang_fragment).size() > 0);
        return activity;
    }

    private static VODCategoryActivity menuTitle(String title) {
        // Only the "title" extra is set; the tests show it alone picks the categories shown, for
        // example "Movies" giving the SVOD/Movies rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VODCategoryActivity.class).putExtra("title", title);
        return Robolectric.buildActivity(VODCategoryActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The QR code the latest dialog shows, decoded as the clean rendered code it is (the URL's port varies). */
    private static String dialogQrCode() throws Exception {
        // Reads the latest dialog, which is why tests reset ShadowDialog before a second screen's
        // dialog is checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with the bitmap width as stride, in the ARGB form
        // RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells the reader the image holds only the code, so it reads the rendered
        // code directly; comparing the decoded text avoids depending on the exact bitmap.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void categoriesOfTheMenuTitleBecomeRowsOfTheirMovies() throws Exception {
        session(UNPAID, UNPAID_MD5);
        VODCategoryActivity activity = categories();
        ObjectAdapter adapter = rowsOf(activity, R.id.video_on_demang_fragment);
        // SVOD/Movies/* only (not SVOD/Kids/*), titled by the caption's third segment
        assertEquals(3, adapter.size());
        // Rows keep the order in which the categories arrive, and each is titled by the third
        // caption segment, for example SVOD/Movies/Drama giving "Drama".
        assertEquals("Drama", title(adapter, 0));
        assertEquals("Comedy", title(adapter, 1));
        assertEquals("Series", title(adapter, 2));
        assertEquals(2, count(adapter, 0));
        assertEquals(2, count(adapter, 2));

        // Selecting the Comedy row fills the header area with that row's movie, "Wrong Wedding".
        rows(activity, R.id.video_on_demang_fragment).setSelectedPosition(1, false);
        await(() -> text(activity, R.id.txtMovieName).equals("Wrong Wedding"));
        assertEquals("A best man turns up at the wrong church.", text(activity, R.id.txtDescription));
        // With rows present the main panel shows and the empty-state view stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void nestedCategoriesKeepTheirOwnMovies() throws Exception {
        session(UNPAID, UNPAID_MD5);
        // Under "Kids" a category with a third segment is titled by it ("Cartoons"), while one
        // whose caption has only two segments keeps the whole caption as its title.
        ObjectAdapter adapter = rowsOf(categories("Kids"), R.id.video_on_demang_fragment);
        assertEquals("Cartoons", title(adapter, 0));
        assertEquals(1, count(adapter, 0));
        assertEquals("SVOD/Kids", title(adapter, 1));
        assertEquals(1, count(adapter, 1));
    }

    @Test
    public void aMenuTitleWithoutCategoriesShowsTheEmptyState() throws Exception {
        session(UNPAID, UNPAID_MD5);
        // No category matches "Sports", so the screen ends in the empty state instead of rows.
        VODCategoryActivity activity = menuTitle("Sports");
        await(() -> activity.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchAfterAFailedLoadShowsTheEmptyState() throws Exception {
        session(UNPAID, UNPAID_MD5);
        // With no active network the category load fails, so the search below runs with nothing
        // loaded.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VODCategoryActivity activity = menuTitle("Movies");
        // Two edits run the search twice over the empty data; the empty-state check that follows
        // needs no wait.
        activity.searchInput.setText("w");
        activity.searchInput.setText("we");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void searchFiltersByCaptionAndBackClearsItBeforeLeaving() throws Exception {
        session(UNPAID, UNPAID_MD5);
        VODCategoryActivity activity = categories();
        // "wed" matches "Wrong Wedding" even though its caption has "Wed", so matching ignores
        // case; only the Comedy row with that one card remains.
        activity.searchInput.setText("wed");
        ObjectAdapter filtered = rowsOf(activity, R.id.video_on_demang_fragment);
        assertEquals(1, filtered.size());
        assertEquals("Comedy", title(filtered, 0));
        assertEquals(1, count(filtered, 0));

        // A query that matches nothing leaves zero rows and shows the empty-state view.
        activity.searchInput.setText("nothing like this");
        assertEquals(0, rowsOf(activity, R.id.video_on_demang_fragment).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoData).getVisibility());

        // The first BACK with a query clears the search and restores all three rows instead of
        // leaving the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", activity.searchInput.getText().toString());
        assertEquals(3, rowsOf(activity, R.id.video_on_demang_fragment).size());
        assertFalse(activity.isFinishing());

        // With the search already empty, BACK finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMovieOpensItsDetailAndASeriesItsSeasons() throws Exception {
        session(UNPAID, UNPAID_MD5);
        VODCategoryActivity activity = categories();
        // Row 0, column 0 is the movie "The Long Road", which opens detail with a Serializable
        // movieDetail extra.
        click(activity, R.id.video_on_demang_fragment, 0, 0);
        Intent movie = awaitStarted(activity);
        assertEquals(VODMovieDetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("The Long Road", ((MovieDetail) movie.getSerializableExtra("movieDetail")).nameShort);

        // Row 2 is the Series row; its first card opens VODSeriesActivity with a Parcelable series
        // extra.
        Intent series = opened(2, 0);
        assertEquals(VODSeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("Harbour Police", ((Series) series.getParcelableExtra("series")).nameLong);
    }

    /**
     * Opens a new category screen each time, so the click never depends on an earlier screen's
     * selection.
     */
    private static Intent opened(int row, int column) throws Exception {
        VODCategoryActivity activity = categories();
        click(activity, R.id.video_on_demang_fragment, row, column);
        return awaitStarted(activity);
    }

    @Test
    public void activeMovieShowsItsFieldsAndPlaysResumesAndShowsTheTrailer() throws Exception {
        session(PAID, PAID_MD5);
        // Marks the account paid on the backend before the detail screen reads its status, so Play
        // is enabled.
        LocalBackend.setPaid(PAID);
        VODMovieDetailActivity detail = Robolectric.buildActivity(VODMovieDetailActivity.class, opened(0, 0)).setup().get();
        assertEquals("The Long Road", text(detail, R.id.txtMovieTitle));
        assertEquals("Cast: Ana Lima, Piet Vos", text(detail, R.id.txtCast));
        assertEquals("Director: Mara Kent", text(detail, R.id.txtDirector));
        assertEquals("Year: 2019", text(detail, R.id.txtYear));
        // The detail screen adds a label to each field and shows the duration in hours and
        // minutes.
        assertEquals("Duration: 1 Hours and 52 Minutes", text(detail, R.id.txtDuration));
        assertEquals("Content Rating: PG-13", text(detail, R.id.txtContentRating));
        // On a first open there is no saved position, so Resume stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btnResumePlay).getVisibility());
        assertTrue(detail.findViewById(R.id.btnPlay).isEnabled());

        detail.findViewById(R.id.btnPlay).performClick();
        ShadowActivity.IntentForResult play = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), play.intent.getComponent().getClassName());
        // Play opens VideoActivity for a result, with the stream path built from the movie id 201,
        // a resume time of 0 and no preRoll extra.
        assertTrue(play.intent.getStringExtra("videoUrl").endsWith("/vod/201/playlist.m3u8"));
        assertEquals("201", play.intent.getStringExtra("movieId"));
        assertEquals(0, play.intent.getIntExtra("resumeTime", -1));
        assertFalse(play.intent.hasExtra("preRoll"));

        // A player result carrying resumeTime 95 shows Resume and relabels Play as "Play From
        // Start".
        shadowOf(detail).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("resumeTime", 95));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnResumePlay).getVisibility());
        assertEquals("Play From Start", text(detail, R.id.btnPlay));
        // Resume passes the returned 95 back to the next player start.
        detail.findViewById(R.id.btnResumePlay).performClick();
        assertEquals(95, shadowOf(detail).getNextStartedActivityForResult().intent.getIntExtra("resumeTime", -1));

        // The trailer stream uses the movie id with a "-trailer" suffix, so its path ends in
        // /vod/201-trailer/playlist.m3u8.
        detail.findViewById(R.id.btnWatchTrailer).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivityForResult().intent.getStringExtra("videoUrl").endsWith("/vod/201-trailer/playlist.m3u8"));
    }

    @Test
    public void unpaidMovieAndEpisodeShowTheSubscriptionQrCode() throws Exception {
        session(UNPAID, UNPAID_MD5);
        Intent movie = opened(0, 0);
        // The expected QR text is the subscription URL of the first subscriptionStatus entry the
        // category screen passed along.
        String subscribe = ((MovieDetail) movie.getSerializableExtra("movieDetail")).subscriptionStatus.get(0).getVodpackageSubscriptionUrl();
        VODMovieDetailActivity detail = Robolectric.buildActivity(VODMovieDetailActivity.class, movie).setup().get();
        // For an unpaid account Play is disabled as soon as the screen is set up.
        assertFalse(detail.findViewById(R.id.btnPlay).isEnabled());
        // The subscription dialog appears after a delay; one second on the looper clock lets it
        // show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The dialog is titled with the app name followed by " - Cinema".
        assertEquals(detail.getString(R.string.app_name) + " - Cinema", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(subscribe, dialogQrCode());
        // Clicking Play anyway starts no player.
        detail.findViewById(R.id.btnPlay).performClick();
        assertNull(shadowOf(detail).getNextStartedActivityForResult());

        // Reset so getLatestDialog below is the episode's dialog and not the movie's.
        ShadowDialog.reset();
        VODSeriesActivity series = Robolectric.buildActivity(VODSeriesActivity.class, opened(2, 0)).setup().get();
        // Row 0, column 0 of the series screen is the first episode of season 1.
        click(series, R.id.series_fragment, 0, 0);
        Intent episodeIntent = awaitStarted(series);
        VODEpisodeActivity episode = Robolectric.buildActivity(VODEpisodeActivity.class, episodeIntent).setup().get();
        assertFalse(episode.findViewById(R.id.btnPlay).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The episode's QR code holds the vodpackageSubscriptionUrl extra the series screen
        // passed.
        assertEquals(episodeIntent.getStringExtra("vodpackageSubscriptionUrl"), dialogQrCode());
    }

    @Test
    public void unpaidMovieWithoutSubscriptionEntryStaysLocked() throws Exception {
        session(UNPAID, UNPAID_MD5);
        Intent movie = opened(0, 0);
        MovieDetail detail = (MovieDetail) movie.getSerializableExtra("movieDetail");
        // Removing the subscription entries from the passed MovieDetail leaves the screen with no
        // URL for a dialog.
        detail.subscriptionStatus = null;
        VODMovieDetailActivity activity = Robolectric.buildActivity(VODMovieDetailActivity.class, movie.putExtra("movieDetail", detail)).setup().get();
        // The screen must still build and idle without failing, and Play stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.findViewById(R.id.btnPlay).isEnabled());
    }

    @Test
    public void seriesShowsARowPerSeasonAndAnEpisodePlays() throws Exception {
        session(PAID, PAID_MD5);
        LocalBackend.setPaid(PAID);
        VODSeriesActivity series = Robolectric.buildActivity(VODSeriesActivity.class, opened(2, 0)).setup().get();
        ObjectAdapter seasons = rowsOf(series, R.id.series_fragment);
        // The series screen makes one row per season, titled "Season 1" and "Season 2".
        assertEquals(2, seasons.size());
        assertEquals("Season 1", title(seasons, 0));
        assertEquals("Season 2", title(seasons, 1));
        assertEquals("Harbour Police", text(series, R.id.txtSeries));

        // Selecting season 2 shows its first episode, "Episode 1 - New Chief", in the header area.
        rows(series, R.id.series_fragment).setSelectedPosition(1, false);
        await(() -> text(series, R.id.txtMovieName).equals("Episode 1 - New Chief"));
        assertEquals("A new chief arrives.", text(series, R.id.txtDescription));

        // Column 1 of season 1 is its second episode, id 3012.
        click(series, R.id.series_fragment, 0, 1);
        Intent next = awaitStarted(series);
        assertEquals(VODEpisodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Harbour Police", next.getStringExtra("seriesName"));
        // Series name, ticket status and package name travel as extras next to the Parcelable
        // episode.
        assertEquals("Active", next.getStringExtra("seriesTicketStatus"));
        assertEquals("Series Club", next.getStringExtra("vodpackageNameShort"));
        Episode picked = next.getParcelableExtra("episode");
        assertEquals("3012", picked.id);

        // The episode screen built from that intent shows the second episode's title.
        VODEpisodeActivity episode = Robolectric.buildActivity(VODEpisodeActivity.class, next).setup().get();
        assertEquals("Episode 2 - Night Shift", text(episode, R.id.txtEpisodeTitle));
        episode.findViewById(R.id.btnPlay).performClick();
        ShadowActivity.IntentForResult play = shadowOf(episode).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), play.intent.getComponent().getClassName());
        // Play builds the stream path from the episode id, 3012, and starts at 0 like a first-time
        // movie.
        assertTrue(play.intent.getStringExtra("videoUrl").endsWith("/vod/3012/playlist.m3u8"));
        assertEquals("3012", play.intent.getStringExtra("movieId"));
        assertEquals(0, play.intent.getIntExtra("resumeTime", -1));
    }
}
