/*
 * Builds the app's launcher activity under Robolectric on a 411 by 731 dp xxhdpi screen, waits for
 * its first backend loads, then prints the texts it shows and writes a PNG screenshot of its
 * window. The launcher class is not named in the code: it comes from resolving a MAIN/LAUNCHER
 * intent against the app's own package, so the manifest decides what starts. The screenshot path
 * comes from the launch.screenshot property, which Launch.main sets from its first argument. dump
 * walks the window's views and prints only the ones on screen.
 */
package vn.veldetra.start;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.veldetra.Session;
import vn.veldetra.stub.Backend;

/** Not a test (surefire's default includes don't match the name): run by Launch.main(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LaunchRun {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // The Backend is started before the activity is set up, because setup runs the activity's
        // create and resume steps, which may already send requests.
        Backend backend = Backend.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Flags 0 means no extra filtering. Only the first match is used, so if the manifest has
        // several launcher activities, the first one returned is run.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertFalse("no launcher activity in the manifest", found.isEmpty());
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        // This unchecked cast is why the method suppresses the warning. Class.forName throws if
        // the manifest names a class that is not on the test classpath.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup() drives the activity through create, start, resume and visible, so its window is
        // attached and laid out before the decor view is measured below.
        Activity a = Robolectric.buildActivity(cls, main).setup().get();
        // let the province and unit lists arrive from the backend stand-in
        Session.settle(backend);

        View root = a.getWindow().getDecorView();
        System.out.println("visible texts:");
        dump(root, "  ");

        // The default is target/launch.png, relative to the working directory. getAbsoluteFile
        // makes getParentFile non-null even for a bare name such as "shot.png".
        File out = new File(System.getProperty("launch.screenshot", "target/launch.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        // The bitmap takes the laid-out decor view's size, at most 1233 by 2193 pixels (411 and
        // 731 dp at 3x). createBitmap throws if either size is zero, as for a view never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Prints in pre-order with the same indent at every depth, because indent is passed down
     * unchanged, so the output is one flat list. isShown is false when the view or any ancestor is
     * not visible, so hidden subtrees are skipped whole.
     */
    private static void dump(View v, String indent) {
        if (!v.isShown()) return;
        // getResourceEntryName gives the short id name, for example "#text1". A view without an id
        // gets an empty suffix.
        String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        // A spinner with a selection prints it with its item count and returns without visiting
        // its children, so its selected-item view is not printed a second time. A spinner whose
        // selection is null falls through and is walked like any ViewGroup.
        if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            System.out.println(indent + "Spinner" + id + ": " + ((Spinner) v).getSelectedItem()
                    + " (" + ((Spinner) v).getCount() + " choices)");
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An EditText with empty text prints its hint instead, marked "(hint) ". Any other
            // TextView with empty text prints nothing.
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
                text = "(hint) " + t.getHint();
            }
            if (!text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + id + ": " + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }
}
