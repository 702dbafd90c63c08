/*
 * Native graphics mode makes drawing the decor view into a bitmap give real pixels. The tab tagged
 * tab2 must point at the Enquiry activity, while tab1's intent is used to build the login screen
 * by hand.
 */
package com.JaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the backend stand-in runs, the launcher opens pointed at it, its texts are
 * printed and the login screen is saved as target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        // The base URL is printed so a run shows which server the app talks to.
        System.out.println("Backend stand-in: " + server.baseUrl());
        LoginEnquiryTab launcher = Robolectric.buildActivity(LoginEnquiryTab.class).setup().get();
        TabHost host = launcher.findViewById(android.R.id.tabhost);
        // Tab contents are read from each tab spec's intent through the shadows of the TabHost and
        // of its specs.
        assertEquals(Enquiry.class.getName(),
                shadowOf(shadowOf(host).getSpecByTag("tab2")).getContentAsIntent().getComponent().getClassName());
        // Robolectric does not launch tab contents: open the first tab's activity from its intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(shadowOf(host).getSpecByTag("tab1")).getContentAsIntent()).setup().get();
        // Labels come from the tab specs, not from the activities, so the text checks the
        // indicator labels and the login screen together.
        String text = "Tabs: " + shadowOf(shadowOf(host).getSpecByTag("tab1")).getIndicatorLabel() + " | "
                + shadowOf(shadowOf(host).getSpecByTag("tab2")).getIndicatorLabel() + "\n" + screenText(login);
        System.out.print(text);
        assertTrue(text, text.startsWith("Tabs: Login | Enquiry\n") && text.contains("Forgot password?"));

        View screen = login.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
        // laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        // The PNG is written at quality 100. The try block closes the stream even if compress
        // fails, and the target directory must exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
