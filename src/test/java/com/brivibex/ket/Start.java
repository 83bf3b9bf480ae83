package com.brivibex.ket;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from its launcher under Robolectric against the broker
 * server replacement, lets the first screen settle, prints its texts and writes target/start.png.
 * Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppRun app = AppRun.launch();
        System.out.println("== " + app.top().getClass().getName());
        for (String text : app.texts()) {
            System.out.println(text);
        }
        File png = new File("target/start.png");
        app.screenshot(png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
