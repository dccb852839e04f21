/*
 * Opens LoginAlertActivity whenever this message type arrives and ignores the message content.
 */
package com.galvanix.ichat.message.handler;

import android.content.Context;
import android.content.Intent;

import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.ui.LoginAlertActivity;

public class Type999MessageHandler implements CustomMessageHandler {

    @Override
    public void handle(Context context, Message message) {
        Intent intent = new Intent(context, LoginAlertActivity.class);
        // NEW_TASK is required when the passed context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
