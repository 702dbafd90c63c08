package com.ecommerce.modulelib;

import android.app.Activity;
import android.content.Intent;

/**
 * Class file to navigate the package
 */
public class EcommNavigator {

    /**
     * Function to open tab layout
     */
    public static void openHomePage(Activity activity) {
        Intent intent = new Intent(activity, EcommHomePage.class);
        activity.startActivity(intent);
    }

    /**
     * Function to open report page
     */
    public static void openReportInput(Activity activity){
        Intent intent = new Intent(activity, EcommReportInput.class);
        activity.startActivity(intent);
    }
}
