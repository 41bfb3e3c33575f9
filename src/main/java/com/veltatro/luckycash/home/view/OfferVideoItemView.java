/*
 * Shows one video offer entry made of a badge, a state background, a coin label and an icon, all
 * looked up in onFinishInflate, so the setters may only be called after inflation. setState picks
 * the badge visibility and background from 0, 1 or 2, and any other value leaves both unchanged.
 * setEarnCoin fills the coin amount into a string resource.
 */
package com.veltatro.luckycash.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatro.goodbuy.R;

public class OfferVideoItemView extends LinearLayout
{
	private TextView badgeText;
	private View stateBackground;
	private TextView earnCoinText;
	private ImageView iconImage;

	public OfferVideoItemView(Context context)
	{
		super(context);
	}

	public OfferVideoItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		badgeText = (TextView) findViewById(R.id.r1);
		earnCoinText = (TextView) findViewById(R.id.r5);
		stateBackground = findViewById(R.id.r2);
		iconImage = (ImageView) findViewById(R.id.r4);
	}

	public void setEarnCoin(int coin)
	{
		earnCoinText.setText(getContext().getString(R.string.eh, coin));
	}

	public void setState(int state)
	{
		// States 0 and 1 share the same background and differ only in whether the badge shows,
		// while state 2 hides the badge and switches to the other background.
		if (state == 0)
		{
			badgeText.setVisibility(VISIBLE);
			stateBackground.setBackgroundResource(R.drawable.mm);
		} else if (state == 1)
		{
			badgeText.setVisibility(GONE);
			stateBackground.setBackgroundResource(R.drawable.mm);
		} else if (state == 2)
		{
			badgeText.setVisibility(GONE);
			stateBackground.setBackgroundResource(R.drawable.ml);
		}
	}
	
	public void setIcon(int icon) {
		iconImage.setImageResource(icon);
	}
}
