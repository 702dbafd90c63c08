/*
 * Provides display measurements taken from the application context. A static initializer reads the
 * screen density and fills screenSize when the class is first used, so AppController's instance
 * must exist by then. getStableBottomInset reads a view's hidden stable bottom inset by
 * reflection. Both failure paths log the error and fall back to defaults instead of throwing.
 */
package com.JaltaTix;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.norvalia.AppController;
import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

public class DisplayUtils {

    /**
     * Replaced by the real density in the static initializer.
     */
    public static float density = 1;
    public static int statusBarHeight = 0;
    public static Point screenSize = new Point();

    static {
        density = AppController.getInstance().getResources().getDisplayMetrics().density;
        loadScreenSize();
    }

    /**
     * Returns 0 for a null view, below API 21, for a view with no attach info, or when the
     * reflection fails; in the last case the error is also logged.
     */
    public static int getStableBottomInset(View view) {
        int inset = 0;
        if (view != null && Build.VERSION.SDK_INT >= 21) {
            try {
                // The stable insets are hidden, so they are read from the view's attach info by reflection
                Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
                attachInfoField.setAccessible(true);
                Object attachInfo = attachInfoField.get(view);
                if (attachInfo != null) {
                    Field stableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
                    stableInsetsField.setAccessible(true);
                    inset = ((Rect) stableInsetsField.get(attachInfo)).bottom;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        return inset;
    }

    public static void loadScreenSize() {
        try {
            WindowManager manager = (WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    // Below API 13 the width and height getters are used; newer levels fill the
                    // shared point in place with getSize.
                    if (Build.VERSION.SDK_INT < 13) {
                        screenSize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(screenSize);
                    }
                }
            }
        } catch (Exception e) {
            // On failure screenSize keeps its earlier value, which is 0 by 0 if it was never
            // filled.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }


}
