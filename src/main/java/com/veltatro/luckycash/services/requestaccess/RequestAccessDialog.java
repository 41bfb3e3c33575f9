package com.veltatro.luckycash.services.requestaccess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.component.view.BaseDialog;
import com.veltatro.luckycash.utils.ActivityLauncher;

/**
 * Explains why the app needs usage access (to see which offers got installed) and opens the
 * settings screen that grants it.
 */
public class RequestAccessDialog extends BaseDialog {

    public RequestAccessDialog(Context context) {
        super(context, R.layout.dialog_request_access);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.request_access_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(getContext(), new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                dismiss();
            }
        });
    }
}
