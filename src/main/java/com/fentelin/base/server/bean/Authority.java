/*
 * Holds login credentials for one of three login kinds and turns a plain password into its MD5 hex
 * form. The password constructor and setPlaint both fill passwordEn from password, and isLegal
 * checks only the fields that the auth type needs.
 */
package com.fentelin.base.server.bean;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * 登录凭据。authtype 0 为账号密码，1 为微信，2 为 QQ。保存时明文密码被清空，只留 passwordEn。
 */
public class Authority {
    public static Authority EMPTY = new Authority();
    public int authtype;
    public String username;
    public String password;
    public String passwordEn;
    public String openid;
    public String nickname;
    public String avartarurl;
    public String access_token;
    public String mobile;
    public String yzcode;

    public Authority() {
    }

    /**
     * passwordEn is computed here, so it stays null only when password is null or hashing fails.
     */
    public Authority(String username, String password) {
        this.username = username;
        this.password = password;
        this.passwordEn = encode(password);
    }

    public Authority(int authtype, String openid, String nickname, String avartarurl,
            String access_token) {
        this.authtype = authtype;
        this.openid = openid;
        this.nickname = nickname;
        this.avartarurl = avartarurl;
        this.access_token = access_token;
    }

    /**
     * 从保存的数据读出后调用：有明文密码时重新算出 passwordEn。
     */
    public void setPlaint() {
        if (!TextUtils.isEmpty(password)) {
            passwordEn = encode(password);
        }
    }

    /**
     * Type 0 needs a username and the encoded password; any other type needs only openid. For
     * example, a type 1 instance with openid set is legal even without access_token.
     */
    public boolean isLegal() {
        if (authtype == 0) {
            return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(passwordEn);
        }
        return !TextUtils.isEmpty(openid);
    }

    // 密码以 MD5 的小写十六进制发给服务器
    private static String encode(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255 so that %02x prints exactly two
                // digits; for example, byte -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
