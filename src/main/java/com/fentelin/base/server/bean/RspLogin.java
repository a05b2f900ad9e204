/*
 * Login response with session and token fields and the member's UserInfo.
 */
package com.fentelin.base.server.bean;

public class RspLogin {
    public String access_token;
    public String sessid;
    public String ec_url;
    public String qndns;
    public String qntoken;
    public int open_statistics;
    public UserInfo member;

    public static final Integer[] FATAL_ERROR = {
            101, 102, 261, 262
    };

    /**
     * Scans FATAL_ERROR in a loop, unboxing each entry for the comparison, so 261 gives true and
     * 200 gives false.
     */
    public static boolean isFatal(int error) {
        boolean found = false;

        for (Integer i : FATAL_ERROR) {
            if (i == error) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Falls back to UserInfo.EMPTY when member is absent.
     */
    public UserInfo getUserInfo() {
        return member != null ? member : UserInfo.EMPTY;
    }
}
