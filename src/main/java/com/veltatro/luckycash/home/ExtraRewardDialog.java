/*
 * Shows dialog_extra_reward as a titleless BaseDialog whose OK button dismisses it.
 */
package com.veltatro.luckycash.home;

import android.content.Context;
import android.os.Bundle;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.component.view.BaseDialog;

/**
 * Tells the user an extra reward was added.
 */
public class ExtraRewardDialog extends BaseDialog {

    public ExtraRewardDialog(Context context) {
        super(context, R.layout.dialog_extra_reward);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which sets the content view; before that, findViewById finds
        // nothing.
        findViewById(R.id.extra_reward_ok).setOnClickListener(v -> dismiss());
    }
}
