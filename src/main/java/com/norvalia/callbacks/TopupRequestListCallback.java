package com.norvalia.callbacks;

import com.norvalia.beans.MenuCategory;

import java.util.ArrayList;

/** Hands the grouped top-up requests to the caller. */
public interface TopupRequestListCallback {

    void onSuccess(ArrayList<MenuCategory> groups);
}
