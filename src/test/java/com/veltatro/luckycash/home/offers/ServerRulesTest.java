/*
 * Checks the rules the server jobs build on, each in isolation: pruning and matching of saved
 * offer install records, OfferTabData parsing and its defaults, keys that decrypt only with their
 * own seal, the installed and not-installed offer filters with click-URL picking, and the
 * lock-screen request reporting its result through message codes.
 */
package com.veltatro.luckycash.home.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.veltatro.luckycash.OfferTab.model.OfferTabData;
import com.veltatro.luckycash.account.data.UserInfo;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.coin.data.AddOfferCoinBean;
import com.veltatro.luckycash.encrypt.utlis.EncryptUtils;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.home.data.OfferItemInfo;
import com.veltatro.luckycash.home.filter.OfferFilter;
import com.veltatro.luckycash.setting.data.AppSettings;

import org.json.JSONObject;
import org.junit.Test;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;

import apiserver.ApiServer;

/** The rules the server jobs rest on. */
public class ServerRulesTest extends ServerTestBase {

    @Test
    public void expiredRecordsArePrunedBeforeTheMatchAndTimeZeroIsNeverRewarded() throws Exception {
        register();
        // a and b are 46 minutes old, zero has time 0, and citybus is current with a last field of
        // 1.
        long old = System.currentTimeMillis() - 46 * 60 * 1000;
        new OfferCache(app).saveOfferRecords("[\"com.example.a/m4/" + old + "/0\",\"com.example.zero/m5/0/0\",\"com.example.b/m1/"
                + old + "/0\",\"com.example.citybus/m6/" + System.currentTimeMillis() + "/1\"]");
        HomeOfferManager manager = HomeOfferManager.getInstance(app);

        // Activating citybus pays 45 and first prunes the two old records, leaving only zero's.
        assertTrue(manager.activateOffer("com.example.citybus"));
        assertEquals(45, ((AddOfferCoinBean) await(90003).obj).getCoin());
        // The saved JSON escapes each slash as \/.
        assertEquals("[\"com.example.zero\\/m5\\/0\\/0\"]", new OfferCache(app).getOfferRecords());

        // A time-0 record still matches and is removed, so the call returns true, but it pays
        // nothing and the balance stays at 45.
        assertTrue(manager.activateOffer("com.example.zero"));
        assertEquals("[]", new OfferCache(app).getOfferRecords());
        assertEquals(45, AccountManager.getInstance(app).getBalance());
    }

    @Test
    public void offerTabDataGivesListTypesAndKeepsTaskValuesWhenMissing() throws Exception {
        OfferTabData data = new OfferTabData();
        data.parseResponse(new JSONObject("{\"next_page\":3,\"recommended_list\":[{\"key\":\"r1\",\"offer_type\":2}],"
                + "\"installed_list\":[{\"key\":\"d1\"}],\"notinstalled_list\":[{\"key\":\"m1\",\"coins\":60},\"oops\"],"
                + "\"userBuffer\":\"hi\",\"earn_more_task\":{\"recommend_count\":4,\"coin\":9}}"));
        assertEquals(3, data.getNextPage());
        // Each list sets its own offer type whatever offer_type the JSON holds: 0 for recommended
        // and 1 for installed.
        assertEquals(0, data.getRecommendedOffers().get(0).getOfferType());
        assertEquals(1, data.getInstalledOffers().get(0).getOfferType());
        assertEquals(60, data.getNotInstalledOffers().get(0).getCoins());
        // A non-object entry such as "oops" still yields an item, with a null key.
        assertNull(data.getNotInstalledOffers().get(1).getKey());
        assertEquals("hi", data.getUserBuffer());

        // Parsing an empty object resets the page, the lists and the buffer, but keeps the earlier
        // recommend_count of 4 and coin of 9.
        data.parseResponse(new JSONObject("{}"));
        assertEquals(0, data.getNextPage());
        assertTrue(data.getNotInstalledOffers().isEmpty());
        assertNull(data.getUserBuffer());
        assertEquals(4, data.getRecommendCount());
        assertEquals(9, data.getCoin());
    }

    @Test
    public void encryptedKeysOpenOnTheServerOnlyWithTheirKey() throws Exception {
        String uuid = EncryptUtils.getUuid(app);
        // Before any registration, the key is the uuid itself.
        assertEquals(uuid, EncryptUtils.getKey(app));
        // The seal joins the uuid and a number with a comma. Decrypting with 1701 instead of 1700
        // must either throw or give different text, and the test accepts both.
        String sealed = EncryptUtils.encrypt("user-key", uuid + ",1700");
        assertEquals("user-key", ApiServer.decrypt(sealed, uuid + ",1700"));
        String opened;
        try {
            opened = ApiServer.decrypt(sealed, uuid + ",1701");
        } catch (GeneralSecurityException e) {
            opened = null;
        }
        assertNotEquals("user-key", opened);
    }

    @Test
    public void filtersSplitByInstalledPackageAndClickUrlsSkipTheOwnOffer() throws Exception {
        install("com.example.a");
        ArrayList<OfferItemInfo> offers = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            OfferItemInfo offer = new OfferItemInfo();
            offer.parseJson(new JSONObject().put("app_id", "com.example." + name).put("click_url", "u" + name));
            offers.add(offer);
        }
        // Only a is installed, so filterInstalled keeps a alone and filterNotInstalled keeps b and
        // c.
        assertEquals(Arrays.asList(offers.get(0)), OfferFilter.filterInstalled(app, offers));
        assertEquals(offers.subList(1, 3), OfferFilter.filterNotInstalled(app, offers));
        // Asking for 2 while skipping index 2 gives ua and ub. Asking for 5 while skipping index 0
        // can only return ub and uc, the two others.
        assertEquals(Arrays.asList("ua", "ub"), OfferFilter.pickClickUrls(2, offers, 2));
        assertEquals(Arrays.asList("ub", "uc"), OfferFilter.pickClickUrls(5, offers, 0));
    }

    @Test
    public void lockScreenRequestGoesToTheServerAndItsResultIsReported() throws Exception {
        register();
        UserInfo wanted = AccountManager.getInstance(app).getUserInfo();
        wanted.setIs_lock_screen(1);
        // Request 100004 on channel 100000 carries the user info with lock screen set to 1. The
        // replies come as 100007, 100006, then 100005 with true.
        Message message = Message.obtain(null, 100004);
        message.obj = wanted;
        EarnCallBackManager.getInstance().sendMessage(100000, message);
        await(100007);
        await(100006);
        assertEquals(true, await(100005).obj);
        assertTrue(AppSettings.getInstance(app).isLockScreenEnabled());

        // With the server stopped, the same request reports false through 100005.
        server.stop();
        EarnCallBackManager.getInstance().sendMessage(100000, message);
        assertEquals(false, await(100005).obj);
    }
}
