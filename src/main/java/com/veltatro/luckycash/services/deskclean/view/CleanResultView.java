/*
 * A card that reports a memory clean and shows a native ad beneath it. setCleanData inflates the
 * layout, fills in the freed megabytes and the speed-up percent, collapses the card to its top
 * section once laid out, and requests an ad for placement 17 from ADController. onADLoadFinish
 * binds the ad and, on the next layout, slides the card up while growing it to full height. The
 * close button, BACK, an ad click, a tap on the view itself, or no finished ad within 3 s all call
 * dismiss, which fades the view out, then releases the ad and sends a message through
 * EarnCallBackManager.
 */
package com.veltatro.luckycash.services.deskclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.ad.ADController;
import com.veltatro.luckycash.ad.placement.AdHolder;
import com.veltatro.luckycash.ad.view.AdViewBinder;
import com.veltatro.luckycash.global.EarnCallBackManager;
import com.veltatro.luckycash.utils.DensityUtils;
import com.veltatro.luckycash.utils.LogUtils;
import com.veltatro.luckycash.services.lockscreen.cleaner.ProcessCleaner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CleanResultView extends RelativeLayout implements View.OnClickListener,
        ADController.ADListener {
    /**
     * Placement key used for addListener, loadNativeAd and removeListener alike; release only
     * removes this view's registration because the same key is used when adding it.
     */
    private final int adPositionId = 17;

    private static final String TAG = CleanResultView.class.getSimpleName();

    /**
     * Starts true so the 3 s timeout dismisses the card unless onADLoadFinish, a dismiss or a
     * release has cleared it first.
     */
    private boolean adLoading = true;

    /**
     * Optional outside listener; each ADController callback is forwarded to it when it is
     * non-null.
     */
    private ADController.ADListener adListener;

    private Context context;

    private TextView memText;
    private TextView statusText;
    private TextView percentText;
    private TextView adBody, adTitle, adCallToAction;
    private ImageView fallbackImage;
    private View rootView;
    private View cardView;
    private View measureTopView;
    private ImageView adIcon;
    private MediaView mediaView;

    private AdHolder adData;

    private View detailsView;

    private FrameLayout adChoicesContainer;
    private AdChoicesView adChoicesView;

    private DisplayImageOptions cardDisplayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .build();

    /**
     * Icons are drawn with 3 dp rounded corners; both option sets cache images on disk.
     */
    private DisplayImageOptions iconDisplayOptions = new DisplayImageOptions.Builder()
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(
                    DensityUtils.dpToPx(3.0F)))
            .cacheOnDisk(true).build();

    private ImageButton closeButton;
    private View footerView;
    private int cleanValue;

    /**
     * Sizes filled in by applyInitialLayout: fullHeight is the card's measured height,
     * contentHeight that of its top section, and offsetHeight the gap between them. For a 600 px
     * card with a 200 px top section, offsetHeight is 400, so the collapsed card is 200 px tall
     * with a 400 px top margin and fills the bottom of the space the full card will take.
     */
    private int fullHeight;
    private int contentHeight;
    private int offsetHeight;
    private int slideDuration = 600;
    private int heightDuration = 500;
    private int heightDelay = 200;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Lets animateIn start its animators only once, even if onADLoadFinish is delivered again.
     */
    private volatile boolean firstAnimationPending = true;
    /**
     * Lets applyInitialLayout measure and collapse the card only on its first call.
     */
    private boolean layoutPending = true;

    public CleanResultView(Context context) {
        this(context, null);
    }

    /**
     * Focus is taken so that key events such as BACK reach dispatchKeyEvent, and the view listens
     * to its own clicks so that a tap on it dismisses it.
     */
    public CleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.setOnClickListener(this);
    }

    private void ensureViewInflated() {
        // Inflation happens once; the null check keeps repeated setCleanData calls from adding a
        // second layout or posting a second timeout.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.bk, this, false);
            addView(rootView);

            //Common
            cardView = findViewById(R.id.kg);
            closeButton = (ImageButton) findViewById(R.id.kj);
            memText = (TextView) findViewById(R.id.kl);
            statusText = (TextView) findViewById(R.id.ko);
            percentText = (TextView) findViewById(R.id.kn);

            //Body
            adIcon = (ImageView) findViewById(R.id.kr);
            adTitle = (TextView) findViewById(R.id.ks);
            adBody = (TextView) findViewById(R.id.kt);
            adCallToAction = (TextView) findViewById(R.id.ku);
            // Taps on this area are passed on to the call-to-action view, which is the view
            // AdViewBinder registers for ad clicks.
            findViewById(R.id.kp).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adCallToAction.performClick();
                }
            });
            fallbackImage = (ImageView) findViewById(R.id.kq);
            adChoicesContainer = (FrameLayout) findViewById(R.id.fy);
            measureTopView = findViewById(R.id.kh);
            // This one LayoutParams object is changed in place by applyInitialLayout and by both
            // animators in animateIn, and each of them reapplies it to the card.
            layoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
            mediaView = (MediaView) findViewById(R.id.fx);

            bindCloseButton();

            footerView = findViewById(R.id.km);
            detailsView = findViewById(R.id.kk);

            // Timeout: 3000 ms after inflation the card is dismissed if adLoading is still true,
            // meaning no ad has finished and no dismiss or release has run.
            CleanResultView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adLoading) {
                        CleanResultView.this.dismiss();
                    }
                }
            }, 3000);
        }
    }

    //==================================
    // Public Methods
    //==================================
    public void setADListener(ADController.ADListener listener) {
        this.adListener = listener;
    }

    /**
     * Must be called before any ad callback, since it creates the views those callbacks bind into;
     * the ad request comes last, after the texts are set and the layout listener is in place.
     */
    public void setCleanData(int memory) {
        this.cleanValue = memory;
        ensureViewInflated();

        setCleanMem(cleanValue);
        setFaster(cleanValue);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so the card is collapsed on the first
                        // layout pass only.
                        CleanResultView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        applyInitialLayout();
                    }
                });
        registerAdListener();
    }

    private void setCleanMem(int mem) {

        memText.setText(mem + "MB");
    }

    private void setFaster(int memory) {
        int availableMem = ProcessCleaner.getInstance().getAvailableMemoryMb();
        // Share of freed memory in freed plus available memory, using integer division. 200 MB
        // freed with 800 MB available gives 20000 / 1000 = 20, shown as 20%. 5 MB freed with 995
        // MB available gives 0, which takes the branch that hides the percent and the details.
        int percent = memory * 100 / (memory + availableMem);
        if (percent <= 1) {
            statusText.setText(R.string.g3);
            percentText.setVisibility(GONE);
            detailsView.setVisibility(GONE);
        } else {
            statusText.setText(R.string.g2);
            percentText.setText(percent + "%");
            percentText.setVisibility(VISIBLE);
            detailsView.setVisibility(VISIBLE);
        }
    }

    private void bindCloseButton() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void registerAdListener() {
        // The listener is added before the load starts, so callbacks raised during the load reach
        // this view.
        ADController.getInstance(context).addListener(adPositionId, this);
        ADController.getInstance(context).loadNativeAd(null, adPositionId);
    }

    private void applyInitialLayout() {
        if (layoutPending) {
            layoutPending = false;
            // Measured heights are only set after a layout pass, which is why this runs from the
            // global-layout callback.
            contentHeight = measureTopView.getMeasuredHeight();
            fullHeight = cardView.getMeasuredHeight();
            offsetHeight = fullHeight - contentHeight;
            layoutParams.height = contentHeight;
            layoutParams.topMargin = offsetHeight;
            cardView.setLayoutParams(layoutParams);
        }
    }

    private void animateIn() {
        if (firstAnimationPending) {
            firstAnimationPending = false;

            // Slides the card up: topMargin goes from offsetHeight to 0 over 600 ms and is
            // computed from the animated fraction, so with offsetHeight 400 a fraction of 0.25
            // gives a margin of 300.
            ValueAnimator slideAnimator = ValueAnimator.ofInt(offsetHeight, 0);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = valueAnimator.getAnimatedFraction();
                    int offSet = (int) ((1 - value) * offsetHeight);
                    layoutParams.topMargin = offSet;
                    cardView.setLayoutParams(layoutParams);
                }
            });
            slideAnimator.setDuration(slideDuration);
            slideAnimator.start();

            // After a 200 ms delay the height grows from contentHeight to fullHeight over 500 ms;
            // with 200 and 600, a fraction of 0.5 gives 400. Each animator sets only its own field
            // of the shared layoutParams.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(contentHeight, fullHeight);
            heightAnimator.setDuration(heightDuration);
            heightAnimator.setStartDelay(heightDelay);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = valueAnimator.getAnimatedFraction();
                    int height = (int) (value * (fullHeight - contentHeight) + contentHeight);
                    layoutParams.height = height;

                    cardView.setLayoutParams(layoutParams);
                }
            });
            heightAnimator.start();
        }
    }


    public void dismiss() {
        // Cleared first so the pending 3 s timeout does not start a second fade.
        adLoading = false;
        ValueAnimator visibilityAnimator = ObjectAnimator.ofFloat(1, 0);
        visibilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
            }
        });
        visibilityAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only once the 500 ms fade ends, so the ad stays bound while the view is
                // still visible.
                release();
                EarnCallBackManager.getInstance().sendEmptyMessage(130000, 130019);
            }
        });
        visibilityAnimator.setDuration(500);
        visibilityAnimator.start();

    }

    //==================================
    // Override Methods
    //==================================
    @Override
    public void onADLoadStart() {
        LogUtils.debug(TAG, "onADLoadStart");
        if (adListener != null) {
            adListener.onADLoadStart();
        }
        // Setting this again re-arms the 3 s timeout if it has not fired yet.
        adLoading = true;
    }

    @Override
    public void onADLoadFailed(String msg) {
        LogUtils.debug(TAG, "onADLoadFailed:" + msg);
        if (adListener != null) {
            adListener.onADLoadFailed(msg);
        }
    }

    @Override
    public void onADLoadFinish(AdHolder adHolder) {
        // Cleared so the 3 s timeout no longer dismisses the card.
        adLoading = false;
        LogUtils.debug(TAG, "onADLoadFinish");
        adData = adHolder;
        this.setVisibility(View.VISIBLE);

        // 0 = Facebook native ad
        if (adData.adType == 0) {
            fallbackImage.setVisibility(INVISIBLE);
            mediaView.setVisibility(VISIBLE);
            mediaView.setNativeAd(adData.facebookNativeAd);

            // The AdChoicesView is built for the first Facebook ad only; later Facebook ads reuse
            // it as it is.
            if (adChoicesView == null) {
                adChoicesView = new AdChoicesView(getContext(), adData.facebookNativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                adChoicesView.setVisibility(VISIBLE);
            }
        } else {
            // Other ad types show the cover image in place of the media view, and any
            // AdChoicesView made earlier is hidden.
            if (adChoicesView != null) {
                adChoicesView.setVisibility(GONE);
            }
            fallbackImage.setVisibility(VISIBLE);
            mediaView.setVisibility(INVISIBLE);
        }

        // Fills the texts and images from the ad and registers the call-to-action view for ad
        // clicks; release unregisters it.
        AdViewBinder.bindCallToAction(adCallToAction, adData);
        AdViewBinder.bindBody(adBody, adData);
        AdViewBinder.bindIcon(adIcon, adData, iconDisplayOptions);
        AdViewBinder.bindCoverImage(fallbackImage, adData, cardDisplayOptions);
        AdViewBinder.bindTitle(adTitle, adData);
        AdViewBinder.registerClickView(getContext(), adCallToAction, adData);

        if (adListener != null) {
            adListener.onADLoadFinish(adHolder);
        }

        // The grow animation waits for the layout pass that follows binding, so the bound content
        // is laid out before the card starts to grow.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CleanResultView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        animateIn();
                    }
                });
    }

    @Override
    public void onADClick(Ad ad) {
        if (adListener != null) {
            adListener.onADClick(ad);
        }
        // Any ad click also closes the card.
        this.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils.verbose("leee", "dispatchKeyEvent");
        // BACK's key-down fades out the card, and the event is still passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    public void release() {
        // Clears adLoading, unregisters the bound ad view and stops ADController callbacks to this
        // view; dismiss calls it when its fade ends.
        adLoading = false;
        if (adData != null) {
            AdViewBinder.unregisterView(adCallToAction, adData);
            adData = null;
        }
        ADController.getInstance(context).removeListener(adPositionId, this);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on this view itself dismiss it; children with their own listeners, such as
        // the close button, handle their own clicks.
        if (v == this) {
            this.dismiss();
        }
    }
}
