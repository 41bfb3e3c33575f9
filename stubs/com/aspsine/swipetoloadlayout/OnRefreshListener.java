/*
 * Stand-in for the SwipeToLoadLayout library, which no registry serves. Only the members the app
 * calls.
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {

    void onRefresh();
}
