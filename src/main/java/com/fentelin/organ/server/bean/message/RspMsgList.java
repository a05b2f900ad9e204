package com.fentelin.organ.server.bean.message;

import com.fentelin.organ.server.bean.school.BaseRspList;

/**
 * 应答：消息的一页，count 是总数
 */
public class RspMsgList extends BaseRspList<CustomMessageData> {
}
