/*
 * Static wrappers around the shared HttpClient singleton that build a request body, post it to a
 * fixed or caller-supplied server endpoint, and hand the decoded result and ServerError to the
 * caller's callback. Bodies are built in four ways: a Gson JsonObject filled field by field, a
 * JsonObjUtil chain, Gson serialization of a parameter bean, or a request object that supplies
 * both URL and body. Most methods pass the response through unchanged. findSchoolBaby filters the
 * returned list first, and getCustomerService and ApprovalPager write successful results to
 * HttpCacheHelper, keyed by URL and params. No state is held between calls apart from those cache
 * entries, and each callback runs whenever HttpClient delivers the response.
 */
package com.fentelin.organ.server;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.user.BookOrdersParam;
import com.fentelin.organ.server.bean.user.ClassOrdersParam;
import com.fentelin.organ.server.bean.user.DuihuanParam;
import com.fentelin.organ.server.bean.user.FamilyData;
import com.fentelin.organ.server.bean.user.MyOrdersParam;
import com.fentelin.organ.server.bean.user.MyPointsParam;
import com.fentelin.organ.server.bean.user.MyTopicParam;
import com.fentelin.organ.server.bean.user.PingjiaParam;
import com.fentelin.organ.server.bean.user.ReqAppInfo;
import com.fentelin.organ.server.bean.user.ReqBabayData;
import com.fentelin.organ.server.bean.user.ReqListApproval;
import com.fentelin.organ.server.bean.user.ReqModifyAppModel;
import com.fentelin.organ.server.bean.user.ReqModifyUserInfo;
import com.fentelin.organ.server.bean.user.ReqPostApproval;
import com.fentelin.organ.server.bean.user.ReqSchoolData;
import com.fentelin.organ.server.bean.user.ReqSuggestion;
import com.fentelin.organ.server.bean.user.RspAppData;
import com.fentelin.organ.server.bean.user.RspAppModel;
import com.fentelin.organ.server.bean.user.RspAttentionUserApp;
import com.fentelin.organ.server.bean.user.RspBrowser;
import com.fentelin.organ.server.bean.user.RspClassOrders;
import com.fentelin.organ.server.bean.user.RspCustomerServiceInfo;
import com.fentelin.organ.server.bean.user.RspHelperList;
import com.fentelin.organ.server.bean.user.RspListApproval;
import com.fentelin.organ.server.bean.user.RspListBabyData;
import com.fentelin.organ.server.bean.user.RspMemberList;
import com.fentelin.organ.server.bean.user.RspMyFollowAppListData;
import com.fentelin.organ.server.bean.user.RspMyOrders;
import com.fentelin.organ.server.bean.user.RspMyPoints;
import com.fentelin.organ.server.bean.user.RspMyTopic;
import com.fentelin.organ.server.bean.user.RspObject;
import com.fentelin.organ.server.bean.user.RspSchoolBaby;
import com.fentelin.organ.server.bean.user.RspShopPoints;
import com.fentelin.organ.server.bean.user.SchoolBabyData;
import com.fentelin.organ.server.bean.user.ShopPointsParam;
import com.fentelin.organ.server.bean.user.UploadFile;
import com.fentelin.organ.server.bean.user.event.ShouhuoParam;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields; every public method is static except those of the nested ApprovalPager, which
 * keeps one request object per instance.
 */
public class OrganApi {

	/**
	 * Passes the file to HttpClient.upload under the part name "avartar", with uid converted to a
	 * decimal string in the params map. callback is called without a null check, so it must be
	 * non-null.
	 */
	public static void uploadAvatar(long uid, File avatar, final ResponseCallback<UploadFile> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		HttpClient.getInstance().upload("user.php?mod=uploadavartar&cmdcode=2", UploadFile.class, new ResultCallback<UploadFile>() {
			@Override
			public void onResponse(UploadFile response, ServerError error) {
				callback.onResponse(response, error);
			}
		}, params, "avartar", avatar);
	}
	
