/*
 * Builds the footer of the offer list from an inflated layout: four OfferVideoItemView entries
 * plus rate-guide, rate, privilege and label views. onFinishInflate looks up the children, gives
 * each video item a fixed state and icon, and registers this view as the click listener. setData
 * then applies a TaskConfig, setting the description text and each item's coin amount and
 * visibility. onClick dispatches on the clicked child's id to the RewardedAdManager singleton, a
 * login or rate screen, or the privilege page. Because the fields are set in onFinishInflate,
 * setData, showLabel and toggleRateView work only after inflation has finished.
 */
package com.veltatro.luckycash.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.strategy.LoginActivity;
import com.veltatro.luckycash.analytics.EventTracker;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.RewardedAdManager;
import com.veltatro.luckycash.navigation.PageNavigator;
import com.veltatro.luckycash.utils.DeviceInfoUtils;
import com.veltatro.luckycash.rate.RateGuideActivity;

public class OfferFooterView extends LinearLayout implements View.OnClickListener
{
	private String pageUrl = "https://www.facebook.com/samplepage/?fref=hovercard";
	private Context context;
	private LikeView.ObjectType objectType = LikeView.ObjectType.PAGE;
	private TextView descText;
	private OfferVideoItemView adColonyItem;
	private OfferVideoItemView supersonicItem;
	private OfferVideoItemView appnextItem;
	private OfferVideoItemView vungleItem;
	private View rateGuideView;
	private View rateView;
	private TextView labelText;
	private TextView emptyView;
	private View privilegeView;

	public OfferFooterView(Context context)
	{
		this(context, null);
	}

	public OfferFooterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		adColonyItem = (OfferVideoItemView) findViewById(R.id.q3);
		adColonyItem.setOnClickListener(this);
		adColonyItem.setState(1);
		adColonyItem.setIcon(R.drawable.nd);

		supersonicItem = (OfferVideoItemView) findViewById(R.id.q4);
		supersonicItem.setState(1);
		supersonicItem.setOnClickListener(this);
		supersonicItem.setIcon(R.drawable.nf);

		// State 0 is the only state that shows the badge text (see OfferVideoItemView.setState),
		// so appnextItem is the only item with a badge. vungleItem's state 2 selects the other
		// background drawable.
		appnextItem = (OfferVideoItemView) findViewById(R.id.q2);
		appnextItem.setState(0);
		appnextItem.setOnClickListener(this);
		appnextItem.setIcon(R.drawable.ne);

		vungleItem = (OfferVideoItemView) findViewById(R.id.q5);
		vungleItem.setState(2);
		vungleItem.setOnClickListener(this);
		vungleItem.setIcon(R.drawable.ng);

		descText = (TextView) findViewById(R.id.q8);

		rateGuideView = findViewById(R.id.q7);
		rateGuideView.setOnClickListener(this);

		labelText = (TextView) findViewById(R.id.q_);

		rateView = findViewById(R.id.q9);
		rateView.setOnClickListener(this);

		emptyView = (TextView) findViewById(R.id.q6);
		privilegeView = findViewById(R.id.qa);
		privilegeView.setOnClickListener(this);
	}

	public void setData(TaskConfig config)
	{
		int dailyCoin = config.getFooterCoin();
		String str = getResources().getString(R.string.e6, dailyCoin);
		SpannableString text = new SpannableString(str);
		// The span covers the first occurrence of the coin digits in the formatted text. For
		// example, if dailyCoin is 50 and the text is "Get 50 coins", the index is 4 and
		// characters 4 to 6 are drawn 1.5 times larger.
		int coinIndx = str.indexOf(String.valueOf(dailyCoin));
		// If the resource text does not contain the number, the plain string is shown without a
		// span.
		if (coinIndx >= 0)
		{
			text.setSpan(new RelativeSizeSpan(1.5f), coinIndx, String.valueOf(dailyCoin).length() + coinIndx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			descText.setText(text);
		} else
		{
			descText.setText(str);
		}
		// This item is only offered on ARM CPUs
		String cpu = DeviceInfoUtils.getCpuAbi();
		// When the ABI is null or does not contain "arm", the item stays hidden whatever the
		// config says, and its coin amount is not updated.
		if (cpu != null && cpu.toLowerCase().contains("arm"))
		{
			adColonyItem.setEarnCoin(config.getAdColonyCoin());
			if (config.isAdColonyEnabled())
			{
				adColonyItem.setVisibility(VISIBLE);
			} else
			{
				adColonyItem.setVisibility(GONE);
			}
		} else
		{
			adColonyItem.setVisibility(GONE);
		}
		// The other three items follow the same pattern: the coin amount is always set, and the
		// item is shown only when its enabled flag is true.
		supersonicItem.setEarnCoin(config.getSupersonicCoin());
		if (config.isSupersonicEnabled())
		{
			supersonicItem.setVisibility(VISIBLE);
		} else
		{
			supersonicItem.setVisibility(GONE);
		}
		appnextItem.setEarnCoin(config.getAppnextCoin());
		if (config.isAppnextEnabled())
		{
			appnextItem.setVisibility(VISIBLE);
		} else
		{
			appnextItem.setVisibility(GONE);
		}
		vungleItem.setEarnCoin(config.getVungleCoin());
		if (config.isVungleEnabled())
		{
			vungleItem.setVisibility(VISIBLE);
		} else
		{
			vungleItem.setVisibility(GONE);
		}
	}

	private Activity getActivity()
	{
		if (context instanceof Activity)
		{
			return (Activity) context;
		}
		return null;
	}

	@Override
	public void onClick(View v)
	{
		// Each of the four video ids calls its own show method on the shared RewardedAdManager and
		// logs the same event. Clicks on any other id do nothing, which covers views that never
		// got this listener.
		switch (v.getId())
		{
			case R.id.q2:
				RewardedAdManager.getInstance(getContext()).showAppnextVideo();
				EventTracker.trackEvent("home", "vedio");
				break;
			case R.id.q3:
				RewardedAdManager.getInstance(getContext()).showAdColonyVideo();
				EventTracker.trackEvent("home", "vedio");
				break;
			case R.id.q4:
				RewardedAdManager.getInstance(getContext()).showSupersonicVideo();
				EventTracker.trackEvent("home", "vedio");
				break;
			case R.id.q5:
				RewardedAdManager.getInstance(getContext()).showVungleVideo();
				EventTracker.trackEvent("home", "vedio");
				break;
			case R.id.q7:
				LoginActivity.start(getContext());
				break;
			case R.id.q9:
				getContext().startActivity(new Intent(getContext(), RateGuideActivity.class));
				EventTracker.trackEvent("home", "rate");
				break;
			case R.id.qa:
				PageNavigator.openNewbiePrivilege(getContext());
				break;
		}
	}

	/**
	 * Nothing in this class hides emptyView again once this has been called.
	 */
	public void showLabel()
	{
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * This is a one-way swap: after it, the rate view replaces the rate-guide view, and calling it
	 * again changes nothing.
	 */
	public void toggleRateView()
	{
		rateGuideView.setVisibility(View.GONE);
		rateView.setVisibility(View.VISIBLE);
	}
}
