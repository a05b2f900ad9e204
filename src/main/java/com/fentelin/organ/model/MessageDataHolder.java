/*
 * Keeps one CustomMessageData reference, fixed after construction because the field is private and
 * only a getter exposes it; null is stored unchecked.
 */
package com.fentelin.organ.model;

import com.fentelin.organ.server.bean.message.CustomMessageData;

/**
 * 记录消息
 *
 */
public class MessageDataHolder {
    private CustomMessageData messageData;

    public MessageDataHolder(CustomMessageData messageData) {
        this.messageData = messageData;
    }

    public CustomMessageData getMessageData() {
        return messageData;
    }
}
