package com.veltatro.luckycash.OfferTab.adapter;

/**
 * A section header of the offer list: 0 recommended, 1 in progress, 2 more offers. Its items show
 * while it is expanded.
 */
public class OfferSection {

    private final int type;

    public boolean expanded = true;

    public OfferSection(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
