package com.elverix.qushan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.elverix.qushan.activity.LoginOnlyActivity;

/**
 * JPush's custom messages: the backend sends one when the account logs in on another phone, and
 * this phone then shows LoginOnlyActivity.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent loginOnly = new Intent(context, LoginOnlyActivity.class);
            loginOnly.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginOnly);
        }
    }
}
