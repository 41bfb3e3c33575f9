package com.veltatro.luckycash.base.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.veltatro.goodbuy.R;

/**
 * Base of the app's activities: a plain progress dialog to show while a request runs.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.common_waiting));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
