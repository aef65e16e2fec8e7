package com.bradeto.payamneshan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import Model.GlobalValue;
import Model.TProperty;
import Model.TUpdate;

import Service.DatabaseHandler;
import Service.PersianReshape;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bradeto.payamneshan.dialog.dialogLoading;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/**
 * What the app's tests share: the stand-in servers, a looper that lets background work finish, and
 * the app's own entry points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport {

    /**
     * Polled by waitFor; an exception thrown here ends the wait and fails the test.
     */
    public interface Condition {
        boolean done() throws Exception;
    }

    @Before
    public void setUpApp() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false);
        StandIn.start();
        // Each test has a new database; the update and tab caches are static and would outlive it.
        Field allUpdate = TUpdate.class.getDeclaredField("AllUpdate");
        allUpdate.setAccessible(true);
        ((List<?>) allUpdate.get(null)).clear();
        Field catTabs = GlobalValue.class.getDeclaredField("lstCatTab");
        catTabs.setAccessible(true);
        // The field itself is set to null, not emptied.
        catTabs.set(null, null);
    }

    /** The app's half-second first-run hints run on timers: they fire in the test that set them. */
    @After
    public void letTimersFire() throws Exception {
        // 600 ms outlasts the half-second timers; idle then runs what they posted to the main
        // looper.
        Thread.sleep(600);
        idle();
    }

    /** Runs what is due on the main thread and gives background threads a moment. */
    public static void idle() {
        // Runs tasks due within the next 100 ms of looper time. The real 20 ms sleep is what lets
        // other threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Up to 400 rounds, at least 8 s real time and 40 s of looper time, before failing. The
     * condition is checked after each idle, never before the first.
     */
    public static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.done())
                return;
        }
        fail("timed out");
    }

    /** Tracks with no media info of their own load as over a network: each is ready only when let. */
    public static class SlowTracks implements ShadowMediaPlayer.MediaInfoProvider {
        /**
         * asked counts the player's requests. ready holds each request until readyAfterLayout
         * releases it.
         */
        private final Semaphore asked = new Semaphore(0);
        private final Semaphore ready = new Semaphore(0);

        public ShadowMediaPlayer.MediaInfo get(DataSource source) {
            asked.release();
            try {
                // Waits at most 10 seconds. The result of tryAcquire is ignored, so on timeout the
                // track is returned anyway and the test is only slowed.
                ready.tryAcquire(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A 180000 ms track, three minutes, with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(180000, 0);
        }

        /**
         * Once the player asks for its track, lays the screen out, then lets the track be ready: the
         * loading thread finishes after layout, as on a phone, so its view changes must be posted.
         */
        public void readyAfterLayout() throws Exception {
            // tryAcquire takes one request per call, so each call lets exactly one track through.
            waitFor(new Condition() {
                public boolean done() {
                    return asked.tryAcquire();
                }
            });
            // Pending main-thread work, layout included, runs before the track turns ready.
            idle();
            ready.release();
        }
    }

    public static SlowTracks slowTracks() {
        SlowTracks tracks = new SlowTracks();
        // The provider is set on ShadowMediaPlayer statically and answers every player, not one.
        ShadowMediaPlayer.setMediaInfoProvider(tracks);
        return tracks;
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent());
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // The idle after setup lets work posted while starting run before the test looks.
        T result = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return result;
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        // An array holds the result because the anonymous class can only capture final locals.
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            public boolean done() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The dialog of the given class the activity shows, waiting for it. */
    public static <T extends Fragment> T shown(final Activity activity, final Class<T> dialog) throws Exception {
        final Object[] found = new Object[1];
        waitFor(new Condition() {
            public boolean done() {
                // The last added fragment of the class wins; fragments no longer added are
                // skipped.
                for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                    if (dialog.isInstance(fragment) && fragment.isAdded())
                        found[0] = fragment;
                }
                return found[0] != null;
            }
        });
        return dialog.cast(found[0]);
    }

    /** Opens the drawer, taps the entry with the given identifier as the user does, and waits for it to close. */
    public static void tapDrawer(final Drawer.Result drawer, int identifier) throws Exception {
        drawer.openDrawer();
        ListView list = drawer.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IDrawerItem && ((IDrawerItem) item).getIdentifier() == identifier) {
                // A fresh row view is passed as the clicked view, as a real tap would give.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                waitFor(new Condition() {
                    public boolean done() {
                        return !drawer.isDrawerOpen();
                    }
                });
                return;
            }
        }
        // Reached only when no entry has the identifier.
        fail("no drawer entry " + identifier);
    }

    /** Whether the activity shows a loading dialog. */
    public static boolean loading(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof dialogLoading && f.isAdded())
                return true;
        }
        return false;
    }

    /** A Google account on the device that the user has signed in with. */
    public static void signIn(String email) {
        // Both the device account and the stored sign-in properties are set. The properties differ
        // from signedOut's "0" and "1".
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        TProperty.set(TProperty.PROPERTY.USER_EMAIL, email);
        TProperty.set(TProperty.PROPERTY.USER_ID, "1");
        TProperty.set(TProperty.PROPERTY.SIGIN_MODE, "2");
    }

    /** Entered without an account. */
    public static void signedOut() {
        TProperty.set(TProperty.PROPERTY.USER_ID, "0");
        TProperty.set(TProperty.PROPERTY.SIGIN_MODE, "1");
    }

    public static DatabaseHandler db() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Texts the app sets through fontFace are shown reshaped. */
    public static String shaped(String text) {
        // Expected texts go through the same reshaper, so they match what the views hold.
        return PersianReshape.reshape(text);
    }
}
