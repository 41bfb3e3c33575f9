/*
 * Shows a dialog that loads a native ad and turns its action button into either the ad's call to
 * action or a fallback link. onCreate wires the views and starts the ad load, and the ADListener
 * callbacks then swap the loading view for the button. The button's text decides what a click
 * does, because onADLoadFailed sets it to the fallback label and onClick compares against that
 * label. onStop destroys the ad view and nulls it, after which the failure callback does nothing.
 */
package com.veltatro.luckycash.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.view.NativeADViewForDialog;
import com.veltatro.luckycash.component.view.BaseDialog;
import com.veltatro.luckycash.home.data.TaskConfig;
import com.veltatro.luckycash.home.offers.HomeOfferManager;
import com.veltatro.luckycash.main.MainActivity;
import com.veltatro.luckycash.utils.ActivityLauncher;

/**
 * The dialog used to show ad.
 */
public class AddCoinDialog extends BaseDialog implements View.OnClickListener, ADController.ADListener {

    private NativeADViewForDialog adView;
    private TextView titleView;
    private TextView actionButton;
    private ImageView closeButton;
    private View loadingView;
    private View errorView;
    private View placeholderView;

    /**
     * Inflates the dialog from layout R.layout.ap through BaseDialog.
     */
    public AddCoinDialog(Context context) {
        super(context, R.layout.ap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initTitle();
    }

    /**
     * The ad load starts here, so ad callbacks can only arrive after the listener is set on the
     * line before.
     */
    private void initViews() {
        adView = findViewById(R.id.ik);
        titleView = findViewById(R.id.ih);
        actionButton = findViewById(R.id.in);
        actionButton.setOnClickListener(this);
        closeButton = findViewById(R.id.ii);
        closeButton.setOnClickListener(this);
        loadingView = findViewById(R.id.il);
        placeholderView = findViewById(R.id.ij);
        adView = findViewById(R.id.ik);
        adView.setADListener(this);
        adView.loadAd(5);
        // The action button stays hidden until either load callback chooses its label and makes it
        // visible.
        actionButton.setVisibility(View.GONE);
        errorView = findViewById(R.id.im);
    }

    /**
     * Colours the text up to and including the first comma and enlarges it up to, but not
     * including, that comma. For "Abc, def" the comma is at index 3, so colour covers 0 to 4 and
     * size covers 0 to 3. With no comma (-1) or a leading comma (0), the title is plain text.
     */
    private void initTitle() {
        String text = getContext().getString(R.string.br);
        SpannableString spannableString = new SpannableString(text);
        int subIndex = text.indexOf(",");
        if (subIndex > 0) {
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.ab)), 0, subIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, subIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        titleView.setText(spannableString);
    }


    @Override
    public void onADLoadStart() {
    }

    @Override
    public void onADLoadFailed(String msg) {
        // After onStop has nulled adView, a late failure leaves the views untouched.
        if (!isDismissed() && adView != null) {
            adView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            // This label is the marker onClick checks to choose the fallback path.
            actionButton.setText(R.string.bq);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADLoadFinish(AdHolder adHolder) {
        if (!isDismissed()) {
            loadingView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            TaskConfig homeData = HomeOfferManager.getInstance(getContext()).getHomeData();
            if (homeData != null) {
                homeData.getBalance();
            }
            String text = getContext().getString(R.string.cq);
            // type 0 carries a Facebook native ad
            if (adHolder.adType == 0) {
                text = adHolder.facebookNativeAd.getAdCallToAction();
                if (text == null) {
                    text = getContext().getString(R.string.cq);
                }
            }

            // Upper-cased, so a call to action can never equal the fallback label unless that
            // label is already upper case.
            actionButton.setText(text.toUpperCase());
        }
    }

    @Override
    public void onADClick(Ad ad) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Text equal to the fallback label opens MainActivity with main_current_tab set to 1 and
        // closes the dialog; any other text forwards the click to the ad view.
        if (v == actionButton) {
            if (actionButton.getText().equals(getContext().getString(R.string.bq))) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("main_current_tab", 1);
                ActivityLauncher.startActivity(getContext(), intent);
                dismiss();
            } else {
                adView.performClick();
            }
        } else if (v == closeButton) {
            dismiss();
        }
    }

    /**
     * Releases the ad when the dialog stops; the null check keeps a second onStop from destroying
     * it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
