/*
 * Builds the header of the offer list. It holds a daily-task summary, a tap-add view, three image
 * banners animated from URL lists, an invite bonus line, a native ad, an HTML WebView with a
 * script bridge, and a newbie-privilege section. onFinishInflate binds the children and listeners.
 * Each setData call refreshes all of them from a TaskConfig, but banners reload only when their
 * URL lists change. onVisibilityChanged starts or stops the banner animations as the view is shown
 * or hidden. destroy releases the tap-add view, the ad, the WebView, the bridge and the
 * animations, so the expected order of calls is inflation, then setData or loadAd, then destroy.
 */
package com.veltatro.luckycash.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.view.NativeADViewForOffer;
import com.veltatro.luckycash.navigation.PageNavigator;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.global.EarnCashApplication;
import com.veltatro.luckycash.analytics.EventTracker;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.utils.ActivityLauncher;
import com.veltatro.luckycash.utils.ArrayUtils;
import com.veltatro.luckycash.utils.DeviceInfoUtils;
import com.veltatro.luckycash.luckycard.LuckyCardActivity;
import com.veltatro.luckycash.mora.MoraActivity;
import com.veltatro.luckycash.referral.ReferralActivity;
import com.veltatro.luckycash.webview.appinterface.WebAppInterface;
import com.veltatro.luckycash.webview.appinterface.WebViewInterfaceUtils;

public class OfferHeaderView extends LinearLayout implements View.OnClickListener
{
	private TextView summaryText;
	private TapAddView tapAddView;
	private ImageView leftBanner,middleBanner,rightBanner;
	private TextView bonusText;
	private View divider;
	/**
	 * Each animation is created in setBanner, set as its banner's background and started only once
	 * its frames have loaded, then released in destroy.
	 */
	private BannerAnimationDrawable leftBannerAnim,middleBannerAnim,rightBannerAnim;
	private NativeADViewForOffer adView;
	private WebView webView;
	private WebAppInterface webAppInterface;
	private ViewGroup newbieContainer;
	private View newbieDivider;
	/**
	 * These hold the URL arrays last applied to each banner. setBanner compares new config arrays
	 * against them so that an unchanged list is not downloaded again.
	 */
	private String[] leftBannerUrls;
	private String[] middleBannerUrls;
	private String[] rightBannerUrls;

	public OfferHeaderView(Context context)
	{
		super(context);
	}

	public OfferHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		summaryText = (TextView) findViewById(R.id.ps);
		summaryText.setOnClickListener(this);

		tapAddView = (TapAddView) findViewById(R.id.pu);
		tapAddView.setPlacement(6);

		divider = findViewById(R.id.pt);

		leftBanner = (ImageView) findViewById(R.id.pq);
		leftBanner.setOnClickListener(this);
		middleBanner = (ImageView) findViewById(R.id.px);
		middleBanner.setOnClickListener(this);
		rightBanner = (ImageView) findViewById(R.id.pw);
		rightBanner.setOnClickListener(this);
		View inviteView = findViewById(R.id.pr);
		inviteView.setOnClickListener(this);

		bonusText = (TextView) inviteView.findViewById(R.id.q1);

		adView = (NativeADViewForOffer) findViewById(R.id.py);
		// The ad view's visibility follows the load result: it is shown when loading finishes and
		// removed from the layout when loading fails.
		adView.setADListener(new ADController.ADListenerAdapter()
		{
			@Override
			public void onADLoadFinish(AdHolder adHolder)
			{
				adView.setVisibility(VISIBLE);
			}

			@Override
			public void onADLoadFailed(String message)
			{
				adView.setVisibility(GONE);
			}
		});

		webView = (WebView) findViewById(R.id.pv);
		webAppInterface = new WebAppInterface(getContext(), webView);
		// Page scripts reach webAppInterface through the global name "Platform". The interface is
		// destroyed and cleared in destroy.
		webView.addJavascriptInterface(webAppInterface, "Platform");
		WebViewInterfaceUtils.setFullFunctionForWebView(getContext(), webView);

