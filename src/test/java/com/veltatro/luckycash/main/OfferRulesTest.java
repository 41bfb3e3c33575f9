/*
 * Checks the offer tab's building blocks without a running screen. OfferListController and
 * OfferTabAdapter are fed OfferItemInfo objects built by offer, and the results are read back with
 * rows, bind and the shadow background resource ids. In the first test, sections keep the order in
 * which they were added and bad inserts are ignored. The second and third check view types,
 * background drawables and reused holders. The last test runs a real MainActivity against the
 * server and counts page replies on bus group 150000 to show that load-more sends one request and
 * none after the last page.
 */
package com.veltatro.luckycash.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.OfferTab.OfferTabFragment;
import com.veltatro.luckycash.OfferTab.adapter.OfferListController;
import com.veltatro.luckycash.OfferTab.adapter.OfferSection;
import com.veltatro.luckycash.OfferTab.adapter.OfferTabAdapter;
import com.veltatro.luckycash.ad.view.NativeADViewForOffer;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.data.OfferItemInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The rules the offer tab rests on: section flattening, view types and backgrounds, reused rows, load-more guard. */
public class OfferRulesTest extends MainTestBase {

    /**
     * offer_type sets the offer's section: 0 Recommended, 1 In progress, 2 More offers, as the row
     * titles in the first test show.
     */
    private static OfferItemInfo offer(String name, int type, String banner) throws Exception {
        OfferItemInfo info = new OfferItemInfo();
        info.parseJson(new JSONObject().put("app_name", name).put("offer_type", type).put("banner_url", banner));
        return info;
    }

    private static int background(View row) {
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    @Test
    public void sectionsFlattenInOrderGuardInsertsAndCollapseToTheirHeader() throws Exception {
        RecyclerView list = new RecyclerView(app);
        OfferListController controller = new OfferListController(app, list);
        OfferItemInfo m1 = offer("M1", 2, null);
        // Section 2 is added before section 0, and the rows keep that order.
        controller.addSection(2, new ArrayList<>(asList(m1)));
        controller.addSection(0, new ArrayList<>(asList(offer("R1", 0, null), offer("R2", 0, null))));
        // m1 is already present, and positions 5 and -1 fall outside the one-row section, so none
        // of these three inserts shows in the rows.
        controller.insertItem(2, 0, m1);
        controller.insertItem(2, 5, offer("M9", 2, null));
        controller.insertItem(2, -1, offer("M8", 2, null));
        // Inserting into section 1, which was never added, creates an In progress section at the
        // end, holding only D1.
        controller.insertItem(1, 3, offer("D1", 1, null));
        controller.refreshList();
        assertEquals(asList("More offers", "M1", "Recommended", "R1", "R2", "In progress", "D1"), rows(list));

        // Row 2 is the Recommended header; the click hides R1 and R2, and the append and removal
        // made while it is closed leave only M2 under More offers.
        bind(list, 2).performClick();
        controller.appendToSection(2, asList(offer("M2", 2, null)));
        controller.removeItem(2, m1);
        assertEquals(asList("More offers", "M2", "Recommended", "In progress", "D1"), rows(list));
        bind(list, 2).performClick();
        // The second click opens the section again, with R1 at row 3.
        assertEquals("R1", rows(list).get(3));
    }

    @Test
    public void viewTypesAndBackgroundsFollowTheNeighbouringRows() throws Exception {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        List<String> toggles = new ArrayList<>();
        // Records each toggle as section type=open.
        OfferTabAdapter adapter = new OfferTabAdapter(app, (section, open) -> toggles.add(section.getType() + "=" + open));
        list.setAdapter(adapter);
        OfferSection closed = new OfferSection(1);
        closed.expanded = false;
        NativeADViewForOffer ad = new NativeADViewForOffer(app, null);
        adapter.setItems(new ArrayList<>(asList(new OfferSection(0), offer("B", 0, "http://localhost/b.png"),
                offer("P", 0, null), closed, new OfferSection(2), offer("I", 1, null), ad, offer("M1", 2, null),
                offer("M2", 2, null))));
        adapter.setFooterView(new View(app));
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // Headers give 0, a bannered offer 1, an in-progress offer 2, a plain offer 3, the ad 4
        // and the footer 5.
        assertEquals(asList(0, 1, 3, 0, 0, 2, 4, 3, 3, 5), types);

        int[] expected = {R.drawable.mn, R.drawable.mm, R.drawable.ml, R.drawable.e4, R.drawable.mn, R.drawable.ml, 0,
                R.drawable.mn, R.drawable.ml};
        for (int i = 0; i < expected.length; i++) {
            if (i != 6) {
                assertEquals("row " + i, expected[i], background(bind(list, i)));
            }
        }
        // Binding a header holder again for another position must not fire the toggle listener.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 0);
        adapter.bindViewHolder(reused, 3);
        assertEquals(0, toggles.size());
        View header = bind(list, 0);
        // Clicking header 0 gives it the same drawable as the closed header at row 3.
        header.performClick();
        assertEquals(R.drawable.e4, background(header));
        bind(list, 4).performClick();
        // After both clicks, the only recorded toggle is section 0 closing.
        assertEquals(asList("0=false"), toggles);

        adapter.setItems(new ArrayList<>(asList(new OfferSection(2), ad, offer("M3", 2, null))));
        // Only M3 counts as an offer item; the header and the ad view do not.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(adapter, "offerItems").size());
        // M3, alone after the AD row, gets the same drawable as a closed header.
        assertEquals(R.drawable.e4, background(bind(list, 2)));
    }

    @Test
    public void aReusedProgressRowShowsItsOwnStatusAndButton() throws Exception {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        OfferTabAdapter adapter = new OfferTabAdapter(app, null);
        OfferItemInfo done = offer("Done", 1, null), open = offer("Open", 1, null);
        // Done has finished all 7 of its 7 days; Open has 30 coins and this app's package as
        // app_id.
        done.parseJson(new JSONObject().put("finish_days", 7).put("total_days", 7));
        open.parseJson(new JSONObject().put("total_days", 7).put("coins", 30).put("app_id", app.getPackageName()));
        adapter.setItems(new ArrayList<>(asList(done, open)));
        // One holder is bound to Done, Open and Done again, as a recycled row would be.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 2);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.wv).getVisibility());
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.ql).performClick();
        // After rebinding Done, its ql click starts no activity, so nothing from Open stays on the
        // reused row.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadMoreAsksOnceWhileLoadingAndNeverPastTheLastPage() throws Exception {
        register();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.l);
        waitFor(() -> rows(list).contains("AD"));
        List<Message> pages = new ArrayList<>();
        EarnCallBackManager.getInstance().register(150000, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                pages.add(Message.obtain(msg));
            }
        });
        OfferTabFragment tab = (OfferTabFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OfferTabFragment).findFirst().get();
        // Two calls before the reply arrives must send one request.
        tab.onLoadMore();
        tab.onLoadMore();
        waitFor(() -> !pages.isEmpty());
        // Sent after the last page has loaded; the 300 ms sleep and idle give any reply time to
        // arrive before counting.
        tab.onLoadMore();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.size());
        assertEquals(asList("More offers", "Bubble Pop", "Farm Town", "AD", "Quick Notepad", "Weatherly", "Sudoku Pro",
                "City Bus", "FOOTER"), rows(list).subList(8, 17));
    }
}
