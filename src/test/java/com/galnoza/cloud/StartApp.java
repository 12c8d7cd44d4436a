/*
 * Starts the stub server and points the app's base and upload addresses at it through system
 * properties. Both properties are set before any activity is built. LauncherActivity then runs
 * under Robolectric with native graphics, so the screen is really drawn. After a wait and a looper
 * drain, the test follows the activity the splash started, or keeps the splash when it started
 * none. It prints that screen's visible texts and saves its decor view as target/start-screen.png.
 */
package com.galnoza.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galnoza.stub.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command (mvn -B test -Pstart): the stand-in, then the app as Robolectric hosts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("galnoza.baseUrl", server.url());
        System.setProperty("galnoza.uploadUrl", server.url() + "/upload/");
        Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The real-time sleep lets work on other threads finish and post back. idle() then runs
        // what the main looper has queued, so the splash's started intent, if any, can be read.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is built from the class named in the intent, and the intent itself is
        // passed along to that activity.
        Activity shown = next == null ? splash : (Activity) Robolectric
                .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // createBitmap throws for a zero width or height, so this relies on setup() having laid
        // out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * A depth-first walk. A view that is not VISIBLE is skipped along with its whole subtree. A
     * TextView prints its text, or its hint when the text is empty, and nothing when both are
     * empty.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println("  " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
