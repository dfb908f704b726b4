/*
 * The start: runs the app the way its host does, with no device here, and no more. It starts the
 * stand-in server (stubs/server), has Robolectric create the application and the manifest's
 * providers, launches the manifest's launcher activity, builds each activity the app starts and
 * hands a finished activity's result back to the one that started it for result (Android's part).
 * It then writes a PNG and the view tree of the screen reached to target/start and prints where.
 * It asserts nothing and is not part of the test run:
 *
 *   mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** A started activity, who started it for which request code (-1: not for a result). */
    private static class Started {
        final ActivityController<? extends Activity> controller;
        final Started starter;
        final int requestCode;
        final Intent intent;

        Started(ActivityController<? extends Activity> controller, Started starter, int requestCode, Intent intent) {
            this.controller = controller;
            this.starter = starter;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final Deque<Started> task = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            Application application = RuntimeEnvironment.getApplication();
            ProcessStart.createProviders(application);
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            List<Object[]> pending = new ArrayList<>();
            pending.add(new Object[]{null, new ShadowActivity.IntentForResult(launch, -1, null)});
            while (!pending.isEmpty()) {
                Object[] next = pending.remove(0);
                Started started = launch((Started) next[0], (ShadowActivity.IntentForResult) next[1]);
                collect(started, pending);
                finishDone(pending);
            }
            Activity screen = task.peek().controller.get();
            File out = new File("target/start");
            out.mkdirs();
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(out, "screen.png");
            try (OutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            StringBuilder tree = new StringBuilder();
            describe(root, "", tree);
            File views = new File(out, "views.txt");
            Files.write(views.toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("start: the screen reached is " + screen.getClass().getName());
            System.out.println("start: picture " + png.getAbsolutePath());
            System.out.println("start: view tree " + views.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Builds the started activity on top of the task; the one below pauses and stops as on a device. */
    private Started launch(Started starter, ShadowActivity.IntentForResult request) throws Exception {
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Started below = task.peek();
        if (below != null) below.controller.pause();
        Started started = new Started(Robolectric.buildActivity(type, request.intent), starter, request.requestCode, request.intent);
        task.push(started);
        started.controller.setup();
        if (below != null) below.controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("start: " + type.getName() + " started");
        return started;
    }

    /** The activities that the activity, or the app from outside any activity, started. */
    private static void collect(Started from, List<Object[]> pending) {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(from.controller.get()).getNextStartedActivityForResult()) != null) {
            pending.add(new Object[]{from, request});
        }
    }

    /**
     * Finished activities leave the task. The one below comes back to the front, and gets the
     * result first when it started the finished one for a result.
     */
    private void finishDone(List<Object[]> pending) {
        Started top;
        while ((top = task.peek()) != null && top.controller.get().isFinishing()) {
            task.pop();
            top.controller.pause().stop().destroy();
            Started below = task.peek();
            if (below == null || below.controller.get().isFinishing()) continue;
            below.controller.start();
            if (top.requestCode >= 0 && top.starter == below) {
                ShadowActivity result = shadowOf(top.controller.get());
                shadowOf(below.controller.get()).receiveResult(top.intent, result.getResultCode(), result.getResultIntent());
            }
            below.controller.resume();
            shadowOf(Looper.getMainLooper()).idle();
            collect(below, pending);
        }
    }

    /** The web view's part, which Robolectric leaves out: fetch the page it was given. */
    private static String load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
            String line = " loads " + url + ": " + connection.getResponseCode() + (title.find() ? " \"" + title.group(1) + "\"" : "");
            System.out.println("start: web view" + line);
            return line;
        } catch (Exception e) {
            return " loads " + url + ": " + e;
        }
    }

    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view.getVisibility() != View.VISIBLE) out.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) out.append(load(shadowOf((WebView) view).getLastLoadedUrl()));
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }
}
