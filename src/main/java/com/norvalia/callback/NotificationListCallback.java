package com.norvalia.callback;

import java.util.ArrayList;

/** Hands the notification texts to the caller. */
public interface NotificationListCallback {

    void onResponse(ArrayList<String> texts);
}
