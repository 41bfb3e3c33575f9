/*
 * A card view with two states: an install-reward state holding a native ad and a highlighted
 * reward text, and a load-fail state showing a reward amount. It starts invisible and becomes
 * visible only when `showInstallReward` or `showLoadFail` is called. Each of these sets the
 * background image, background colour and the matching corner icons, and hides the other state's
 * layout. Child views are bound in `onFinishInflate`, so the card must be inflated from a layout
 * that contains those ids before any setter or show method runs. Otherwise the fields stay null.
 */
package com.veltatro.luckycash.luckycard;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.view.NativeADViewForDialog;

public class CardAdView extends RelativeLayout {

    private ImageView backgroundImage;
    private ImageView subscriptLeft;
    private ImageView subscriptRight;

    /**
     * Container for the ad view and its reward text, hidden while the load-fail state is shown.
     */
    private View installRewardLayout;
    private NativeADViewForDialog adView;
    private TextView installRewardText;

    private View loadFailLayout;
    private TextView loadFailRewardText;

    private Context context;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding runs after super so all XML children already exist when findViewById is called.
        bindViews();
    }

    public CardAdView(Context context){
        this(context, null);
    }

    public CardAdView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CardAdView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Hidden until a show method picks one of the two states.
        setVisibility(INVISIBLE);
        this.context = context;
    }

    private void bindViews() {
        backgroundImage = (ImageView) findViewById(R.id.ty);
        subscriptLeft = (ImageView) findViewById(R.id.tz);
        subscriptRight = (ImageView) findViewById(R.id.u0);
        installRewardLayout = findViewById(R.id.u1);
        // Looked up inside the install-reward container, so the id only needs to be unique within
        // it.
        installRewardText = (TextView) installRewardLayout.findViewById(R.id.tx);
        adView = (NativeADViewForDialog) installRewardLayout.findViewById(R.id.tv);
        // The ad view is initialised once, when the card is inflated.
        adView.init();

        loadFailLayout = findViewById(R.id.u2);
        // Unlike the ad text, this is searched across the whole card, not within loadFailLayout.
        loadFailRewardText = (TextView) findViewById(R.id.u4);
    }

    /**
     * Lets a caller trigger the ad's click handling without the user tapping the ad view itself.
     */
    public void clickAd(){
        adView.performClick();
    }

    public void setInstallReward(String reward){
        // The reward is put into the format string, and then the same reward substring is enlarged
        // and recoloured.
        String formatText = getContext().getString(R.string.dk, reward);
        CharSequence text = highlightReward(formatText, reward);
        installRewardText.setText(text);
    }

    public void setLoadAdFailReward(String reward){
        // Null or empty rewards are shown as "0".
        if(TextUtils.isEmpty(reward)){
            reward = "0";
        }
        loadFailRewardText.setText(reward);
    }

    /**
     * Styles only the first occurrence of reward. For example, with text "Get 50 coins" and reward
     * "50", index is 4 and end is 6, so characters 4–5 get the dimension size and colour. If
     * reward is not found, the unstyled text is returned.
     */
    private CharSequence highlightReward(String text, String reward){
        SpannableString spannableString = null;
        int index = text.indexOf(reward);
        if(index!=-1){
            int end = index+reward.length();
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.r8);
            int color = context.getResources().getColor(R.color.dk);
            spannableString = new SpannableString(text);
            spannableString.setSpan(new AbsoluteSizeSpan(textSize), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString == null ? text : spannableString;
    }


    /**
     * Both corners always show the same icon.
     */
    private void setSubscript(int resourceId){
        subscriptLeft.setImageResource(resourceId);
        subscriptRight.setImageResource(resourceId);
    }

    /**
     * Type 0 and type 1 pick different artwork; any other type keeps whatever background and
     * corner icons were set before.
     */
    public void showLoadFail(int type){
        setVisibility(VISIBLE);
        installRewardLayout.setVisibility(GONE);
        switch (type){
            case 0:
                backgroundImage.setImageResource(R.drawable.l4);
                backgroundImage.setBackgroundColor(context.getResources().getColor(R.color.dn));
                setSubscript(R.drawable.kx);
                break;
            case 1:
                backgroundImage.setImageResource(R.drawable.l5);
                backgroundImage.setBackgroundColor(context.getResources().getColor(R.color.hi));
                setSubscript(R.drawable.kz);
                break;
        }
        loadFailLayout.setVisibility(VISIBLE);
    }

    /**
     * Always uses the same fixed artwork, regardless of which fail type was shown earlier.
     */
    public void showInstallReward(){
        setVisibility(VISIBLE);
        loadFailLayout.setVisibility(GONE);
        installRewardLayout.setVisibility(VISIBLE);
        backgroundImage.setImageResource(R.drawable.lc);
        backgroundImage.setBackgroundColor(context.getResources().getColor(R.color.dj));
        setSubscript(R.drawable.ky);
    }


}
