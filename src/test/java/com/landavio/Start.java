package com.landavio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start (not a test): mvn -q test -Dtest=Start [-Dscript=FILE]. Prints each screen, dialog,
 * toast, other app's intent and page script; FILE's lines drive it (see AppDriver).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.start(System.out);
        String script = System.getProperty("script");
        if (script != null) {
            for (String line : Files.readAllLines(Paths.get(script))) {
                app.run(line);
            }
        }
    }
}
