/*
 * Puts a back button and a title in one bar, so a screen sets the text and the back action without
 * looking up these views itself.
 */
package com.veltatro.luckycash.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatro.goodbuy.R;

/**
 * The title bar of a screen: a back button and a title.
 */
public class CommonActionBar extends LinearLayout {

    private final TextView titleView;
    private final TextView backButton;

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come first, because the two findViewById calls below search the views this adds.
        inflate(context, R.layout.common_action_bar, this);
        titleView = findViewById(R.id.action_bar_title);
        backButton = findViewById(R.id.action_bar_back);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackButtonOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
