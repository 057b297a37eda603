/*
 * Handler for typed instant messages that shows each incoming message's content in a short toast,
 * using the context given at construction.
 */
package com.garrora.daily.main.receiver;

import android.content.Context;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;

public class LeanMessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
    private Context context;

    public LeanMessageHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
        // 程序运行时候收到
        Toast.makeText(context, "msg:" + message.getContent(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Delivery receipts are accepted without any action.
     */
    @Override
    public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {

    }
}
