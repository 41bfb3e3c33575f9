package com.veltatro.luckycash.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltatro.goodbuy.R;

/**
 * Shown when a page could not load: a message and a retry button.
 */
public class CommonNoDataView extends LinearLayout {

    public CommonNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.common_no_data, this);
    }

    public void setRefreshButtonClickListener(OnClickListener listener) {
        findViewById(R.id.no_data_retry).setOnClickListener(listener);
    }
}
