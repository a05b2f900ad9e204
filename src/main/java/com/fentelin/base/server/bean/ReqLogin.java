/*
 * Login request body that fills in device and app details when it is constructed: version name and
 * code, OS release, model, app id, app label, saved token, network type and channel. One
 * constructor sets account credentials; the other sets third-party authorization fields. The URL
 * constants give the paths for plain login, third-party login, and the bind and create-user steps
 * that follow it.
 */
package com.fentelin.base.server.bean;

import android.os.Build;

import com.fentelin.base.XltApplication;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.util.ChannelUtil;
import com.fentelin.base.util.NetWorkUtils;
import com.fentelin.base.util.Preference;
import com.fentelin.base.util.SystemUtil;

public class ReqLogin {
    public static final String URL_LOGIN = "user.php?mod=login&cmdcode=3";
    public static final String URL_LOGIN_OTHER = "user.php?mod=login3&cmdcode=8";
    public static final String URL_LOGIN_OTHER_BIND = "user.php?mod=bind&cmdcode=10";
    public static final String URL_LOGIN_OTHER_NOT_BIND = "user.php?mod=createuser&cmdcode=9";

    /**
     * These initializers run before either constructor body, so each new instance reads its
     * current values from the application context and Preference when it is created;
     * XltApplication's context must already be available at that point.
     */
    public String appver = SystemUtil.getVersionName();
    public int appbuildcode = SystemUtil.getVersionCode();
    public String ostype = "android";
    public String osver = Build.VERSION.RELEASE;
    public String phonetype = Build.MODEL;
    public String appid = AccountManager.appId;
    public String appname = XltApplication.getContext().getApplicationInfo().loadLabel(XltApplication.getContext().getPackageManager()).toString();
    public String token = Preference.getInstance().getToken(XltApplication.getContext());
    public String network = NetWorkUtils.getNetworkTypeName(XltApplication.getContext());
    public String appsource = ChannelUtil.getChannel();
    public String username;
    public String password;
    public String mobile;
    public String yzcode;

    public ReqLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public int authtype;
    public String openid;
    public String nickname;
    public String avartarurl;
    public String access_token;

    public ReqLogin(int authtype, String openid, String nickname, String avartarurl, String access_token) {
        this.authtype = authtype;
        this.openid = openid;
        this.nickname = nickname;
        this.avartarurl = avartarurl;
        this.access_token = access_token;
    }
}
