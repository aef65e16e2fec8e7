/*
 * Drives the app under Robolectric from its first screen. nextScreen polls the current screen's
 * queue of started activities and builds the activity that the found intent names. show lets the
 * looper settle, lays the window out at a fixed 480 by 800, prints its visible texts and writes a
 * PNG. The step number passed to show prefixes each file name, so the pictures sort in the order
 * they were taken.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.SplashScreen;
import com.bradeto.payamneshan.actLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandIn;

/**
 * Starts the app as a person opening it would: the stand-in servers, then the launcher screen with
 * its update check, and the screen it routes to; on the login screen the person enters without an
 * account and sees the main screen. Each screen's name and texts are printed and its picture saved
 * under target/start/. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Turns off CloseGuard's reports of resources that are released without being closed, for
        // the whole run.
        dalvik.system.CloseGuard.setEnabled(false);
        StandIn.start();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen itself is never captured; the screen it routes to is step 1.
        screen = show(nextScreen(screen), 1);
        // Only when the splash screen routed to login does a second step follow; any other screen
        // ends the run after step 1.
        if (screen instanceof actLogin) {
            screen.findViewById(R.id.btnLoginSkip).performClick();
            show(nextScreen(screen), 2);
        }
    }

    private static Activity nextScreen(Activity from) throws Exception {
        Intent next = null;
        // Tries up to 300 times, and each idle advances 100 ms of looper time and sleeps 100 ms,
        // so about 30 seconds. If nothing is started in that time, next stays null and the build
        // below stops the run with an exception.
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        // The same intent is handed to the new activity, so the extras the previous screen put in
        // reach it; setup takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private static Activity show(Activity screen, int step) throws Exception {
        // Thirty idles give about 3 seconds of main-thread and real time for loading to finish
        // before the screen is captured.
        for (int i = 0; i < 30; i++) {
            idle();
        }
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full 480 by 800, whatever its own layout
        // parameters say. Layout has to follow measure before draw, or the views keep zero sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the login screen as step 1 becomes target/start/1-actLogin.png.
        File file = new File("target/start/" + step + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return screen;
    }

    private static void idle() throws InterruptedException {
        // Runs every main-looper task due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The real sleep lets background threads progress, which looper time alone does not.
        Thread.sleep(100);
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views stop the walk, so nothing under a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews too, so their labels print; views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
