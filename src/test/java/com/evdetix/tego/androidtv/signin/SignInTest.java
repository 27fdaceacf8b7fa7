/*
 * Drives launch, login, registration, the home menu, settings, logout and the expired-package
 * prompt under Robolectric by building the real activities, filling their views or pressing remote
 * keys, then checking the next screen started, the saved session values, the package table and any
 * dialog shown. Backend replies arrive asynchronously, so await polls while pumping the main
 * looper, and awaitStarted, showing and dialogMessage read the started intent or the visible
 * dialog through it. setUp wipes saved session, packages and the dialog record before each test.
 * home() turns a successful login into a HomeActivity that the menu, settings and expired-package
 * tests share.
 */
package com.evdetix.tego.androidtv.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.api.ApiClient;
import com.evdetix.tego.androidtv.api.LocalBackend;
import com.evdetix.tego.androidtv.core.BaseApplication;
import com.evdetix.tego.androidtv.database.AppDatabase;
import com.evdetix.tego.androidtv.helper.ApiHelper;
import com.evdetix.tego.androidtv.helper.SessionPrefs;
import com.evdetix.tego.androidtv.model.Menu;
import com.evdetix.tego.androidtv.ui.activity.HomeActivity;
import com.evdetix.tego.androidtv.ui.activity.LiveEventActivity;
import com.evdetix.tego.androidtv.ui.activity.LiveTVActivity;
import com.evdetix.tego.androidtv.ui.activity.LoginActivity;
import com.evdetix.tego.androidtv.ui.activity.RadioActivity;
import com.evdetix.tego.androidtv.ui.activity.RegistrationActivity;
import com.evdetix.tego.androidtv.ui.activity.SplashActivity;
import com.evdetix.tego.androidtv.ui.activity.SportsEventActivity;
import com.evdetix.tego.androidtv.ui.activity.VODCategoryActivity;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launch, sign-in, registration, home menu, settings, logout and expired packages, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The second value of each pair is what the login screen saves under PASSWORD
     * (loginStoresTheSessionAndOpensHome checks it), so the splash test can write it straight into
     * SessionPrefs to act as a saved user.
     */
    private static final String FAMILY = "family@example.com", FAMILY_MD5 = "0c3358c133309830adb0c0c8bc36da64";
    /**
     * VIEWER is the account registered on the device id "other-tv", so logging in with it from
     * this device runs into the another-device prompt.
     */
    private static final String VIEWER = "viewer@example.com", VIEWER_MD5 = "49e5e739ea41d635246cd9cd21af17c4";

    @Before
    public void setUp() throws Exception {
        // LocalBackend is started before every test because login, splash and home all read their
        // data from it.
        LocalBackend.start();
        // SplashActivity chooses between Login and Home from the saved EMAIL_ID and PASSWORD, so
        // values left by an earlier test would change where launch goes.
        SessionPrefs.getInstance(RuntimeEnvironment.getApplication()).clear();
        // Packages saved by an earlier test's login would otherwise still count as expired and
        // bring up the expired-package dialog.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).packageDao().deleteAll();
        // getShownDialogs keeps every dialog shown since the last reset, so without this showing()
        // could find a dialog from another test.
        ShadowDialog.reset();
    }

    /**
     * Polls up to 1000 times 10 ms apart, about 10 seconds, and throws AssertionError if the
     * condition never holds; it is checked before idling, so a condition that is already true
     * returns without running the looper.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            // Runs callbacks that background network work has posted to the main thread; without
            // it the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /** The next app screen the activity starts (the permission library's own screen is passed over). */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda hand the intent it read back out, since a lambda
        // cannot assign a local.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so an intent outside the app's
        // package or class prefix (the permission screen) is dropped and the next poll reads the
        // one after it.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getPackageName().equals(activity.getPackageName())
                && next[0].getComponent().getClassName().startsWith("com.evdetix"));
        return next[0];
    }

    /**
     * Sets both fields and clicks Login, returning the same activity so a test can build, type and
     * submit in one expression.
     */
    private static LoginActivity typeLogin(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.edtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The message of the alert on screen, if one is showing. */
    private static String dialogMessage() {
        Dialog dialog = alert();
        // Null when no alert is showing, which is what await(() -> dialogMessage() != null) waits
        // on.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }

    private static Dialog alert() {
        // The app's alerts are found by the txtMessage view they hold rather than by class.
        return showing(R.id.txtMessage);
    }

    /** The dialog on screen that holds the view. */
    private static Dialog showing(int viewId) {
        // Dismissed dialogs stay in this list, so isShowing filters them out and the first dialog
        // still on screen that holds the view wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    /**
     * Expects an alert to be on screen; with none, alert() returns null and the click throws.
     */
    private static void clickDialog(int button) {
        alert().findViewById(button).performClick();
    }

    @Test
    public void launcherWithoutSavedUserOpensLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused main looper's clock three seconds so the splash's delayed step runs
        // before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void loginChecksEmptyFieldsAndEmailPattern() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each invalid form shows its own toast; the third case has no '@', so only the email
        // pattern check rejects it.
        typeLogin(login, "", "secret");
        assertEquals(login.getString(R.string.msg_please_enter_email), ShadowToast.getTextOfLatestToast());
        typeLogin(login, FAMILY, "");
        assertEquals(login.getString(R.string.msg_please_enter_the_password), ShadowToast.getTextOfLatestToast());
        typeLogin(login, "family.example.com", "family123");
        assertEquals(login.getString(R.string.msg_enter_valid_email_id), ShadowToast.getTextOfLatestToast());
        // None of the three rejected forms may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        // Registers FAMILY on this device's MAC address, so the login is not treated as coming
        // from another device.
        LocalBackend.signInDevice(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
        LoginActivity login = typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), FAMILY, "family123");

        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        SessionPrefs prefs = SessionPrefs.getInstance(login);
        assertEquals(FAMILY, prefs.getString("EMAIL_ID"));
        assertEquals(FAMILY_MD5, prefs.getString("PASSWORD"));
        // The customer id and the six menu entries come from LocalBackend's data for this account.
        assertEquals("1002", prefs.getString("CUSTOMER_ID"));
        assertEquals(6, ((BaseApplication) login.getApplication()).menus.size());
        // The login stores the account's packages and at least one of them is expired, which
        // expiredPackagesAreShownUntilDontShow relies on.
        assertFalse(AppDatabase.getInstance(login).packageDao().getExpired().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersStatus() throws Exception {
        LoginActivity login = typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), FAMILY, "wrong");
        await(() -> dialogMessage() != null);
        // The dialog shows the backend's own status text rather than a string from the app's
        // resources.
        assertEquals("Invalid email or password", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anotherDeviceIsTakenOverOnYes() throws Exception {
        LocalBackend.signInDevice(VIEWER, VIEWER_MD5, "other-tv");
        LoginActivity login = typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), VIEWER, "viewer123");
        await(() -> dialogMessage() != null);
        // The login succeeds on the backend, but because the account is bound to "other-tv" the
        // app asks first instead of opening Home.
        assertEquals(login.getString(R.string.logged_another_device), dialogMessage());

        // Answering Yes takes the account over for this device and continues to Home.
        clickDialog(R.id.btnYes);
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void splashLogsASavedUserInOrSendsAnotherDevicesUserToLogin() throws Exception {
        LocalBackend.signInDevice(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
        SessionPrefs prefs = SessionPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("EMAIL_ID", FAMILY);
        prefs.putString("PASSWORD", FAMILY_MD5);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second on the looper clock is enough here for the splash to move on with a saved
        // user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertEquals(6, ((BaseApplication) splash.getApplication()).menus.size());

        // Binding the second saved user to "other-tv" makes the same splash path end at Login
        // instead of Home.
        LocalBackend.signInDevice(VIEWER, VIEWER_MD5, "other-tv");
        prefs.putString("EMAIL_ID", VIEWER);
        prefs.putString("PASSWORD", VIEWER_MD5);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent login = awaitStarted(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The splash marks this case with forceLogout set to true, unlike a fresh launch with no
        // saved user.
        assertTrue(login.getBooleanExtra("forceLogout", false));
    }

    @Test
    public void registerOpensRegistrationWhoseButtonGoesBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        // Register starts its screen synchronously, so the intent is read at once without await.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        // Building the next screen from the intent the app started gives it the same extras as on
        // a device.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        registration.findViewById(R.id.btnBackLogin).performClick();
        assertTrue(registration.isFinishing());
    }

    private HomeActivity home() throws Exception {
        // Each call logs in again and builds a new HomeActivity from the intent Login started, so
        // it carries Login's extras.
        LocalBackend.signInDevice(FAMILY, FAMILY_MD5, ApiHelper.getMacAddress());
        LoginActivity login = typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), FAMILY, "family123");
        return Robolectric.buildActivity(HomeActivity.class, awaitStarted(login)).setup().get();
    }

    @Test
    public void homeListsTheMenuByPositionAndOpensEachScreen() throws Exception {
        HomeActivity home = home();
        ListView menu = home.findViewById(R.id.listView);
        List<Menu> menus = ((BaseApplication) home.getApplication()).menus;
        // Menu entries are held in ascending position order; equal positions are allowed.
        for (int i = 1; i < menus.size(); i++) assertTrue(menus.get(i - 1).position <= menus.get(i).position);

        // Calls the selection listener directly with position 1 and no view; the header title then
        // follows the selected entry.
        menu.getOnItemSelectedListener().onItemSelected(menu, null, 1, 1);
        assertEquals(menus.get(1).menuItemName, ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());

        // The two arrays are parallel: an entry of type types[t] must open screens[t]; other types
        // such as "Setting" are skipped.
        Class<?>[] screens = {LiveTVActivity.class, VODCategoryActivity.class, LiveEventActivity.class, SportsEventActivity.class, RadioActivity.class};
        String[] types = {"Live_TV", "VOD", "Events", "Sports", "Radio"};
        for (int t = 0; t < types.length; t++) {
            for (int i = 0; i < menus.size(); i++) {
                if (!menus.get(i).type.equals(types[t])) continue;
                // Every entry of a matching type is clicked and its intent checked, so a type
                // listed twice in the menu is tested twice.
                menu.performItemClick(null, i, i);
                Intent next = shadowOf(home).getNextStartedActivity();
                assertEquals(screens[t].getName(), next.getComponent().getClassName());
                assertEquals(menus.get(i).menuItemName, next.getStringExtra("title"));
            }
        }
    }

    /** Presses the remote's keys on the window, as the TV hands them to the one in front. */
    private static void press(Window.Callback window, int... keys) {
        for (int key : keys) {
            // Sends down then up for each key and idles after each pair, so any work a key posts
            // runs before the next key arrives.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-television-mdpi")
    public void settingsShowTheTermsPageAndLogOut() throws Exception {
        // Out of touch mode the lists keep a selected item and focus the way they do with a
        // remote; getSelectedItemPosition below depends on this.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        HomeActivity home = home();
        List<Menu> menus = ((BaseApplication) home.getApplication()).menus;
        ListView menu = home.findViewById(R.id.listView);
        // Moves the selection down until it reaches the "Setting" entry, so the test depends on
        // the menu holding one.
        menu.requestFocus();
        while (!menus.get(menu.getSelectedItemPosition()).type.equals("Setting")) press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        // OK on Setting moves focus into the settings list, which holds three rows.
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        ListView settings = home.findViewById(R.id.lvSettings);
        assertTrue(settings.hasFocus());
        assertEquals(3, settings.getChildCount());

        // The first settings row opens a dialog holding a WebView, found by its view id.
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> showing(R.id.wvStaticPage) != null);
        Dialog terms = showing(R.id.wvStaticPage);
        // The page is loaded from LocalBackend on the loopback address, whose port is not fixed,
        // so only the prefix is checked.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.wvStaticPage)).getLastLoadedUrl().startsWith("http://127.0.0.1:"));
        // A Dialog is itself a Window.Callback, so BACK goes to the dialog in front rather than to
        // Home.
        press(terms, KeyEvent.KEYCODE_BACK);

        // Two downs from the first row reach the third settings row, which asks to log out.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(home.getString(R.string.logout_msg), dialogMessage());
        clickDialog(R.id.btnYes);
        assertEquals(LoginActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        // Logging out leaves EMAIL_ID as an empty string, not removed.
        assertEquals("", SessionPrefs.getInstance(home).getString("EMAIL_ID"));
    }

    @Test
    public void expiredPackagesAreShownUntilDontShow() throws Exception {
        HomeActivity home = home();
        // The expired-package dialog appears after Home opens; one second on the looper clock lets
        // it show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog expired = showing(R.id.btnDontShow);
        assertNotNull(expired);

        expired.findViewById(R.id.btnDontShow).performClick();
        assertFalse(expired.isShowing());
        // Don't Show removes the expired packages from the database, not only the dialog.
        assertTrue(AppDatabase.getInstance(home).packageDao().getExpired().isEmpty());

        // Reset so the check below cannot see the dialog from the first Home.
        ShadowDialog.reset();
        // Logs in again and opens a second Home; the assertion expects the Don't Show choice to
        // hold across it.
        home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(showing(R.id.btnDontShow));
    }
}
