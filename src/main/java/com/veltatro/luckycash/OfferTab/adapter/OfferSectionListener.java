package com.veltatro.luckycash.OfferTab.adapter;

/**
 * Hears a section header being opened or closed.
 */
public interface OfferSectionListener {

    void setSectionExpanded(OfferSection offerSection, boolean expanded);
}
