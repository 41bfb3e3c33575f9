/*
 * Shows a name field and two account-type buttons; a tap sends the login through AccountManager
 * with the typed name and closes the screen. The result reaches the app later through
 * AccountManager, not through this activity.
 */
package com.veltatro.luckycash.account.strategy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.utils.ActivityLauncher;

/**
 * Log in: the user gives a name and picks the account type (2 or 4); AccountManager logs in with
 * the server and the account tab follows its 20002.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;

    public static void start(Context context) {
        ActivityLauncher.startActivity(context, new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameEdit = (EditText) findViewById(R.id.login_name);
        findViewById(R.id.login_type_2).setOnClickListener(this);
        findViewById(R.id.login_type_4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only two buttons have this listener, so any id other than login_type_2 means type 4.
        int loginType = v.getId() == R.id.login_type_2 ? 2 : 4;
        // The name is sent as typed, even when empty.
        AccountManager.getInstance(this).login(loginType, nameEdit.getText().toString());
        // Finishes without waiting for the login; the request outlives the activity.
        finish();
    }
}
