/*
 * Wraps one CustomMessageData in a public field, so callers may read or replace it directly.
 */
package com.fentelin.organ.model;

import com.fentelin.organ.server.bean.message.CustomMessageData;

/**
 * 消息数据实体
 *
 *
 */
public class MessagePayload {
    public CustomMessageData messageData;

    public MessagePayload(CustomMessageData messageData) {
        this.messageData = messageData;
    }
}
