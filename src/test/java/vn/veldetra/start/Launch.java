package vn.veldetra.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs the launcher activity under Robolectric against the backend stand-in (README). */
public class Launch {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) System.setProperty("launch.screenshot", args[0]);
        Result r = new JUnitCore().run(LaunchRun.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "launch: OK" : "launch: FAILED");
        // Robolectric leaves non-daemon threads behind; exec:java would wait for them forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
