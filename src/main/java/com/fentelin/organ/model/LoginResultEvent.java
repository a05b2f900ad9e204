/*
 * Plain holder with public fields. Each field keeps its default until the sender sets it.
 */
package com.fentelin.organ.model;

/**
 * The outcome of a third-party login, posted on the EventBus for LoginMainActivity. type 1 is
 * WeChat; on failure only message is set.
 */
public class LoginResultEvent {
    public boolean success;
    public int type;
    public String openId;
    public String nickname;
    public String avatar;
    public String accessToken;
    public String message;
}