		newbieContainer = (ViewGroup) findViewById(R.id.pp);
		newbieContainer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PageNavigator.openNewbiePrivilege(getContext().getApplicationContext());
				EventTracker.trackEvent("home", "newbie privilege", "newbie privilege");
			}
		});
		newbieDivider = newbieContainer.findViewById(R.id.qv);
	}

	public void setData(TaskConfig config)
	{
		int dailyCoin = config.getDailyTaskCoin();
		String str = getResources().getString(R.string.e0, dailyCoin);
		int coinIndx = str.indexOf(String.valueOf(dailyCoin));
		// The number must appear and fit wholly inside the string before it is coloured. For
		// example, if dailyCoin is 20 and the text is "Check in for 20", the index is 13, 13 <= 15
		// - 2 holds, and characters 13 to 15 get the colour.
		if (coinIndx < 0 || coinIndx > str.length() - String.valueOf(dailyCoin).length())
		{
			summaryText.setText(str);
		} else
		{
			SpannableString text = new SpannableString(str);

			text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ad)), coinIndx, String.valueOf(dailyCoin).length() + coinIndx,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			summaryText.setText(text);
		}

		// The tap-add view is refreshed on every setData call, whatever its enabled flag is.
		tapAddView.refresh();

		if (config.isLuckyCardEnabled())
		{
			middleBanner.setVisibility(VISIBLE);
		} else
		{
			middleBanner.setVisibility(GONE);
		}

		if (config.isMoraEnabled())
		{
			rightBanner.setVisibility(VISIBLE);
		} else
		{
			rightBanner.setVisibility(GONE);
		}

		if (!TextUtils.isEmpty(config.getInviteBonusFormat()))
		{
			// A null amount becomes "". Its index is then 0, and the two spans cover an empty
			// range.
			String amount = config.getInviteBonusAmount() != null ? config.getInviteBonusAmount() : "";
			String text = String.format(config.getInviteBonusFormat(), amount);
			int amountIndex = text.indexOf(amount);
			if (amountIndex >= 0 && amountIndex <= text.length() - amount.length())
			{
				SpannableString spannableText = new SpannableString(text);
				// With the dip flag set to true, the size is 16 density-independent pixels rather
				// than raw pixels.
				spannableText.setSpan(new AbsoluteSizeSpan(16, true), amountIndex, amount.length() + amountIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cj)), amountIndex, amount.length() + amountIndex, Spannable
						.SPAN_INCLUSIVE_EXCLUSIVE);
				bonusText.setText(spannableText);
				bonusText.setVisibility(VISIBLE);
			} else
			{
				bonusText.setText(text);
				bonusText.setVisibility(VISIBLE);
			}
		} else
		{
			bonusText.setVisibility(GONE);
		}
		// setData only ever hides the tap-add view and its divider. It never makes them visible
		// again, even if a later config enables the feature.
		if (!config.isTapAddEnabled())
		{
			tapAddView.setVisibility(GONE);
			divider.setVisibility(GONE);
		}
		// webView becomes null after destroyWebView, so HTML is skipped after that point.
		if (webView != null)
		{
			String headerHtml = config.getHeaderHtml();
			if (headerHtml == null || TextUtils.isEmpty(headerHtml))
			{
				webView.setVisibility(GONE);
			} else
			{
				webView.loadDataWithBaseURL("", headerHtml, "text/html", "utf-8", null);
				webView.setVisibility(VISIBLE);
			}
		}

		if (newbieContainer != null)
		{
			// A negative expiry hides the whole section, while zero or more shows it.
			if (config.getNewbieExpireIn() < 0)
			{
				newbieContainer.setVisibility(GONE);
			} else
			{
				((TextView) newbieContainer.findViewById(R.id.qx)).setText(config.getNewbieTitle());
				TextView expireIn = (TextView) newbieContainer.findViewById(R.id.qy);
				int newbieExpiredIn = config.getNewbieExpireIn();
				// For example, the format "%d days left" with 3 gives "3 days left". The index is
				// 0, so the "3" is enlarged to 27 dip. If the number is not found, expireIn keeps
				// whatever text it had before.
				String newbieExpiredInStr = String.format(config.getNewbieExpireFormat(), newbieExpiredIn);
				int indx = newbieExpiredInStr.indexOf(String.valueOf(newbieExpiredIn));
				if (indx >= 0 && indx <= newbieExpiredInStr.length() - String.valueOf(newbieExpiredIn).length())
				{
					SpannableString text = new SpannableString(newbieExpiredInStr);
					text.setSpan(new AbsoluteSizeSpan(27, true), indx, String.valueOf(newbieExpiredIn).length() + indx, Spannable
							.SPAN_INCLUSIVE_EXCLUSIVE);
					expireIn.setText(text);
				}
				TextView ratio = (TextView) newbieContainer.findViewById(R.id.qw);
				String ratioStr = config.getNewbieRatio();
				if (ratioStr != null && !TextUtils.isEmpty(ratioStr))
				{
					// Only the trailing percent sign is shrunk to 11 dip. For "30%", the span
					// covers characters 2 to 3.
					if (ratioStr.endsWith("%"))
					{
						SpannableString spannableString = new SpannableString(ratioStr);
						spannableString.setSpan(new AbsoluteSizeSpan(11, true), ratioStr.length() - 1, ratioStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						ratio.setText(spannableString);
					} else
					{
						ratio.setText(ratioStr);
					}
					ratio.setVisibility(VISIBLE);
				} else
				{
					ratio.setVisibility(GONE);
				}
				newbieContainer.setVisibility(VISIBLE);
			}
		}
		if (config.shouldReportNewbieOffset())
		{
			sendScrollPosition();
		}
		// Banners are handled last, after the flags that control the middle and right banners'
		// visibility have been applied above.
		setBanner(config);
	}

	// Reports the on-screen offset of the newbie section (below the status bar) once laid out
	private void sendScrollPosition()
	{
		// The listener removes itself on its first callback, so each call reports a position once,
		// after the next layout. The offset is the divider's screen y minus the status bar height;
		// for example, a divider at 600 with a 72-pixel status bar gives 528. It is sent through
		// the callback manager on the main handler.
		newbieContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int[] positions = new int[2];
				newbieDivider.getLocationOnScreen(positions);
				final float offset = positions[1] - DeviceInfoUtils.getStatusBarHeight(getContext());
				newbieContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				EarnCashApplication.getInstance().getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						Message message = Message.obtain();
						message.arg1 = (int) offset;
						message.what = 100022;
						EarnCallBackManager.getInstance().sendMessage(100000, message);
					}
				});
			}
		});
	}

	/**
	 * A banner reloads only when its new array is non-null, non-empty and different from the
	 * stored one. The middle and right banners also need their feature flag, so a disabled banner
	 * keeps its old animation. The stored array is updated before loading starts, so a repeat call
	 * with the same list does not start a second load.
	 */
	private void setBanner(TaskConfig config)
	{
		if (config.getLeftBannerUrls() != null && !ArrayUtils.arrayEquals(config.getLeftBannerUrls(), leftBannerUrls) && config.getLeftBannerUrls().length > 0)
		{
			leftBannerUrls = config.getLeftBannerUrls();
			
			leftBannerAnim = new BannerAnimationDrawable();
			leftBannerAnim.load(leftBannerUrls, new BannerAnimationDrawable.OnLoadedListener()
			{
				@Override
				public void onLoaded()
				{
					// setBackgroundDrawable is the older form of setBackground, and it is applied
					// only after all frames have loaded.
					leftBanner.setBackgroundDrawable(leftBannerAnim);
					leftBannerAnim.start();
				}
			});
		}
		
		if (config.getMiddleBannerUrls() != null && !ArrayUtils.arrayEquals(config.getMiddleBannerUrls(), middleBannerUrls) && config.getMiddleBannerUrls().length > 0 && config.isLuckyCardEnabled())
		{
			middleBannerUrls = config.getMiddleBannerUrls();
			
			middleBannerAnim = new BannerAnimationDrawable();
			middleBannerAnim.load(middleBannerUrls, new BannerAnimationDrawable.OnLoadedListener()
			{
				@Override
				public void onLoaded()
				{
					middleBanner.setBackgroundDrawable(middleBannerAnim);
					middleBannerAnim.start();
				}
			});
		}
		
		if (config.getRightBannerUrls() != null && !ArrayUtils.arrayEquals(config.getRightBannerUrls(), rightBannerUrls) && config.getRightBannerUrls().length > 0 && config.isMoraEnabled())
		{
			rightBannerUrls = config.getRightBannerUrls();
			
			rightBannerAnim = new BannerAnimationDrawable();
			rightBannerAnim.load(rightBannerUrls, new BannerAnimationDrawable.OnLoadedListener()
			{
				@Override
				public void onLoaded()
				{
					rightBanner.setBackgroundDrawable(rightBannerAnim);
					rightBannerAnim.start();
				}
			});
		}
	}

	public void refreshTapAdd()
	{
		tapAddView.refresh();
	}

	/**
	 * The animations are released but their fields keep their references. Because webView and
	 * webAppInterface are null-checked and set to null, repeat calls skip them.
	 */
	public void destroy()
	{
		tapAddView.destroy();
		if (adView != null)
		{
			adView.destroy();
		}
		destroyWebView();
		if (webAppInterface != null)
		{
			webAppInterface.destory();
			webAppInterface = null;
		}
		
		if (rightBannerAnim != null) {
			rightBannerAnim.release();
		}
		
		if (middleBannerAnim != null) {
			middleBannerAnim.release();
		}
		
		if (leftBannerAnim != null) {
			leftBannerAnim.release();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.pq:
				PageNavigator.openTurntable(getContext());
				EventTracker.trackEvent("home", "turntable", "turntable");
				break;
			case R.id.pr:
			{
				// When no account is attached, ReferralActivity opens only after attachment
				// succeeds. The application context is used there, which is why
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an Activity.
				// The event is logged in both branches right away, without waiting for attachment.
				if (!AccountManager.getInstance(getContext()).isAccountAttached())
				{
					AccountManager.getInstance(getContext()).attachAccount(new AccountManager.AccountAttachListener()
					{
						@Override
						public void onAccountAttach()
						{
							Intent intent = new Intent(EarnCashApplication.getAppContext(), ReferralActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							EarnCashApplication.getAppContext().startActivity(intent);
						}
					});
				} else
				{
					getContext().startActivity(new Intent(getContext(), ReferralActivity.class));
				}
				EventTracker.trackEvent("home", "invite", "invite");
				break;
			}
			case R.id.ps:
				// The daily-task click is not handled here. It is forwarded as an empty message
				// through the shared callback manager.
				EarnCallBackManager.getInstance().sendEmptyMessage(100000, 100020);
				EventTracker.trackEvent("home", "check", "daily task");
				break;
			case R.id.pw:
				ActivityLauncher.startActivity(getContext(), new Intent(getContext(), MoraActivity.class));
				EventTracker.trackEvent("home", "mora", "mora");
				break;
			case R.id.px:
				getContext().startActivity(new Intent(getContext(), LuckyCardActivity.class));
				EventTracker.trackEvent("home", "lucky card", "lucky card");
				break;
		}
	}

	public void loadAd()
	{
		if (adView != null)
		{
			adView.loadAd(14);
		}
	}

	/**
	 * This can be called on its own before destroy. Setting the field to null makes later calls,
	 * and setData's HTML step, skip the WebView.
	 */
	public void destroyWebView()
	{
		if (webView != null)
		{
			WebViewInterfaceUtils.destroyWebView(webView);
			webView = null;
		}
	}

	/**
	 * This runs when this view's or an ancestor's visibility changes, and it may run before the
	 * fields are set, hence the null checks. Any value other than VISIBLE, whether INVISIBLE or
	 * GONE, stops animations that are running.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			if (leftBannerAnim != null && !leftBannerAnim.isRunning()) {
				leftBannerAnim.start();
			}
			
			if (middleBannerAnim != null && !middleBannerAnim.isRunning()) {
				middleBannerAnim.start();
			}
			
			if (rightBannerAnim != null && !rightBannerAnim.isRunning()) {
				rightBannerAnim.start();
			}
		} else {
			if (leftBannerAnim != null && leftBannerAnim.isRunning()) {
				leftBannerAnim.stop();
			}
			
			if (middleBannerAnim != null && middleBannerAnim.isRunning()) {
				middleBannerAnim.stop();
			}
			
			if (rightBannerAnim != null && rightBannerAnim.isRunning()) {
				rightBannerAnim.stop();
			}
		}
	}
}
