/*
 * Receives push messages, server replies and network changes from the CIM socket client and passes
 * them on to the app. onMessageReceived first acknowledges the message by mid and type, then
 * converts it to the app's Message bean. It stores the bean as a notice or a chat message unless
 * it is filtered out, and a filtered message returns early, reaching no handler or listener.
 * Otherwise it goes to CustomMessageHandlerFactory, to every registered CIM listener and, when the
 * app is in the background, to MessageNotifyService.
 */
package com.galvanix.ichat.receiver;

import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

import com.galvanix.cim.client.android.CIMEnventListenerReceiver;
import com.galvanix.cim.client.android.CIMListenerManager;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.ConfigDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.db.NoticeDBManager;
import com.galvanix.ichat.message.handler.CustomMessageHandlerFactory;
import com.galvanix.ichat.network.MessageReceiptHandler;
import com.galvanix.ichat.service.MessageNotifyService;
import com.galvanix.ichat.util.MessageUtil;

/**
 * 接收SocketServer发送过来的消息
 */
public final  class CustomCIMMessageReceiver extends CIMEnventListenerReceiver {


    @Override
    public void onMessageReceived(Message cimMessage) {

       // The receipt is sent before any filtering, so ignored and blacklisted messages are
       // acknowledged too.
       MessageReceiptHandler.handleReceipt(cimMessage.getMid(), cimMessage.getType());

        com.galvanix.ichat.bean.Message message = MessageUtil.transform(cimMessage);

        // Types starting with "8" are stored only in the notice table, never as chat messages.
        if (message.type.startsWith("8")) {
            NoticeDBManager.getManager()
                    .saveNotice(MessageUtil.transformNotice(cimMessage));
        } else
        // 非700类型的消息保存至数据库，被忽略或来自黑名单的消息直接丢弃
        if (!message.type.startsWith("700")) {
            // Type "3" is dropped when the config key "ignore" plus the sender, e.g. "ignoreu100"
            // for sender u100, holds "1".
            if (message.type.equals("3")) {
                String value = ConfigDBManager.getManager().queryValue("ignore" + cimMessage.getSender());
                if ("1".equals(value)) {
                    return;
                }
            }

            // Used so that messages sent from the current account skip the blacklist lookup.
            User user = Global.getCurrentUser();

            //过滤黑名单消息
            if (message.type.equals("0")
                    &&!cimMessage.getSender().equals(user.account) && BlackFriendDBManager
                    .getManager().queryFriend(cimMessage.getSender())!=null) {
                return;
            }

            MessageDBManager.getManager().saveMessage(message);

        }

        //消息处理
        CustomMessageHandlerFactory.getFactory().handle(context, cimMessage);

        // size() is read again on each pass, so listeners added or removed during dispatch change
        // the loop's bound.
        for (int x = 0; x < CIMListenerManager.getCIMListeners().size(); x++) {
            Log.i(this.getClass().getSimpleName(), "########################"
                    + CIMListenerManager.getCIMListeners().get(x).getClass().getName()
                    + ".onMessageReceived################");
            CIMListenerManager.getCIMListeners().get(x).onMessageReceived(cimMessage);
        }
        // Notification is started only in the background; the stored bean travels as an extra
        // under Message.NAME.
        if (isInBackground(context)) {
            Intent notifyintent = new Intent(context, MessageNotifyService.class);
            notifyintent.putExtra(com.galvanix.ichat.bean.Message.NAME, message);
            context.startService(notifyintent);
        }
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        for (int x = 0; x < CIMListenerManager.getCIMListeners().size(); x++) {
            CIMListenerManager.getCIMListeners().get(x).onNetworkChanged(networkInfo);
        }

    }

    @Override
    public void onReplyReceived(ReplyBody replyBody) {
        for (int x = 0; x < CIMListenerManager.getCIMListeners().size(); x++) {
            CIMListenerManager.getCIMListeners().get(x).onReplyReceived(replyBody);
        }

    }

    /**
     * Connection status changes are not forwarded to the registered listeners.
     */
    @Override
    public void onConnectionStatus(boolean connectioned) {

    }
}
