/*
 * Runs the app interactively under Robolectric for a person driving it from a terminal. main
 * starts a BackendServer, points the app's system properties at it, runs the session test through
 * JUnitCore, and exits with 0 or 1. session prepares the emulated TV, starts the launcher
 * activity, then loops over commands read from standard input; after each command it advances the
 * main looper by 0.2 s of real time and prints the screen. A list of ActivityControllers acts as
 * the back stack: start pushes onto it, follow pushes started activities and pops finished ones,
 * closeAll empties it, and top reads its last entry. Toast texts seen while the looper runs are
 * buffered until print shows and clears them.
 */
package com.evdetix.tego.androidtv.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetix.tego.androidtv.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host for a person at a TV: starts the backend stand-in, launches the launcher activity
 * under Robolectric, then reads remote-control commands from standard input, one a line (up, down,
 * left, right, enter, back, "type TEXT", "wait SECONDS", "screenshot FILE", launch), runs the main looper
 * after each and prints what the screen shows and the toasts shown. Not a test: main() runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteHost {
    /**
     * The back stack; the last entry is the activity in front. Only start adds to it. closeAll
     * clears it, and every caller of closeAll calls start right after, so top() finds an entry
     * during the session.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Toast texts recorded by run since the last print, which prints and then clears them.
     */
    private final List<String> toasts = new ArrayList<>();
    /**
     * The ShadowToast.shownToastCount value seen last. A larger count means a new toast; only the
     * latest toast's text is recorded on each 20 ms step.
     */
    private int toastCount;

    public static void main(String[] args) throws Exception {
        // args[0], if given, is parsed as the port passed to BackendServer; otherwise 0 is passed.
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String url = server.baseUrl();
        // The app's backend URL is the base URL without its last character. The line below appends
        // "dna/" straight to url, so url ends with a separator.
        System.setProperty(BackendServer.URL_PROPERTY, url.substring(0, url.length() - 1));
        // The delivery SDK's router and licence backend stand-in is the same server, under /dna/.
        System.setProperty("dna.routerUrl", url + "dna/");
        // Retrofit delivers callbacks on the main looper only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        // Printed so the person typing commands knows where the server listens.
        System.out.println("backend stand-in at " + url);
        // Runs every @Test method of this class in this JVM; session is the only one. The
        // properties above are already set when Robolectric loads the app.
        Result result = JUnitCore.runClasses(RemoteHost.class);
        // Failures are printed as traces on standard error. The server stops only after the
        // session has ended, which happens when standard input closes.
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Blocks until standard input reaches its end. Each line is one command, and only known
     * commands are followed by the 0.2 s run and a printout.
     */
    @Test
    public void session() throws Exception {
        // The TV's user has granted what the app asks for, so the permission screen passes at once.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, as read from the package's own
        // PackageInfo.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // A TV is worked with a remote, not by touch.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // As the system does for bindService, each service the manifest declares is created and hands on its binder.
        for (android.content.pm.ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app, info.name);
            // The class must be on the classpath and be a Service; asSubclass throws otherwise.
            // create() runs the service's onCreate before onBind is called.
            android.app.Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(android.app.Service.class)).create().get();
            // Registers the binder with the shadow application, so a later bindService for this
            // component gets this binder.
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        }
        // The TV's shared storage, which holds its public folders (Download) as on a device.
        java.nio.file.Path storage = org.robolectric.RuntimeEnvironment.getTempDirectory().createIfNotExists("storage");
        // The storage root and every public directory resolve to the same temporary folder, so a
        // file written to Download lands under it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Opens the launcher activity before the first command, so top() has an entry.
        start(getLauncherIntent());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // Splits only at the first space. For example, "type hello world" gives the command
            // "type" and the text "hello world", with its spaces kept.
            String[] words = line.split(" ", 2);
            switch (words[0]) {
                case "up": key(KeyEvent.KEYCODE_DPAD_UP); break;
                case "down": key(KeyEvent.KEYCODE_DPAD_DOWN); break;
                case "left": key(KeyEvent.KEYCODE_DPAD_LEFT); break;
                case "right": key(KeyEvent.KEYCODE_DPAD_RIGHT); break;
                case "enter": key(KeyEvent.KEYCODE_DPAD_CENTER); break;
                case "back": key(KeyEvent.KEYCODE_BACK); break;
                case "type": type(words.length > 1 ? words[1] : ""); break;
                // The argument is decimal seconds. For example, "wait 1.5" advances the looper for
                // 1.5 s of real time, then 0.2 s more below.
                case "wait": run(Double.parseDouble(words[1])); break;
                // A relative file name is resolved against the working directory of the process.
                case "screenshot": screenshot(words.length > 1 ? words[1] : "screen.png"); break;
                // Closes all activities and opens the launcher again, as a fresh launch from the
                // home screen.
                case "launch": closeAll(); start(getLauncherIntent()); break;
                // continue skips the run and the printout below, so the screen is not printed
                // again.
                default: System.out.println("unknown command: " + line); continue;
            }
            // Gives posted work and network replies time to land before the screen is printed.
            run(0.2);
            print();
        }
    }

    private Intent getLauncherIntent() {
        // Limiting the intent to this package keeps resolveActivity from choosing another app's
        // launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit, because start reads the class name from getComponent().
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        // Loads the activity class named by the intent's component, so the intent must be
        // explicit. follow checks for a component before calling start.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The previous top is paused and stopped but not destroyed, so follow can restart it when
        // the new activity finishes.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // setup() takes the new activity through create, start and resume, and makes it visible.
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity top() {
        // Reads the last controller of the stack; the stack must not be empty.
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app's clock for the given seconds in step with real time, letting replies from the network arrive. */
    private void run(double seconds) throws Exception {
        // end is the wall-clock deadline. For example, seconds = 0.2 gives end = last + 200 ms.
        long last = System.currentTimeMillis(), end = last + (long) (seconds * 1000);
        while (true) {
            // The loop sleeps before it checks the deadline, so even 0 seconds runs one step. The
            // sleep also gives network threads real time to answer.
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advances the looper's clock by the real time elapsed since the last step, so the
            // app's timers keep pace with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (ShadowToast.shownToastCount() > toastCount) {
                toastCount = ShadowToast.shownToastCount();
                // Only the latest toast's text is read, even if the count rose by more than one in
                // this step.
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            // Checked after every step, so an activity started or finished by a callback is taken
            // up within about 20 ms.
            follow();
            if (now >= end) return;
        }
    }

    /** Opens the activities the top one started and closes the finished ones, as the system would. */
    private void follow() throws Exception {
        // Handles at most one change per call; run calls it every step, so chains of starts are
        // followed over several steps.
        Activity activity = top();
        // getNextStartedActivity takes the intent off the shadow's queue, so each start is handled
        // once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // A start with FLAG_ACTIVITY_CLEAR_TASK, or one made by an activity that is finishing,
            // replaces the whole stack instead of stacking on top of it.
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || activity.isFinishing()) closeAll();
            start(next);
            return;
        }
        // The last remaining activity is never popped, even when it finishes, so top() keeps
        // working.
        if (activity.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            // The result code and data are read before the activity is destroyed.
            int code = shadowOf(activity).getResultCode();
            Intent data = shadowOf(activity).getResultIntent();
            done.pause().stop().destroy();
            // The result is delivered only if the activity below has a recorded start-for-result.
            // It is matched by the intent the finished activity was started with.
            if (shadowOf(top()).getNextStartedActivityForResult() != null) {
                shadowOf(top()).receiveResult(done.getIntent(), code, data);
            }
            // Returns the activity below from stopped to resumed, the order the system uses when
            // coming back to it.
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Closes the app's activities, as leaving the app does; the app's data stays. */
    private void closeAll() {
        // Controllers already destroyed are skipped; the others are paused, stopped and destroyed
        // in stack order.
        for (ActivityController<? extends Activity> c : stack) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        stack.clear();
    }

    /** The dialog in front: the last one showing of the top activity (a finished activity's windows are gone). */
    private Dialog frontDialog() {
        // Checks the newest dialogs first and returns the first one that is still showing and
        // belongs to top().
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            if (dialogs.get(i).isShowing() && context == top()) return dialogs.get(i);
        }
        return null;
    }

    /**
     * The view tree that holds the focus: the front dialog's decor view, or the top activity's
     * decor view if no dialog is in front.
     */
    private View focusWindow() {
        Dialog dialog = frontDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Hands the key to the window in front, then moves the focus as the system does when no view took it. */
    private void key(int code) {
        Dialog dialog = frontDialog();
        // Dialog and Activity both implement Window.Callback, so keys go to whichever window is in
        // front.
        android.view.Window.Callback window = dialog != null ? dialog : top();
        // Only the down event decides whether the key was handled; the up event is sent so the
        // press is complete.
        boolean handled = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Only the four D-pad directions map to a focus direction. Center, Back and other keys
        // give 0, so no focus move is tried for them.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focus = focusWindow().findFocus();
        // Moves the focus only when nothing handled the key down, there is a direction, and a view
        // in the front window has focus.
        if (!handled && direction != 0 && focus != null) {
            View next = focus.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        // Runs the work the key posted before the command's 0.2 s run starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        // Text goes into the focused view of the front window, which can be a dialog's field.
        View focus = focusWindow().findFocus();
        if (focus instanceof EditText) {
            EditText field = (EditText) focus;
            // Appends to the existing text and puts the cursor at its end; the field is not
            // cleared first.
            field.append(text);
            field.setSelection(field.length());
        } else System.out.println("no text field has focus");
    }

    private void screenshot(String file) throws Exception {
        // Draws the activity's decor view first, so a dialog is painted on top of it. Real pixels
        // come from the class's NATIVE graphics mode.
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen. For example, a 960×540 root and a 600×300 dialog
            // give a shift of (180, 120).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot written to " + file);
    }

    private void print() {
        // A dialog in front is told apart from the activity by comparing its decor view with the
        // activity's.
        View root = focusWindow();
        View focus = root.findFocus();
        System.out.println("== " + top().getClass().getSimpleName()
                + (root != top().getWindow().getDecorView() ? " (dialog)" : "")
                + " | focus: " + (focus == null ? "none" : describe(focus)));
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        // Lists the activity's texts first, then the front dialog's texts if one is in front.
        if (root != top().getWindow().getDecorView()) collect(root, texts);
        for (String text : texts) System.out.println("   " + text);
        for (String toast : toasts) System.out.println("   toast: " + toast);
        // Toasts are printed once, then cleared.
        toasts.clear();
    }

    private String describe(View view) {
        // Views without an id get no name. An id is shown by its resource entry name, not by its
        // number.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // For example, a Button with id ok and text OK prints as: Button #ok "OK".
        return view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + text;
    }

    /**
     * Walks the tree depth-first in child order and collects the non-empty text of every shown
     * TextView, including buttons and fields.
     */
    private void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden branches are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            // Applies the view's transformation method, so text is printed as the screen shows it;
            // for example, a password field shows dots.
            CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            // Newlines become spaces, so each view's text prints on one line.
            texts.add(shown.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
