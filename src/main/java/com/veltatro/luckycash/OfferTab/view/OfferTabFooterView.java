/*
 * Footer row for the offer list holding a message text and a loading indicator, both looked up by
 * id once the layout has been inflated. showMessage only makes the message visible and nothing
 * here hides it again; setLoadingVisible switches the indicator between visible and gone.
 */
package com.veltatro.luckycash.OfferTab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatro.goodbuy.R;

public class OfferTabFooterView extends LinearLayout {

    private TextView messageView;
    private View loadingView;

    public OfferTabFooterView(Context context) {
        this(context, null);
    }

    public OfferTabFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = (TextView) findViewById(R.id.x0);
        loadingView = findViewById(R.id.x1);
    }

    public void showMessage() {
        messageView.setVisibility(VISIBLE);
    }

    public void setLoadingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden indicator takes no space in the footer.
        loadingView.setVisibility(visible ? VISIBLE : GONE);
    }

}
