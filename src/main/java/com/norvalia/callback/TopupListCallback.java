package com.norvalia.callback;

import com.norvalia.beans.OrderInfo;

import java.util.ArrayList;

/** Hands the member transaction rows of TopupListRequest to the caller. */
public interface TopupListCallback {

    void onTopupListLoaded(ArrayList<OrderInfo> list);
}
