package com.veltatro.luckycash.component.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * A dialog without a title showing the given layout.
 */
public class BaseDialog extends Dialog {

    private final int layoutResId;
    private boolean dismissed;

    public BaseDialog(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
    }

    /**
     * True once dismissed, so late callbacks can leave the views alone.
     */
    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }
}
