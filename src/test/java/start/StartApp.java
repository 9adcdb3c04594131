/*
 * Starts the app under Robolectric the way a launcher would, against a local backend server. The
 * class hooks start the server before the test and stop it afterwards, and the server's base URL
 * goes into a system property. The test follows a chain of started activities from the launch
 * intent, prints the visible texts of the last screen and draws it at 1080x1920 into a PNG file.
 * The output goes to standard output and target/start-screen.png; nothing is asserted.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (Surefire's default patterns skip it): starts the server replacement, points
 * the galmevan.server setting at it, lets Robolectric create the Application from the manifest, then
 * launches the manifest's launcher activity as Android would, follows the screens it starts, prints
 * what the last one shows and saves a screenshot of it to target/start-screen.png.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start(0);
        // baseUrl is read only after start, so the property holds the address the server actually
        // took.
        System.setProperty("galmevan.server", BackendServer.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + context.getClass().getName());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and then the loop never runs.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        // At most five hops, so screens that keep starting one another cannot loop forever; an
        // intent with no component also ends the chain.
        for (int hop = 0; intent != null && intent.getComponent() != null && hop < 5; hop++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[start] launching " + type.getName());
            // setup drives the activity through create, start and resume and makes it visible.
            screen = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            // Takes the next intent this screen started and clears it from the queue, so each hop
            // sees only its own screen's intent.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // Also reached when the first intent had no component.
        if (screen == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("[start] first screen: " + screen.getClass().getName());
        print(root);
        // Measured and laid out at an exact 1080x1920, so the drawing has a fixed size whatever
        // layout Robolectric gave the window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so only text that can actually be read gets printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start]   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
