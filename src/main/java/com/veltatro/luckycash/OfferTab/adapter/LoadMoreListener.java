package com.veltatro.luckycash.OfferTab.adapter;

/**
 * Asked for the next page when the list is scrolled near its end.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
