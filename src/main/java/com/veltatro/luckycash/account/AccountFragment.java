/*
 * Account tab showing the signed-in user's avatar, name, login-type icon, lock status and coupon
 * count, plus setting switches and links to login, referral, nearby, rules, help and settings
 * screens. initViews binds views and seeds them from AppSettings; onInitData then registers a
 * Handler with EarnCallBackManager on two keys and fills in user data from AccountManager.
 * Messages on those keys refresh the user info, coupon count, cleaning item or lock state and show
 * or hide the host activity's dialog, and onDestroy unregisters the handler. When
 * DebugFlags.isDebug() is true, an extra panel edits the server URL, ad source, log sending and a
 * test URI, and each server change registers the account again.
 */
package com.veltatro.luckycash.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.data.UserInfo;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.account.strategy.LoginActivity;
import com.veltatro.luckycash.account.view.LockScreenDialog;
import com.veltatro.luckycash.analytics.AdReporter;
import com.veltatro.luckycash.analytics.EventTracker;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.base.activity.BaseFragment;
import com.veltatro.luckycash.base.net.NetworkHelper;
import com.veltatro.luckycash.debug.DebugFlags;
import com.veltatro.luckycash.encrypt.helper.CryptoHelper;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.navigation.PageNavigator;
import com.veltatro.luckycash.referral.ReferralActivity;
import com.veltatro.luckycash.setting.SettingActivity;
import com.veltatro.luckycash.setting.data.AppSettings;
import com.veltatro.luckycash.setting.view.SettingItemView;
import com.veltatro.luckycash.utils.DensityUtils;
import com.veltatro.luckycash.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    private ImageView avatarView;
    private TextView usernameView;
    private TextView lockStatusView;
    private TextView loginHintView;
    private TextView couponCountView;
    private SettingItemView accelerateItem;
    private SettingItemView cleaningItem;
    private SettingItemView nearbyItem;
    private SettingItemView inviteItem;
    private ImageView loginTypeIcon;

    /**
     * Created in onInitData and registered under keys 20000 and 100000; onDestroy unregisters it
     * with the same two keys.
     */
    private Handler messageHandler;
    private HomeOfferManager homeInfoManager;
    /**
     * Set by updateUserInfo or the R.id.ng click; updateLockState, the coupon message and the
     * R.id.no click read it directly, which needs updateUserInfo to have run first.
     */
    private AccountManager accountManager;

    /**
     * Avatar options shared by every load: cached in memory and on disk, decoded as RGB_565 at 2
     * bytes per pixel, drawn with corners rounded by 81 dp converted to pixels, and one drawable
     * used for both failed and empty URIs.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.hu)
            .showImageForEmptyUri(R.drawable.hu)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.ht)
            .displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(81f))).build();

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.nh);
        usernameView = (TextView) rootView.findViewById(R.id.nj);
        loginTypeIcon = (ImageView) rootView.findViewById(R.id.ni);
        lockStatusView = (TextView) rootView.findViewById(R.id.nk);
        loginHintView = (TextView) rootView.findViewById(R.id.nl);
        loginHintView.setOnClickListener(this);

        couponCountView = (TextView) rootView.findViewById(R.id.nm);

        rootView.findViewById(R.id.no).setOnClickListener(this);
        accelerateItem = (SettingItemView) rootView.findViewById(R.id.no);
        accelerateItem.setOnClickListener(this);
        // One AppSettings instance seeds the accelerate, cleaning, invite and nearby items, so
        // each starts out matching stored state.
        AppSettings appSetting = AppSettings.getInstance(getContext());
        accelerateItem.setChecked(appSetting.isLockScreenEnabled());

        cleaningItem = (SettingItemView) rootView.findViewById(R.id.nq);
        cleaningItem.setOnClickListener(this);
        cleaningItem.setChecked(appSetting.isCleaningEnabled());
        // Visibility comes from the home config and is separate from the checked state set just
        // above.
        updateCleaningItem();

        rootView.findViewById(R.id.nr).setOnClickListener(this);
        rootView.findViewById(R.id.nt).setOnClickListener(this);
        inviteItem = (SettingItemView) rootView.findViewById(R.id.nn);
        inviteItem.setOnClickListener(this);
        // Both red points start from stored flags that the click handlers clear once the item is
        // opened.
        inviteItem.setRedPointStatus(appSetting.isReferralRedPointShown());
        rootView.findViewById(R.id.ng).setOnClickListener(this);
        rootView.findViewById(R.id.ns).setOnClickListener(this);

        nearbyItem = (SettingItemView) rootView.findViewById(R.id.np);
        nearbyItem.setRedPointStatus(appSetting.isNearbyRedPointShown());
        nearbyItem.setOnClickListener(this);
        // Adds the debug controls only when DebugFlags.isDebug() is true.
        setupDebugPanel();
    }

    /**
     * Shown while the home config allows cleaning. A null config, for example before home data has
     * loaded, hides the cleaning item until 100009 brings one.
     */
    private void updateCleaningItem() {
        TaskConfig config = HomeOfferManager.getInstance(getContext()).getHomeData();

        if (config != null && config.isCleaningFunction()) {
            cleaningItem.setVisibility(View.VISIBLE);
        } else {
            cleaningItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Fills the header only for a logged-in user with stored UserInfo; otherwise the views keep
     * what they already showed.
     */
    private void updateUserInfo() {
        if (accountManager == null) {
            accountManager = AccountManager.getInstance(getContext());
        }
        if (accountManager.isLoggedIn()) {
            UserInfo userInfo = accountManager.getUserInfo();
            if (userInfo != null) {
                String avatar = userInfo.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    ImageLoader.getInstance().displayImage(avatar, avatarView, avatarOptions);
                } else {
                    // Example: an empty-string avatar with a login type other than 3 still goes to
                    // displayImage, where the empty-URI drawable of avatarOptions applies; a null
                    // avatar gets that same drawable directly; login type 3 gets the loading
                    // drawable instead.
                    if (userInfo.getLogin_type() != 3) {
                        if (avatar != null) {
                            ImageLoader.getInstance().displayImage(avatar, avatarView, avatarOptions);
                        } else
                            avatarView.setImageResource(R.drawable.hu);
                    } else {
                        avatarView.setImageResource(R.drawable.ht);
                    }
                }
                // Only login types 2 and 4 hide the login hint and set an icon; other types leave
                // both as they were.
                int loginType = userInfo.getLogin_type();
                if ( loginType == 2) {
                    loginHintView.setVisibility(View.GONE);
                    loginTypeIcon.setImageResource(R.drawable.hp);
                } else if ( loginType == 4) {
                    loginHintView.setVisibility(View.GONE);
                    loginTypeIcon.setImageResource(R.drawable.ho);
                }
                String username = userInfo.getUsername();
                // An empty name leaves usernameView in its previous state rather than hiding it.
                if (!TextUtils.isEmpty(username)) {
                    usernameView.setVisibility(View.VISIBLE);
                    usernameView.setText(username);
                }
                boolean isLocked = userInfo.getIs_lock_screen() == 1;
                updateLockState(isLocked);
                // Shown for every logged-in user with UserInfo; message 20501 updates it later.
                int couponCount = accountManager.getCouponCount();
                setCouponCount(couponCount);
            }
        }
    }

    private void setCouponCount(int couponCount) {
        couponCountView.setText(String.valueOf(couponCount));
    }

    /**
     * Needs accountManager and its UserInfo to be present. The status text is made visible for any
     * login type except -1 and 3 and never hidden here; locked formats the bb string with "10%",
     * unlocked with "0%", each with its own end drawable on the name.
     */
    private void updateLockState(boolean locked) {
        int loginType = accountManager.getUserInfo().getLogin_type();
        if (loginType != -1 && loginType != 3) {
            lockStatusView.setVisibility(View.VISIBLE);
        }
        if (locked) {
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nb, 0);
            lockStatusView.setText(getResources().getString(R.string.bb, "10%"));
        } else {
            lockStatusView.setText(getResources().getString(R.string.bb, "0%"));
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nc, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Every control here writes NetworkHelper settings directly, and the two server controls
     * follow each change with registerAgain.
     */
    private void setupDebugPanel() {
        if (DebugFlags.isDebug()) {
            rootView.findViewById(R.id.nv).setVisibility(View.VISIBLE);
            final Button adSourceButton = (Button) rootView.findViewById(R.id.nz);

            adSourceButton.setVisibility(View.VISIBLE);

            final Button serverToggleButton = (Button) rootView.findViewById(R.id.ny);

            String adSource = NetworkHelper.getInstance().getAdSource();
            if (!TextUtils.isEmpty(adSource)) {
                // Without a stored ad source the button keeps its layout text.
                adSourceButton.setText("只加载：" + adSource);
            }

            final EditText serverEdit = (EditText) rootView.findViewById(R.id.nw);

            serverEdit.setText(NetworkHelper.getInstance().getServerUrl().replace("http://", ""));

            // The label is chosen by comparing the current URL with the test server constant; any
            // other value, empty included, gets the production label.
            serverToggleButton.setText(NetworkHelper.getInstance().getServerUrl().equals("http://test-server.example/") ? "现在是测试服务器，点击切换到正式" : "现在是正式服务器，点击切换到测试");

            Button serverSave = (Button) rootView.findViewById(R.id.nx);

            serverSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = serverEdit.getText().toString();
                    // An empty URL is the production choice, the same value the toggle below
                    // stores.
                    if (url.isEmpty()) {
                        NetworkHelper.getInstance().setServerUrl("");
                        serverToggleButton.setText("现在是正式服务器，点击切换到测试");
                    } else {
                        NetworkHelper.getInstance().setServerUrl("http://" + url);
                        serverToggleButton.setText("现在是测试服务器，点击切换到正式");
                    }
                    // The account is reset and registered again after every save, empty or not.
                    registerAgain();

                }
            });

            serverToggleButton.setVisibility(View.VISIBLE);

            serverToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored URL between the test constant and empty, keeping the edit
                    // box in step with it.
                    if (!NetworkHelper.getInstance().getServerUrl().equals("http://test-server.example/")) {
                        NetworkHelper.getInstance().setServerUrl("http://test-server.example/");
                        serverToggleButton.setText("现在是测试服务器，点击切换到正式");
                        serverEdit.setText(NetworkHelper.getInstance().getServerUrl().replace("http://", ""));
                    } else {
                        NetworkHelper.getInstance().setServerUrl("");
                        serverToggleButton.setText("现在是正式服务器，点击切换到测试");
                        serverEdit.setText("");
                    }
                    registerAgain();
                }
            });

            adSourceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String[] adSources = new String[]{
                            "facebook",
                            "Admob",
                            "PingStart",
                            "baidu",
                            "全部广告商",
                            "不加载广告"
                    };
                    // Falls back to the last option when the stored source matches no entry.
                    // Example: a null or unknown source leaves checkItem at 5; a stored match on
                    // the second entry sets it to 1.
                    int checkItem = adSources.length - 1;

                    String curr = NetworkHelper.getInstance().getAdSource();

                    for (int i = 0; i < adSources.length; i++) {
                        if (adSources[i].equals(curr)) {
                            checkItem = i;
                            break;
                        }
                    }

                    new AlertDialog.Builder(getContext())
                            .setTitle("选择广告商")
                            .setSingleChoiceItems(adSources, checkItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getContext(), "只加载：" + adSources[which], Toast.LENGTH_SHORT).show();
                                    NetworkHelper.getInstance().setAdSource(adSources[which]);
                                    // The label is read back from NetworkHelper, so an empty
                                    // stored value shows the fallback label instead.
                                    String name = NetworkHelper.getInstance().getAdSource();
                                    if (!TextUtils.isEmpty(name)) {
                                        adSourceButton.setText("只加载：" + name);
                                    } else {
                                        adSourceButton.setText("全部广告商");
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
            CheckBox sendLog = (CheckBox) rootView.findViewById(R.id.nu);
            sendLog.setVisibility(View.VISIBLE);
            // The box shows the inverse of the log-disabled flag, and each change writes the
            // inverse back.
            sendLog.setChecked(!NetworkHelper.getInstance().isLogDisabled());
            sendLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NetworkHelper.getInstance().setLogDisabled(!isChecked);
                }
            });

            final View testUriContainer = rootView.findViewById(R.id.o0);
            final EditText testUriEdit = (EditText) rootView.findViewById(R.id.o1);
            String testUri = NetworkHelper.getInstance().getTestUri();
            if (!TextUtils.isEmpty(testUri)) {
                testUriEdit.setText(testUri);
            }
            View testUriSaveButton = rootView.findViewById(R.id.o2);
            testUriContainer.setVisibility(View.VISIBLE);
            testUriSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uriString = testUriEdit.getText().toString();
                    // The text is saved exactly as typed, with no validation or trimming.
                    NetworkHelper.getInstance().setTestUri(uriString);
                }
            });

        }
    }

    /**
     * Resets the account through AccountManager before registering again with device info from
     * CryptoHelper, so the registration follows the reset.
     */
    private void registerAgain() {
        AccountManager manager = AccountManager.getInstance(getContext());
        manager.resetAccount();
        manager.register(CryptoHelper.getInstance(getContext()).getDeviceInfo());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not just the first.
        AdReporter.getInstance(getContext()).reportResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ca;
    }

    @Override
    protected void onInitData() {
        // The handler is registered before the first updateUserInfo, so messages sent from then on
        // reach this fragment.
        initMessageHandler();
        homeInfoManager = HomeOfferManager.getInstance(getActivity());
        updateUserInfo();
    }

    private void initMessageHandler() {
        // The no-argument Handler binds to the Looper of the thread running onInitData, so
        // handleMessage runs on that thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages arriving after the page is destroyed are ignored, since its views and
                // activity may be gone.
                if (!isPageDestroyed()) {
                    switch (msg.what) {
                        case 20002:
                            updateUserInfo();
                            break;
                        case 20501:
                            setCouponCount(accountManager.getCouponCount());
                            break;
                        case 100006:
                            ((BaseActivity) getActivity()).hideDialog();
                            break;
                        case 100005:
                            ((BaseActivity) getActivity()).hideDialog();
                            LogUtils.debug("devlog", "SUCCESS");
                            // msg.obj must be a Boolean; another type fails the cast and null
                            // fails on unboxing.
                            boolean result = (boolean) msg.obj;
                            onAccelerateResult(result);
                            break;
                        case 100007:
                            ((BaseActivity) getActivity()).showDialog();
                            break;
                        case 100009:
                            updateCleaningItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // The same handler listens on both keys, and onDestroy removes it from both.
        EarnCallBackManager.getInstance().register(20000, messageHandler);
        EarnCallBackManager.getInstance().register(100000, messageHandler);
    }

    @Override
    public int getTitleResId() {
        return R.string.b9;
    }

    /**
     * Sets the switch to the result and passes it on to updateLockState; only the toast text
     * differs between the branches.
     */
    private void onAccelerateResult(boolean enabled) {
        accelerateItem.setChecked(enabled);
        if (enabled) {
            Toast.makeText(getContext(), R.string.cb, Toast.LENGTH_SHORT).show();
            updateLockState(enabled);
        }
        else {

            Toast.makeText(getContext(), R.string.ca, Toast.LENGTH_SHORT).show();
            updateLockState(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Settings are read fresh on each click.
        AppSettings appSetting = AppSettings.getInstance(getContext());
        switch (v.getId()) {
            case R.id.no:
                // When lock screen is off, the user is marked lock-screen on and code 100004 is
                // posted with that UserInfo under key 100000, without touching the switch here;
                // when it is already on, a LockScreenDialog opens instead.
                if (!appSetting.isLockScreenEnabled()) {
                    UserInfo userInfo = accountManager.getUserInfo();
                    if (userInfo != null) {
                        userInfo.setIs_lock_screen(1);
                        Message message = Message.obtain();
                        message.what = 100004;
                        message.obj = userInfo;
                        EarnCallBackManager.getInstance().sendMessage(100000, message);
                    }
                } else {
                    new LockScreenDialog(getContext()).show();
                }
                EventTracker.trackEvent("account", "accelerate");
                break;
            case R.id.nl:
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.nn:
                // The referral screen needs an attached account; without one, attachAccount runs
                // first and its callback opens the screen.
                if (AccountManager.getInstance(getContext()).isAccountAttached()) {
                    getContext().startActivity(new Intent(getContext(), ReferralActivity.class));
                    if (inviteItem.isRedPointShown()) {
                        inviteItem.setRedPointStatus(false);
                        appSetting.setReferralRedPointShown(false);
                    }
                } else {
                    AccountManager.getInstance(getContext()).attachAccount(new AccountManager.AccountAttachListener() {
                        @Override
                        public void onAccountAttach() {
                            // The callback starts the activity from the application context, which
                            // is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required.
                            Intent intent = new Intent(EarnCashApplication.getInstance(), ReferralActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            EarnCashApplication.getInstance().startActivity(intent);
                            if (inviteItem.isRedPointShown()) {
                                inviteItem.setRedPointStatus(false);
                                AppSettings.getInstance(getContext()).setReferralRedPointShown(false);
                            }
                        }
                    });
                }
                // Tracked on every click, before any attach callback has run.
                EventTracker.trackEvent("account", "invite", "invite");
                break;
            case R.id.np:
                // The red point is cleared in both the view and AppSettings, so it stays hidden
                // the next time initViews runs.
                if (nearbyItem.isRedPointShown()) {
                    nearbyItem.setRedPointStatus(false);
                    appSetting.setNearbyRedPointShown(false);
                }
                PageNavigator.openNearby(getContext());
                EventTracker.trackEvent("account", "nearby", "recent nearby");
                break;
            case R.id.nr:
                PageNavigator.openRules(getContext());
                break;
            case R.id.ng:
                if (accountManager == null) {
                    accountManager = AccountManager.getInstance(getContext());
                }
                UserInfo userInfo = accountManager.getUserInfo();
                if (userInfo != null) {
                    int loginType = userInfo.getLogin_type();
                    // Only login types -1 and 3 open the login screen from this item; other types
                    // do nothing.
                    if ( loginType == -1 || loginType == 3) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                }
                break;
            case R.id.ns:
                PageNavigator.openHelp(getContext());
                break;
            case R.id.nq:
                // The new value is derived from the stored setting, not the view, and written to
                // both so they stay equal.
                boolean checked = !appSetting.isCleaningEnabled();
                cleaningItem.setChecked(checked);
                appSetting.setCleaningEnabled(checked);
                break;
            case R.id.nt:
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            EarnCallBackManager.getInstance().unregister(20000, messageHandler);
            EarnCallBackManager.getInstance().unregister(100000, messageHandler);
            // Dropping pending messages keeps an already queued update from running after the
            // fragment is gone.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
}