    /**
     * 获取学校列表
     */
    public static void listSchools(final String province, String cityid, final String district,
            final ResponseCallback<ReqSchoolData> callback) {

        // Each location filter is added only when it is non-empty. TextUtils.isEmpty treats null
        // and a zero-length string alike, so passing null for all three sends an empty JSON
        // object.
        JsonObject jsReq = new JsonObject();

        if (!TextUtils.isEmpty(province)) {
            jsReq.addProperty("resideprovince", province);
        }
        if (!TextUtils.isEmpty(cityid)) {
            jsReq.addProperty("residecity", cityid);
        }
        if (!TextUtils.isEmpty(district)) {
            jsReq.addProperty("residedist", district);
        }

        // The null check makes callback optional here, unlike uploadAvatar and modifyBabyInfo,
        // which call it directly.
        HttpClient.getInstance().post("user.php?mod=schoollist&cmdcode=36", ReqSchoolData.class, new ResultCallback<ReqSchoolData>() {

            @Override
            public void onResponse(ReqSchoolData data, ServerError error) {
                if (callback != null) {
                    callback.onResponse(data, error);
                }
            }
        }, jsReq.toString());

    }

    /**
     * realname is always sent, even when null. The seven baby fields are added only when
     * baobaoData is non-null, so a null baobaoData sends realname alone.
     */
    public static void modifyBabyInfo(String realname, BabyData baobaoData, final ResponseCallback<RspObject> callback) {
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("realname", realname);

        if (baobaoData != null) {
            jsReq.addProperty("baobaoname", baobaoData.name);
            jsReq.addProperty("birthday", baobaoData.birthday);
            jsReq.addProperty("schoolid", baobaoData.schoolid);
            jsReq.addProperty("schoolname", baobaoData.classname);
            jsReq.addProperty("resideprovince", baobaoData.resideprovince);
            jsReq.addProperty("residecity", baobaoData.residecity);
            jsReq.addProperty("residedist", baobaoData.residedist);
        }

        // callback is not null-checked and must be supplied.
        HttpClient.getInstance().post("user.php?mod=modinfo&cmdcode=5", RspObject.class, new ResultCallback<RspObject>() {

            @Override
            public void onResponse(RspObject response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, jsReq.toString());
    }

    /**
     * 省市区
     * 
     * @param parentID 父ID
     */
    public static void listDistricts(final int parentID, final ResponseCallback<RspObject> callback) {

        JsonObject jsReq = new JsonObject();
        // parentID goes into the body as a JSON number under the key "parentID"; it is the only
        // input this request carries.
        jsReq.addProperty("parentID", parentID);

        HttpClient.getInstance().post("user.php?mod=district&cmdcode=11", RspObject.class, new ResultCallback<RspObject>() {

            @Override
            public void onResponse(RspObject response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }

            }
        }, jsReq.toString());

    }

    public static void findSchoolBaby(String query, final int type, final ResponseCallback<RspSchoolBaby> callback) {

        JsonObject jsReq = new JsonObject();
        // type selects both the endpoint and the body key together: 1 pairs sameschoolbaobao with
        // baobaouid, and any other value pairs getbaobaobymobile with mobile. The two branches
        // must stay paired if either changes.
        String reqUrl = null;
        if (type == 1) {
            // Type 1 treats query as a numeric baby uid. Long.parseLong throws NumberFormatException
            // on an empty or non-numeric query before any request goes out, so callers must validate
            // it first. Any other type sends query unchanged as a mobile number.
            jsReq.addProperty("baobaouid", Long.parseLong(query));
            reqUrl = "user.php?mod=sameschoolbaobao&cmdcode=108";
        } else {
            reqUrl = "user.php?mod=getbaobaobymobile&cmdcode=109";
            jsReq.addProperty("mobile", query);
        }

        HttpClient.getInstance().post(reqUrl, RspSchoolBaby.class, new ResultCallback<RspSchoolBaby>() {

            @Override
            public void onResponse(RspSchoolBaby response, ServerError error) {

                // Filtering applies only to type 1 with a non-null list. It reads the current
                // user's baby uid from AccountManager and, if that uid is positive, removes the
                // first entry with the same uid, then stops. For example, list uids 5, 7, 9 with
                // own uid 7 become 5, 9. If the baby data is null or its uid is 0, the list is
                // left as it came. Removal happens in place, so the caller receives the same
                // response object, only shorter.
                if (type == 1 && response != null && response.list != null) {
                    BabyData babData = AccountManager.getUserInfo2().getBaobaodata();
                    if (babData != null && babData.baobaouid > 0) {
                        long uid = babData.baobaouid;
                        Iterator<SchoolBabyData> itr = response.list.iterator();
                        while (itr.hasNext()) {
                            SchoolBabyData babyData = itr.next();
                            if (babyData.baobaouid == uid) {
                                itr.remove();
                                break;
                            }
                        }
                    }
                }
                // Reached for both types and for failed requests alike, so callback must be
                // non-null.
                callback.onResponse(response, error);
            }
        }, jsReq.toString());

    }

    /**
     * Gson serializes the fields of MyPointsParam into the body under their field names unless
     * they are annotated otherwise. Renaming a field in that bean therefore changes the key the
     * server receives.
     */
    public static void getMyPoints(MyPointsParam param, final ResponseCallback<RspMyPoints> callback) {

        HttpClient.getInstance().post("my.php?mod=mypoints&cmdcode=62", RspMyPoints.class, new ResultCallback<RspMyPoints>() {

            @Override
            public void onResponse(RspMyPoints response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }

    /**
     * Follows the same bean-to-JSON pattern as getMyPoints, but calls a post overload that takes
     * one extra argument, which the other methods here do not pass.
     */
    public static void exchangeIntegral(DuihuanParam param, final ResponseCallback<ObjectCode> callback) {
        HttpClient.getInstance().post("my.php?mod=integralexchange&cmdcode=93", ObjectCode.class, new ResultCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param), 30000);
    }

    public static void getMyTopics(MyTopicParam param, final ResponseCallback<RspMyTopic> callback) {

        HttpClient.getInstance().post("my.php?mod=mytopic&cmdcode=61", RspMyTopic.class, new ResultCallback<RspMyTopic>() {

            @Override
            public void onResponse(RspMyTopic response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }

    public static void getGiftList(ShopPointsParam param, final ResponseCallback<RspShopPoints> callback) {

        HttpClient.getInstance().post("my.php?mod=giftlist&cmdcode=92", RspShopPoints.class, new ResultCallback<RspShopPoints>() {

            @Override
            public void onResponse(RspShopPoints response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }

    /**
     * getMyOrders, confirmReceipt and submitComment are the only methods that use postMobile with
     * a mobile/ path. The other order lists, getClassOrders and getBookOrders, go through plain
     * post.
     */
    public static void getMyOrders(MyOrdersParam param, final ResponseCallback<RspMyOrders> callback) {
        HttpClient.getInstance().postMobile("mobile/order_list.php?cmdcode=51", RspMyOrders.class, new ResultCallback<RspMyOrders>() {

            @Override
            public void onResponse(RspMyOrders response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }

    public static void getClassOrders(ClassOrdersParam param, final ResponseCallback<RspClassOrders> callback) {
    	HttpClient.getInstance().post("classroom.php?mod=getMyCourseOrederList&cmdcode=158", RspClassOrders.class, new ResultCallback<RspClassOrders>() {

            @Override
            public void onResponse(RspClassOrders response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }
    
    /**
     * BookOrderList has no import, so Java resolves it from this class's own package,
     * com.fentelin.organ.server.
     */
    public static void getBookOrders(BookOrdersParam param, final ResponseCallback<BookOrderList> callback) {
    	HttpClient.getInstance().post("book.php?mod=getmybookorders&cmdcode=159", BookOrderList.class, new ResultCallback<BookOrderList>() {

            @Override
            public void onResponse(BookOrderList response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }

    /**
     * ShouhuoParam comes from the event subpackage, unlike the other parameter beans, but it is
     * serialized the same way.
     */
    public static void confirmReceipt(ShouhuoParam param, final ResponseCallback<ObjectCode> callback) {
        HttpClient.getInstance().postMobile("mobile/receive_confirm.php?cmdcode=58", ObjectCode.class, new ResultCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }

    public static void submitComment(PingjiaParam param, final ResponseCallback<ObjectCode> callback) {
        HttpClient.getInstance().postMobile("mobile/comment_up.php?cmdcode=59", ObjectCode.class, new ResultCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(param));
    }

    /**
     * 发送反馈信息
     */
    public static void postSuggestion(final ReqSuggestion reqSuggestion, final ResultCallback<JSONObject> callback) {
        // Both the URL and the body come from reqSuggestion. When reqSuggestion is null, nothing
        // is sent and callback is never invoked, so a caller waiting on it gets no answer. When it
        // is non-null, callback is called without a check.
        if (reqSuggestion != null) {
            HttpClient.getInstance().post(reqSuggestion.getReqUrl(), JSONObject.class, new ResultCallback<JSONObject>() {

                @Override
                public void onResponse(JSONObject response, ServerError error) {
                    callback.onResponse(response, error);
                }
            }, reqSuggestion.getReqParams());
        }

    }

    /**
     * Sends no parameters of its own. The null check on callback lets it be omitted.
     */
    public static void getHelperList(final ResultCallback<RspHelperList> callback) {
        HttpClient.getInstance().post("my.php?mod=helplist&cmdcode=94", RspHelperList.class, new ResultCallback<RspHelperList>() {

            @Override
            public void onResponse(RspHelperList response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, "");
    }

    public static void getBrowseRecords(long topicid, String queryOrderby, String queryPager,
            final ResponseCallback<RspBrowser> callback) {
        // tid is always sent as a number. The ordering and pager strings are passed through as-is,
        // and omitted when null or empty.
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("tid", topicid);
        if (!TextUtils.isEmpty(queryOrderby)) {
            jsReq.addProperty("query_orderby", queryOrderby);
        }
        if (!TextUtils.isEmpty(queryPager)) {
            jsReq.addProperty("query_pager", queryPager);
        }

        HttpClient.getInstance().post("topic.php?mod=gettopicbrowserecords&cmdcode=88", RspBrowser.class,
                new ResultCallback<RspBrowser>() {

                    @Override
                    public void onResponse(RspBrowser response, ServerError error) {
                        if (callback != null) {
                            callback.onResponse(response, error);
                        }

                    }
                }, jsReq.toString());

    }

    public static void modifyGx(long uid, long baobaoUid, int baobaoGxid, String baobaoGxname,
            final ResponseCallback<ObjectCode> callback) {
        JsonObject jsReq = new JsonObject();

        // All four values are always sent, including a null gxname. uid and baobaouid are both
        // sent, so the request names both the user and the baby whose gxid changes.
        jsReq.addProperty("uid", uid);
        jsReq.addProperty("baobaouid", baobaoUid);
        jsReq.addProperty("gxid", baobaoGxid);
        jsReq.addProperty("gxname", baobaoGxname);

        HttpClient.getInstance().post("user.php?mod=modgx&cmdcode=123", ObjectCode.class, new ResultCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode response, ServerError error) {

                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, jsReq.toString());

    }

    /**
     * 设置用户管理状态
     */
    public static void setManagerStatus(long circleId, long uid, int attentionType,
            final ResponseCallback<ObjectCode> callback) {

        // uid and circle_id are always sent as numbers; there are no optional keys in this
        // request.
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("uid", uid);
        jsReq.addProperty("circle_id", circleId);
        // attentionType is sent unchanged as attention_type.
        jsReq.addProperty("attention_type", attentionType);
        
        HttpClient.getInstance().post("circle.php?mod=circle&ac=setmangerstatus&cmdcode=22", ObjectCode.class,
                new ResultCallback<ObjectCode>() {

                    @Override
                    public void onResponse(ObjectCode response, ServerError error) {

                        if (callback != null) {
                            callback.onResponse(response, error);
                        }
                    }
                }, jsReq.toString());
    }

    /**
     * 提交申请
     */
    public static void postApproval(final ReqPostApproval reqApproval, final ResponseCallback<ObjectCode> callback) {

        // reqApproval supplies both the URL and the body and is dereferenced immediately. A null
        // reqApproval throws NullPointerException before anything is sent, unlike postSuggestion,
        // which silently returns.
        String reqUrl = reqApproval.getReqUrl();
        String reqParams = reqApproval.getReqParams();

        HttpClient.getInstance().post(reqUrl, ObjectCode.class, new ResultCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, reqParams);
    }

    /**
     * 修改baobaoData
     */
    public static void postBabyData(final ReqBabayData reqBabayData, final ResponseCallback<ObjectCode> callback) {

        // Same precondition as postApproval: reqBabayData must be non-null, since its URL and
        // params are read before posting.
        String reqUrl = reqBabayData.getReqUrl();
        String reqParams = reqBabayData.getReqParams();

        HttpClient.getInstance().post(reqUrl, ObjectCode.class, new ResultCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, reqParams);

    }

    /**
     * callback is not null-checked and must be supplied.
     */
    public static void getBabyList(final ResponseCallback<RspListBabyData> callback) {

        HttpClient.getInstance().post("my.php?mod=baobaoinfo&cmdcode=37", RspListBabyData.class, new ResultCallback<RspListBabyData>() {

            @Override
            public void onResponse(RspListBabyData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, "");

    }

    /**
     * 修改userinfo
     */
    public static void modifyUserInfo(final ReqModifyUserInfo reqModify, final ResponseCallback<JSONObject> callback) {
        // reqModify must be non-null. The result is decoded as a raw JSONObject rather than a
        // bean, so the caller parses fields itself.
        String reqUrl = reqModify.getReqUrl();
        String reqParams = reqModify.getReqParams();

        HttpClient.getInstance().post(reqUrl, JSONObject.class, new ResultCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }

            }
        }, reqParams);
    }

    public static void getCustomerService(final ResponseCallback<RspCustomerServiceInfo> callback) {

        HttpClient.getInstance().post("my.php?mod=customservice&cmdcode=137", RspCustomerServiceInfo.class,
                new ResultCallback<RspCustomerServiceInfo>() {

                    @Override
                    public void onResponse(RspCustomerServiceInfo response, ServerError error) {
                        ServerError serverError = error;
                        RspCustomerServiceInfo serviceInfo = response;

                        // Success means no error and a non-null response, and only then is the
                        // response saved as JSON. Any other outcome, including a null response
                        // with no error, falls back to the cache. The save and the lookup use the
                        // same URL and params pair and must change together.
                        if (serverError == null && serviceInfo != null) {
                            // 存缓存
                            HttpCacheHelper.getInstance().saveCache("my.php?mod=customservice&cmdcode=137", "",
                                    HttpClient.getInstance().getGson().toJson(serviceInfo));
                        } else {
                            // 取缓存
                            RspCustomerServiceInfo cachedData = HttpCacheHelper.getInstance().getCached(
                                    "my.php?mod=customservice&cmdcode=137", "", RspCustomerServiceInfo.class);

                            // On a cache hit the error is cleared, so the caller sees a success
                            // carrying earlier data and cannot tell it came from the cache. On a
                            // miss, the original response and error pass through unchanged; for
                            // example, a network failure with nothing cached still arrives as null
                            // plus the error.
                            if (cachedData != null) {
                                serviceInfo = cachedData;
                                serverError = null;
                            }
                        }

                        if (callback != null) {
                            callback.onResponse(serviceInfo, serverError);
                        }
                    }
                }, "");

    }

    /**
     * 获取家庭有关信息的统计数据（话题，问题等..）
     */
    public static void getFamilyData(long circle_id, long uid, final ResponseCallback<FamilyData> callback) {

        // uid and circle_id are always sent; the decoded FamilyData is forwarded untouched.
        JsonObject jsReq = new JsonObject();
        jsReq.addProperty("uid", uid);
        jsReq.addProperty("circle_id", circle_id);

        HttpClient.getInstance().post("topic.php?mod=getmembertopiccount&cmdcode=138", FamilyData.class,
                new ResultCallback<FamilyData>() {

                    @Override
                    public void onResponse(FamilyData response, ServerError error) {

                        if (callback != null) {
                            callback.onResponse(response, error);
                        }
                    }
                }, jsReq.toString());
    }

    /**
     * token变化时通知服务器
     */
    public static void modifyToken(String oldToken, String newToken, String appid) {

        // The request is skipped only when both tokens are non-null and equal. If either token is
        // null, the request is sent. For example, "a" and "a" return early, while null and null
        // still post.
        if (oldToken != null && newToken != null) {
            if (oldToken.equals(newToken)) {
                return;
            }
        }

        // The body carries three keys, token_old, token_new and appid, each taking the value
        // passed in.
        String reqParams = JsonObjUtil.getInstance().addParam("token_old", oldToken).addParam("token_new", newToken)
                .addParam("appid", appid).toJsonString();

        // The response and any error are ignored. The method has no callback, so callers cannot
        // learn whether the server accepted the change.
        HttpClient.getInstance().post("user.php?mod=mod_token&cmdcode=140", JSONObject.class, new ResultCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, ServerError error) {

            }
        }, reqParams);
    }

    /*********** APP SECTION ***********/

    /**
     * 通过邀请码加入APP
     */
    public static void joinApp(String invitecode, final ResponseCallback<RspAttentionUserApp> callback) {

        // invitecode is sent as given, with no empty check, and the result describes the app the
        // user joined.
        JsonObject object = new JsonObject();
        object.addProperty("invitecode", invitecode);
        HttpClient.getInstance().post("user.php?mod=intoapp&cmdcode=147", RspAttentionUserApp.class,
                new ResultCallback<RspAttentionUserApp>() {

                    @Override
                    public void onResponse(RspAttentionUserApp response, ServerError error) {

                        if (callback != null) {
                            callback.onResponse(response, error);
                        }

                    }
                }, object.toString());
    }

    /**
     * 获取APP当前成员
     */
    public static void getAppMembers(long appboxId, final ResponseCallback<RspMemberList> callback) {

        JsonObject object = new JsonObject();
        // appboxid is sent as a number; the member list comes back decoded as RspMemberList.
        object.addProperty("appboxid", appboxId);
        HttpClient.getInstance().post("user.php?mod=appmemberlist&cmdcode=148", RspMemberList.class,
                new ResultCallback<RspMemberList>() {

                    @Override
                    public void onResponse(RspMemberList response, ServerError error) {
                        if (callback != null) {
                            callback.onResponse(response, error);
                        }
                    }
                }, object.toString());
    }

    /**
     * 移除APP成员
     */
    public static void removeAppMember(long appboxId, long uid, boolean checkPermission,
            final ResponseCallback<ObjectCode> callback) {

        JsonObject jsObject = new JsonObject();
        jsObject.addProperty("appboxid", appboxId);
        jsObject.addProperty("uid", uid);
        // The boolean is mapped to a numeric flag: true sends 1 and false sends 0.
        jsObject.addProperty("flag", checkPermission ? 1 : 0);

        HttpClient.getInstance().post("user.php?mod=delappmember&cmdcode=152", ObjectCode.class, new ResultCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, jsObject.toString());

    }

    /**
     * 查询APP数据
     */
    public static void getAppData(final ReqAppInfo req, final ResponseCallback<RspAppData> callback) {

        // Same null handling as postSuggestion: with a null req, nothing is sent and callback
        // never fires.
        if (req != null) {
            HttpClient.getInstance().post(req.getReqUrl(), RspAppData.class, new ResultCallback<RspAppData>() {

                @Override
                public void onResponse(RspAppData response, ServerError error) {
                    if (callback != null) {
                        callback.onResponse(response, error);
                    }
                }
            }, req.getReqParams());
        }
    }

    /**
     * 请求APPbox的当前已关注列表
     */
    public static void getFollowedApps(final ResponseCallback<RspMyFollowAppListData> callback) {
        // Sends no parameters of its own; the null check makes callback optional.
        HttpClient.getInstance().post("user.php?mod=applist&cmdcode=150", RspMyFollowAppListData.class,
                new ResultCallback<RspMyFollowAppListData>() {

                    @Override
                    public void onResponse(RspMyFollowAppListData response, ServerError error) {

                        if (callback != null) {
                            callback.onResponse(response, error);
                        }
                    }
                }, "");
    }

    /**
     * 删除APP
     */
    public static void deleteApp(long appboxid, final ResponseCallback<JSONObject> callback) {
        // The body holds the single key appboxid, built through JsonObjUtil rather than
        // JsonObject.
        String jsReq = JsonObjUtil.getInstance().addParam("appboxid", appboxid).toJsonString();
        HttpClient.getInstance().post("user.php?mod=delapp&cmdcode=151", JSONObject.class, new ResultCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, ServerError error) {

                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, jsReq);
    }

    /**
     * 修改APPModel
     */
    public static void postAppModel(final ReqModifyAppModel reqModifyAppModel,
            final ResponseCallback<RspAppModel> callback) {
        // reqModifyAppModel must be non-null, because its URL and params are read before posting.
        String reqUrl = reqModifyAppModel.getReqUrl();
        String reqParams = reqModifyAppModel.getReqParams();

        HttpClient.getInstance().post(reqUrl, RspAppModel.class, new ResultCallback<RspAppModel>() {

            @Override
            public void onResponse(RspAppModel response, ServerError error) {

                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, reqParams);
    }

    /**
     * 切换APPModel
     */
    public static void changeApp(long appboxid, final ResponseCallback<RspAppModel> callback) {
        // Uses the same body shape as deleteApp, but posts to my.php and decodes the result as
        // RspAppModel.
        String jsReq = JsonObjUtil.getInstance().addParam("appboxid", appboxid).toJsonString();
        HttpClient.getInstance().post("my.php?mod=changeapp&cmdcode=157", RspAppModel.class, new ResultCallback<RspAppModel>() {

            @Override
            public void onResponse(RspAppModel response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, jsReq);
    }

    /**
     * 修改APP名称
     */
    public static void modifyAppName(long currAppBoxId, String newAppName, final ResponseCallback<JSONObject> callback) {
        // Both appboxid and appname are always added; newAppName is not checked for null or empty.
        String jsReq = JsonObjUtil.getInstance().addParam("appboxid", currAppBoxId).addParam("appname", newAppName)
                .toJsonString();

        HttpClient.getInstance().post("user.php?mod=modappname&cmdcode=160", JSONObject.class, new ResultCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, ServerError error) {
                if (callback != null) {
                    callback.onResponse(response, error);
                }
            }
        }, jsReq);
    }

    /**
     * 分页加载申请列表，成功时写入缓存
     * 
     * @see PagedSource
     */
    public static class ApprovalPager implements PagedSource {

        /**
         * Every loadPage call mutates this request by writing page and count into it.
         * loadCachedList and getData therefore read the cache entry for whichever page and count
         * were set last.
         */
        private ReqListApproval request;

        public ApprovalPager(ReqListApproval reqListApproval) {
            request = reqListApproval;
        }

        @Override
        public void loadPage(int page, int count, final ResponseCallback callback) {
            // Page and count are written before the URL and params are read, so both strings
            // include them. The final copies taken here become the cache key inside the callback,
            // so a later loadPage on the same pager cannot change the key of a response still in
            // flight.
            request.setPage(page);
            request.setGetcount(count);
            final String reqUrl = request.getReqUrl();
            final String reqParams = request.getReqParams();

            HttpClient.getInstance().post(reqUrl, RspListApproval.class, new ResultCallback<RspListApproval>() {

                @Override
                public void onResponse(RspListApproval response, ServerError error) {

                    // Only successful non-null responses are cached, under exactly the URL and
                    // params that produced them. A failure leaves any earlier entry in place and
                    // reaches callback as-is, with none of the cache fallback that
                    // getCustomerService applies.
                    if (error == null && response != null) {
                        // 存缓存
                        HttpCacheHelper.getInstance().saveCache(reqUrl, reqParams,
                                HttpClient.getInstance().getGson().toJson(response));
                    }

                    if (callback != null) {
                        callback.onResponse(response, error);
                    }
                }
            }, reqParams);
        }

        /**
         * 拿缓存
         */
        public RspListApproval loadCachedList() {
            // Looks up the cache with the request's current URL and params. After loadPage(2, 20),
            // for example, it finds data only if a page-2, count-20 request succeeded earlier.
            // Before any loadPage call, it uses whatever page and count the request held when it
            // was passed in.
            return HttpCacheHelper.getInstance().getCached(request.getReqUrl(), request.getReqParams(),
                    RspListApproval.class);
        }

        @Override
        public Object getData() {
            // Returns the cached list, not fresh server data; no network request is made here.
            return loadCachedList();
        }
    }

}
