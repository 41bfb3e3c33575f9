/*
 * Keeps offers grouped into typed sections and shows them in a vertical RecyclerView through an
 * OfferTabAdapter that the constructor creates and attaches. Each section is an OfferSection
 * header used as a key in an insertion-ordered map from header to item list, with a second index
 * from the int type to that header. refreshList flattens the map into a list of headers, each
 * followed by its items when expanded, and hands that list to the adapter. The controller passes
 * itself to the adapter as its OfferSectionListener, and a scroll listener calls the
 * LoadMoreListener as the user nears the end of the list.
 */
package com.veltatro.luckycash.OfferTab.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OfferListController implements OfferSectionListener {

    private OfferTabAdapter adapter;

    /**
     * Rows exactly as the adapter shows them, rebuilt by rebuildFlatList; the same list instance
     * is handed to the adapter on every refresh.
     */
    private ArrayList<Object> flatItems;
    /**
     * Insertion-ordered, so sections appear in the order addSection put them; each value is the
     * list the caller passed in, not a copy.
     */
    private LinkedHashMap<OfferSection, List> sectionItems;
    /**
     * Finds a section header by its int type; that header object is the key into sectionItems.
     */
    private SparseArray<OfferSection> sectionKeys;
    private LoadMoreListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public OfferListController(Context context, RecyclerView recycler) {
        sectionItems = new LinkedHashMap<>();
        flatItems = new ArrayList<>();
        sectionKeys = new SparseArray<>();
        recyclerView = recycler;
        adapter = new OfferTabAdapter(context, this);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Ask for more items when scrolling down within 5 items of the end
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and the last visible at position 14, 14 + 1 + 5 = 20
                // meets the count and a load is requested; at position 13 the sum is 19 and
                // nothing happens.
                if (lastVisibleItem + 1 + 5 >= layoutManager.getItemCount()) {
                    // The check runs on each downward scroll event, so onLoadMore can be called
                    // many times while the end stays in range; upward scrolls never trigger it.
                    if (dy > 0) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    /**
     * addSection, appendToSection, removeSection and clearAll change only the model, so their
     * changes appear after the next call here.
     */
    public void refreshList() {
        rebuildFlatList();
        adapter.setItems(flatItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers a new header under type and stores the caller's list as its body; the view is not
     * refreshed.
     */
    public void addSection(int type, List section) {
        OfferSection offerSection = new OfferSection(type);
        sectionKeys.put(type, offerSection);
        sectionItems.put(offerSection, section);
    }

    public void clearAll() {
        sectionItems.clear();
        flatItems.clear();
        sectionKeys.clear();
    }

    /**
     * After release the three collections are null; insertItem and removeItem check sectionKeys
     * first and then do nothing.
     */
    public void release() {
        clearAll();
        sectionItems = null;
        flatItems = null;
        sectionKeys = null;
    }

    /**
     * Skips duplicates and positions outside 0..size; a position equal to size appends. Example: a
     * section of 3 items accepts positions 0 to 3, so 3 adds at the end and 4 is ignored.
     */
    public void insertItem(int dataType, int position, Object item) {
        if (sectionKeys != null) {
            List items = sectionItems.get(sectionKeys.get(dataType));
            // With no section yet, a new one holding just this item is created, position is
            // ignored and no refresh is done on this path.
            if (items == null) {
                items = new ArrayList();
                items.add(item);
                addSection(dataType, items);
            } else if (!items.contains(item) && position >= 0 && items.size() >= position) {
                items.add(position,item);
                refreshList();
            }
        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Adds to the end of an existing section, or makes offerItemInfos itself the body of a new
     * one; neither path refreshes the view.
     */
    public void appendToSection(int offerType, List offerItemInfos) {
        List items = sectionItems.get(sectionKeys.get(offerType));
        if (items == null) {
            addSection(offerType, offerItemInfos);
        } else {
            items.addAll(offerItemInfos);
        }
    }

    /**
     * List.remove drops only the first element equal to item; an absent item or section leaves the
     * list and view untouched.
     */
    public void removeItem(int offerType, Object item) {
        if (sectionKeys != null) {
            List items = sectionItems.get(sectionKeys.get(offerType));
            if (items != null && items.contains(item)) {
                sectionItems.get(sectionKeys.get(offerType)).remove(item);
                refreshList();
            }
        }
    }

    /**
     * Returns the live section list, so edits to it show after the next refreshList; null when the
     * type has no section.
     */
    public List getSectionItems(int type) {
        return sectionItems.get(sectionKeys.get(type));
    }

    /**
     * Removes the header and its items from both indexes without refreshing.
     */
    public void removeSection(int type) {
        sectionItems.remove(sectionKeys.get(type));
        sectionKeys.remove(type);
    }

    /**
     * Example: section A expanded with 2 items and section B collapsed with 5 give A, a1, a2, B;
     * every header is shown, items only under expanded headers.
     */
    private void rebuildFlatList() {
        flatItems.clear();
        for (Map.Entry<OfferSection, List> entry : sectionItems.entrySet()) {
            OfferSection key = entry.getKey();
            flatItems.add(key);
            if (key.expanded) {
                flatItems.addAll(entry.getValue());
            }
        }
    }

    @Override
    public void setSectionExpanded(OfferSection offerSection, boolean expanded) {
        // RecyclerView throws if its adapter is notified during a layout pass, so a toggle
        // arriving then is dropped, not deferred, and the section keeps its old state.
        if (!recyclerView.isComputingLayout()) {
            offerSection.expanded = expanded;
            refreshList();
        }
    }

    public void setHeaderText(String headerText) {
        if (adapter != null) {
            adapter.setHeaderText(headerText);
        }
    }

    public void setTaskTotal(int taskTotal) {
        if (adapter != null) {
            adapter.setTaskTotal(taskTotal);
        }
    }

    public void setTaskDone(int taskDone) {
        if (adapter != null) {
            adapter.setTaskDone(taskDone);
        }
    }

    public void setFooterView(View footerView) {
        if (adapter != null) {
            adapter.setFooterView(footerView);
        }
    }
}
