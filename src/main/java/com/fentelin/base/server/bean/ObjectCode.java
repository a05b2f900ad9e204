/*
 * Request paths for account actions, each passing its mod and cmdcode as query parameters,
 * together with a generic result holder made of res, cmdcode and msg.
 */
package com.fentelin.base.server.bean;

public class ObjectCode {
    public static final String URL_REGISTER = "user.php?mod=register&cmdcode=1";
    public static final String URL_GET_SMS_CODE = "user.php?mod=smsyzcode&cmdcode=6";
    public static final String URL_MODIFY_PASSWORD_NEED_SMS = "user.php?mod=changepass_yzcode&cmdcode=7";
    public static final String URL_MODIFY_BIND = "user.php?mod=modbind&cmdcode=16";
    public static final String URL_MODIFY_PERSONAL = "user.php?mod=modinfo&cmdcode=5";
    public int res;
    public String cmdcode;
    public String msg;
}
