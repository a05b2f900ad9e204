/*
 * Receives action messages from web page script and turns each into a native step: placing a book
 * order, previewing an e-book, sharing, opening an external chat, or closing the hosting screen.
 * onAppFunc parses a JSON envelope whose "action" picks the case and whose "para" is itself a JSON
 * string, then passes both the raw and the parsed payload to dispatchAction. The preview case can
 * be enriched with circle fields from an optional ParamProvider that the host screen sets; without
 * one, only the page's own data is used.
 */
package com.fentelin.organ.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.shop.BookOrderInfo;
import com.fentelin.organ.server.bean.user.GenerateEBookData;
import com.fentelin.organ.ui.feed.SocialActivity;
import com.fentelin.organ.ui.shop.ConfirmNoDetailOrderActivity;
import com.fentelin.organ.ui.user.PreviewEBookWebActivity;

import org.json.JSONObject;

public class JsBridge {

    /**
     * Supplies the post context (circle id, type and name) that the preview action copies into its
     * request; the host sets it after construction.
     */
    public interface ParamProvider {
        PostToParam getPostParam();
    }

    /**
     * Action codes sent by the page in the "action" field; any other value, including the default
     * 0 for a missing field, matches no case and does nothing.
     */
    private final static int ACTION_BOOK_ORDER = 1;// 下单
    private final static int ACTION_PREVIEW_EBOOK = 2;// 预览电子书
    private final static int ACTION_SHARE = 3;// 分享
    private final static int ACTION_QQ_CHAT = 4;//企业qq咨询
    private final static int ACTION_CLOSE = 5;// 关闭页面

    /**
     * Used to start every screen except the chat intent, and finished by the close action when it
     * is a BaseCompatActivity.
     */
    private Context context;
    private ParamProvider paramProvider;

    public JsBridge(Context context) {
        this.context = context;
    }

    public void setParamProvider(ParamProvider paramProvider) {
        this.paramProvider = paramProvider;
    }

    /**
     * The annotation makes this method callable from page script once the object is added to a
     * WebView. Example: {"action":5,"para":"{}"} gives action 5 and an empty but non-null object,
     * so the screen closes. A missing or empty "para" leaves paraObj null and nothing is
     * dispatched, not even the close action.
     */
    @JavascriptInterface
    public void onAppFunc(String json) {
        if (!TextUtils.isEmpty(json)) {
            int action = 0;
            String para = "";
            JSONObject paraObj = null;
            // Any parse failure, and any exception thrown during dispatch (such as a non-numeric
            // share id), is caught here and only printed.
            try {
                JSONObject jsObj = new JSONObject(json);
                if (jsObj != null) {
                    action = jsObj.optInt("action", 0);
                    para = jsObj.optString("para", "");
                }
                if (!TextUtils.isEmpty(para)) {
                    paraObj = new JSONObject(para);
                }
                if (paraObj != null) {
                    dispatchAction(action, para, paraObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * para is passed alongside paraObj because the preview case deserializes the raw string with
     * Gson instead of reading single fields.
     */
    public void dispatchAction(int action, String para, JSONObject paraObj) {
        switch (action) {
            case ACTION_BOOK_ORDER: {
                String label = paraObj.optString("packagelabel", null);
                double price = paraObj.optDouble("price", 0);
                // qy（轻盈版）
                // zx（尊享版）
                if (!TextUtils.isEmpty(label)) {
                    BookOrderInfo info = new BookOrderInfo();
                    info.package_label = label;
                    info.price = price;
                    info.circle_id = paraObj.optInt("circle_id", 0);
                    info.num = paraObj.optInt("number",1);
                    // The comparison ignores case, so "QY" maps too; any other label leaves name
                    // at its default.
                    if ("qy".equals(label.toLowerCase()))
                        info.name = "轻盈版";
                    else if ("zx".equals(label.toLowerCase()))
                        info.name = "尊享版";
                    ConfirmNoDetailOrderActivity.start(context, info);
                }
            }
                break;
            case ACTION_PREVIEW_EBOOK: {
                try {
                    GenerateEBookData data = HttpClient.getInstance().getGson().fromJson(para,GenerateEBookData.class);
                    if (paramProvider != null) {
                        // Circle fields from the provider overwrite whatever the page sent for
                        // them.
                        PostToParam param = paramProvider.getPostParam();
                        data.circleId = param.circleId;
                        data.circleType = param.circleType;
                        data.circleName = param.name;
                    }
                    PreviewEBookWebActivity.start(context, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;
            case ACTION_SHARE: {
                String link = paraObj.optString("shareurl", "");
                String title = paraObj.optString("sharetitle", "");
                String text = paraObj.optString("sharecontent", "");
                // Id and type default to the string "0" so parseInt yields 0 when they are absent;
                // a non-numeric value throws and the share is not started.
                String shareId = paraObj.optString("shareid", "0");
                String shareType = paraObj.optString("sharetype", "0");
                SocialActivity.start(context, title, text, link, -1, Integer.parseInt(shareType), Integer.parseInt(shareId));
            }
            break;
            case ACTION_QQ_CHAT: {
                String qq = paraObj.optString("qq", "");
                if (!TextUtils.isEmpty(qq)) {
                    // The number is inserted into the chat link exactly as the page sent it.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1&src_type=web&web_src=oicqzone.com";
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started from the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is added; if no app can open the link,
                        // startActivity throws and a long toast with a phone fallback is shown
                        // instead.
                        OrganApplication.getAppContext().startActivity(intent);
                    } catch (Exception e) {
                        XLTToast.makeText(OrganApplication.getAppContext(), "您还没安装手机QQ，请电话联系4000000000 ",
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
            break;
            case ACTION_CLOSE:
                // Only an activity context can be finished; with any other context the request is
                // ignored.
                if (context instanceof BaseCompatActivity) {
                    ((BaseCompatActivity) context).finish();
                }
                break;

        }

    }
}
