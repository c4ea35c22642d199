package com.valmefen.fituin;

import com.valmefen.fituin.server.SharedStubServer;
import com.valmefen.fituin.util.Prefs;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app: FituinActivity under Robolectric, the renderer driven for a number of frames
 * (system property "frames", default 240, 16 ms each), with the stand-in server, then a report of
 * what is on screen. -DskipIntro=true turns the "skip intro" setting on first.
 * Run with: mvn test -Dtest=Start -Dframes=300
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("frames", args[0]);
        }
        SharedStubServer.ensure();
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        if (Boolean.getBoolean("skipIntro")) {
            Prefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("settings_skip_intro", true);
        }
        AppDriver app = new AppDriver();
        app.frames(Integer.getInteger("frames", 240));
        System.out.println(app.report());
    }
}
