package com.norvalia.callback;

import com.norvalia.beans.CircleOperator;

import java.util.ArrayList;

/** Hands a group, pattern or scheme list to the caller. */
public interface GroupListCallback {

    void onListLoaded(ArrayList<CircleOperator> list);
}
