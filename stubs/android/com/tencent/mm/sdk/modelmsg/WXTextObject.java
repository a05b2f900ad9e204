// Stand-in for the WeChat SDK's WXTextObject: only what this app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
