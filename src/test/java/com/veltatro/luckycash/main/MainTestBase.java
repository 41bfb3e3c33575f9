package com.veltatro.luckycash.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.Requests;
import com.veltatro.luckycash.Singletons;
import com.veltatro.luckycash.abtest.AbTestManager;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.coin.request.CoinRewardManager;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.home.offers.RewardedAdManager;
import com.veltatro.luckycash.newbee.manager.NewbeeManager;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.task.DailyTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the server stand-in on a free port for each test and points the app at it; drops the bus
 * handlers of earlier tests' screens, which would take the same messages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainTestBase {
    protected EarnCashApplication app;
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        ((SparseArray<?>) ReflectionHelpers.getField(EarnCallBackManager.getInstance(), "groups")).clear();
        Singletons.reset(EarnCallBackManager.class, AccountManager.class, CryptoHelper.class, NetworkHelper.class,
                AppSettings.class, HomeOfferManager.class, CoinRewardManager.class, RewardedAdManager.class,
                ADController.class, NewbeeManager.class, AbTestManager.class, DailyTaskManager.class);
        Singletons.dropVideoListeners();
        app = EarnCashApplication.getInstance();
        server = new ApiServer(0);
        NetworkHelper.getInstance().setServerUrl("http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        Requests.cancelAll();
        server.stop();
    }

    /** Runs the main looper until condition holds, while the HTTP round trips go on. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Registers as the app's first start does; the start's own try went out before the test could
     * point the app at the stand-in.
     */
    protected void register() throws InterruptedException {
        AccountManager.getInstance(app).register(CryptoHelper.getInstance(app).getDeviceInfo());
        waitFor(() -> !CryptoHelper.getInstance(app).getKey().isEmpty());
    }

    /** A row of the offer list bound afresh: its title, or AD and FOOTER. */
    public static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The offer list as the adapter flattens it: section titles, offer names, AD and FOOTER. */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            TextView title = type == 4 || type == 5 ? null : bind(list, i).findViewById(type == 0 ? R.id.qd : R.id.qo);
            rows.add(type == 4 ? "AD" : type == 5 ? "FOOTER" : title.getText().toString());
        }
        return rows;
    }
}
