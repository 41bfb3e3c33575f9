/*
 * On yes, clears is_lock_screen on the current UserInfo and posts it to AccountManager's handler;
 * no just dismisses. AccountManager then reports the outcome on the same group.
 */
package com.veltatro.luckycash.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.account.data.UserInfo;
import com.veltatro.luckycash.account.manager.AccountManager;
import com.veltatro.luckycash.global.EarnCallBackManager;

/**
 * Asks whether to turn the lock screen off; yes asks AccountManager to, as 100004 on group 100000.
 */
public class LockScreenDialog extends AlertDialog {

    public LockScreenDialog(final Context context) {
        super(context);
        setMessage(context.getString(R.string.lock_screen_off_question));
        setButton(BUTTON_POSITIVE, context.getString(R.string.lock_screen_off_yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Null before registration; then nothing is sent and the dialog only closes.
                UserInfo userInfo = AccountManager.getInstance(context).getUserInfo();
                if (userInfo != null) {
                    // This is the manager's own instance, so it reads 0 at once, before the server
                    // answers.
                    userInfo.setIs_lock_screen(0);
                    Message message = Message.obtain();
                    message.what = 100004;
                    message.obj = userInfo;
                    EarnCallBackManager.getInstance().sendMessage(100000, message);
                }
            }
        });
        // A null listener makes this button only dismiss the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.lock_screen_off_no), (OnClickListener) null);
    }
}
