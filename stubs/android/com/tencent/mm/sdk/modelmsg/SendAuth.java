// Stand-in for the WeChat SDK's SendAuth: only what this app calls.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * The answer to an authorisation request. Besides the code, the stand-in carries the account
     * that the WeChat server would give for it (openId, nickname, avatar, accessToken), since no
     * such server can be reached.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String openId;
        public String nickname;
        public String avatar;
        public String accessToken;
    }
}
