/*
 * Wraps the shop server calls as static methods. Each one turns its request bean into JSON with
 * the HttpClient's shared Gson, hands it to the HttpClient singleton along with a path and the
 * expected response class, and passes the parsed response and any ServerError straight to the
 * caller's ResponseCallback. Some methods fix the path in code; others read it from the request
 * bean's URL or url field, so the bean decides the endpoint. Payment and purchase calls use the
 * timed request methods with a 30 * 1000 timeout. The nested PagedSource classes build a request
 * bean from their own fields plus the page index, giving list screens one way to load pages.
 */
package com.fentelin.organ.server;

import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.server.bean.shop.RecvAdvertisementData;
import com.fentelin.organ.server.bean.shop.RecvClassDetail;
import com.fentelin.organ.server.bean.shop.RecvClassifyDetailGoodsData;
import com.fentelin.organ.server.bean.shop.RecvClassifyGoodsData;
import com.fentelin.organ.server.bean.shop.RecvDiscountGoodsData;
import com.fentelin.organ.server.bean.shop.RecvGoodsIdData;
import com.fentelin.organ.server.bean.shop.RecvHotGoodsData;
import com.fentelin.organ.server.bean.shop.RecvListAdressData;
import com.fentelin.organ.server.bean.shop.RecvLogisticsQueryData;
import com.fentelin.organ.server.bean.shop.RecvRecommendGoodsData;
import com.fentelin.organ.server.bean.shop.RecvSearchGoodsData;
import com.fentelin.organ.server.bean.shop.RecvSearchHotGoodsData;
import com.fentelin.organ.server.bean.shop.RecvShopCartData;
import com.fentelin.organ.server.bean.shop.RecvShopHomeGoodsData;
import com.fentelin.organ.server.bean.shop.SendAddAdressData;
import com.fentelin.organ.server.bean.shop.SendAddShopCartData;
import com.fentelin.organ.server.bean.shop.SendAdvertisementData;
import com.fentelin.organ.server.bean.shop.SendBookUpdateOrderData;
import com.fentelin.organ.server.bean.shop.SendClassUpdateOrderData;
import com.fentelin.organ.server.bean.shop.SendClassifyDetailGoodsData;
import com.fentelin.organ.server.bean.shop.SendClassifyGoodsData;
import com.fentelin.organ.server.bean.shop.SendDeleteAdressData;
import com.fentelin.organ.server.bean.shop.SendDeleteShopCartData;
import com.fentelin.organ.server.bean.shop.SendDiscountGoodsData;
import com.fentelin.organ.server.bean.shop.SendEditAdressData;
import com.fentelin.organ.server.bean.shop.SendGoodsIdData;
import com.fentelin.organ.server.bean.shop.SendListAdressData;
import com.fentelin.organ.server.bean.shop.SendLogisticsData;
import com.fentelin.organ.server.bean.shop.SendPayBookOrderData;
import com.fentelin.organ.server.bean.shop.SendPayByOrderData;
import com.fentelin.organ.server.bean.shop.SendPayClassOrderData;
import com.fentelin.organ.server.bean.shop.SendPayGetOrderData;
import com.fentelin.organ.server.bean.shop.SendSearchGoodsData;
import com.fentelin.organ.server.bean.shop.SendSearchHotGoodsData;
import com.fentelin.organ.server.bean.shop.SendShopCartData;
import com.fentelin.organ.server.bean.shop.SendShopHomeGoodsData;
import com.fentelin.organ.server.bean.shop.SendUpdateOrderData;

import org.json.JSONObject;

/**
 * Holds no instance state: every member is static. Call sites reach the server only through the
 * HttpClient singleton, so all calls here share its configuration.
 */
public class ShopApi {
    /**
     * The mode of SendDiscountGoodsData: 1 recommend, 2 discount, 3 hot.
     */
    public static int MODE_RECOMMEND = 1;
    /**
     * The mode fields are public static and not final. Each paged source reads them when it builds
     * a request, so the request carries whatever value the field holds at that moment.
     */
    public static int MODE_DISCOUNT = 2;
    public static int MODE_HOT = 3;

    /**
     * Uses a fixed path, unlike the bean-driven calls below. The anonymous ResultCallback only
     * adapts HttpClient's callback type to ResponseCallback, handing over the response and error
     * without checking either.
     */
    public static void loadAdvertisement(SendAdvertisementData sendData,
            final ResponseCallback<RecvAdvertisementData> callback) {
        HttpClient.getInstance().post("user.php?mod=ad&cmdcode=15", RecvAdvertisementData.class,
                new ResultCallback<RecvAdvertisementData>() {
                    @Override
                    public void onResponse(RecvAdvertisementData response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * The endpoint comes from sendData.URL, so a null sendData throws NullPointerException before
     * any request is made. A bean whose URL is unset sends whatever path that field holds.
     */
    public static void loadShopHomeGoods(SendShopHomeGoodsData sendData,
            final ResponseCallback<RecvShopHomeGoodsData> callback) {
        HttpClient.getInstance().post(sendData.URL, RecvShopHomeGoodsData.class, new ResultCallback<RecvShopHomeGoodsData>() {
            @Override
            public void onResponse(RecvShopHomeGoodsData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Takes the same SendDiscountGoodsData type as the discount, recommend and hot calls but
     * parses the reply into RecvClassDetail. The bean's URL, not the method, decides which
     * endpoint answers.
     */
    public static void loadClassDetail(SendDiscountGoodsData sendData,
            final ResponseCallback<RecvClassDetail> callback) {
        HttpClient.getInstance().post(sendData.URL, RecvClassDetail.class, new ResultCallback<RecvClassDetail>() {
            @Override
            public void onResponse(RecvClassDetail response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Shares its request bean type with loadRecommendGoods and loadHotGoods. The mode given to
     * SendDiscountGoodsData is what tells the three listings apart, as the paged sources at the
     * end show.
     */
    public static void loadDiscountGoods(SendDiscountGoodsData sendData,
            final ResponseCallback<RecvDiscountGoodsData> callback) {
        HttpClient.getInstance().post(sendData.URL, RecvDiscountGoodsData.class, new ResultCallback<RecvDiscountGoodsData>() {
            @Override
            public void onResponse(RecvDiscountGoodsData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Example: RecommendGoodsSource asking for page 1 builds SendDiscountGoodsData(MODE_RECOMMEND,
     * 1), that is (1, 1), and its URL field supplies the path.
     */
    public static void loadRecommendGoods(SendDiscountGoodsData sendData,
            final ResponseCallback<RecvRecommendGoodsData> callback) {
        HttpClient.getInstance().post(sendData.URL, RecvRecommendGoodsData.class, new ResultCallback<RecvRecommendGoodsData>() {
            @Override
            public void onResponse(RecvRecommendGoodsData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Same flow as loadDiscountGoods with a RecvHotGoodsData reply. HotGoodsSource calls it with
     * mode 3.
     */
    public static void loadHotGoods(SendDiscountGoodsData sendData,
            final ResponseCallback<RecvHotGoodsData> callback) {
        HttpClient.getInstance().post(sendData.URL, RecvHotGoodsData.class, new ResultCallback<RecvHotGoodsData>() {
            @Override
            public void onResponse(RecvHotGoodsData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * The path comes from the bean's URL field. Fields of SendClassifyGoodsData not marked
     * otherwise go into the Gson body.
     */
    public static void loadClassifyGoods(SendClassifyGoodsData sendData,
            final ResponseCallback<RecvClassifyGoodsData> callback) {
        HttpClient.getInstance().post(sendData.URL, RecvClassifyGoodsData.class, new ResultCallback<RecvClassifyGoodsData>() {
            @Override
            public void onResponse(RecvClassifyGoodsData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Sends on the HttpClient.TYPE_PAY request type with a timeout argument of 30 * 1000 = 30000.
     * The reply stays a raw JSONObject, so callers read its keys themselves and no shop bean
     * shields them from a changed layout.
     */
    public static void requestPayGetOrder(SendPayGetOrderData sendData, final ResponseCallback<JSONObject> callback) {
        HttpClient.getInstance().requestByTypeWithTimeout(HttpClient.TYPE_PAY, sendData.URL, JSONObject.class,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData), 30 * 1000);
    }

    /**
     * Like requestPayGetOrder, but the path is fixed in code and sendData only supplies the body.
     */
    public static void requestPayByOrder(SendPayByOrderData sendData, final ResponseCallback<JSONObject> callback) {
        HttpClient.getInstance().requestByTypeWithTimeout(HttpClient.TYPE_PAY, "mobile/updatecharge.php?cmdcode=57",
                JSONObject.class, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData), 30 * 1000);
    }

    /**
     * Uses requestWithTimeout with no request type, so HttpClient picks its default routing. The
     * timeout argument is the same 30000 as the pay-type calls.
     */
    public static void requestPayClassOrder(SendPayClassOrderData sendData,
            final ResponseCallback<JSONObject> callback) {
        HttpClient.getInstance().requestWithTimeout("classroom.php?mod=join&cmdcode=90", JSONObject.class, new ResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData), 30 * 1000);
    }

    /**
     * Same shape as requestPayClassOrder, with the book purchase path and a SendPayBookOrderData
     * body.
     */
    public static void requestPayBookOrder(SendPayBookOrderData sendData,
            final ResponseCallback<JSONObject> callback) {
        HttpClient.getInstance().requestWithTimeout("book.php?mod=buybook&cmdcode=130", JSONObject.class, new ResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData), 30 * 1000);
    }

    /**
     * The path comes from the bean. SearchGoodsSource is the paged caller, building the bean from
     * its keyword and the page index.
     */
    public static void searchGoods(SendSearchGoodsData sendData,
            final ResponseCallback<RecvSearchGoodsData> callback) {
        HttpClient.getInstance().post(sendData.URL, RecvSearchGoodsData.class, new ResultCallback<RecvSearchGoodsData>() {
            @Override
            public void onResponse(RecvSearchGoodsData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Fixed path. The list it returns is independent of any keyword, since the keyword-driven call
     * is searchGoods.
     */
    public static void loadSearchHotGoods(SendSearchHotGoodsData sendData,
            final ResponseCallback<RecvSearchHotGoodsData> callback) {
        HttpClient.getInstance().post("mobile/hotsearch.php?cmdcode=121", RecvSearchHotGoodsData.class,
                new ResultCallback<RecvSearchHotGoodsData>() {
                    @Override
                    public void onResponse(RecvSearchHotGoodsData response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Fixed path. ClassifyDetailSource builds the bean, so the sort fields and page index sent
     * here are the ones that source holds.
     */
    public static void loadClassifyDetailGoods(SendClassifyDetailGoodsData sendData,
            final ResponseCallback<RecvClassifyDetailGoodsData> callback) {
        HttpClient.getInstance().post("mobile/category.php?cmdcode=44", RecvClassifyDetailGoodsData.class,
                new ResultCallback<RecvClassifyDetailGoodsData>() {
                    @Override
                    public void onResponse(RecvClassifyDetailGoodsData response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * The response class is Object, so no shop bean is built. Callers that only need to know
     * whether the edit succeeded should look at error.
     */
    public static void editAddress(SendEditAdressData sendData, final ResponseCallback<Object> callback) {
        HttpClient.getInstance().post("mobile/update_address.php?cmdcode=46", Object.class, new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));

    }

    /**
     * Uses the HttpClient.TYPE_LOGISTICS request type and the lowercase url field. The body passed
     * is "", so the query must travel in sendData.url itself.
     */
    public static void queryLogistics(SendLogisticsData sendData,
            final ResponseCallback<RecvLogisticsQueryData> callback) {
        HttpClient.getInstance().requestByType(HttpClient.TYPE_LOGISTICS, sendData.url, RecvLogisticsQueryData.class,
                new ResultCallback<RecvLogisticsQueryData>() {
                    @Override
                    public void onResponse(RecvLogisticsQueryData response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, "");
    }

    /**
     * Object response like editAddress. The address to remove is named only by what
     * SendDeleteAdressData serializes.
     */
    public static void deleteAddress(SendDeleteAdressData sendData, final ResponseCallback<Object> callback) {
        HttpClient.getInstance().post("mobile/dele_address.php?cmdcode=47", Object.class, new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));

    }

    /**
     * Object response. A caller that shows the new address needs to reload through
     * loadAddressList, since this reply is not parsed into a bean.
     */
    public static void addAddress(SendAddAdressData sendData, final ResponseCallback<Object> callback) {
        HttpClient.getInstance().post("mobile/add_address.php?cmdcode=45", Object.class, new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Fixed path with no query string, unlike its neighbours. The goods id travels only in the
     * JSON body.
     */
    public static void loadGoodsInfo(SendGoodsIdData sendData,
            final ResponseCallback<RecvGoodsIdData> callback) {
        HttpClient.getInstance().post("mobile/goods_info.php", RecvGoodsIdData.class,
                new ResultCallback<RecvGoodsIdData>() {
                    @Override
                    public void onResponse(RecvGoodsIdData response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Fixed path. The cart contents arrive as RecvShopCartData; deleteShopCartItems and
     * addToShopCart change the cart but return only Object.
     */
    public static void loadShopCart(SendShopCartData sendData,
            final ResponseCallback<RecvShopCartData> callback) {
        HttpClient.getInstance().post("mobile/mycart.php?cmdcode=49", RecvShopCartData.class, new ResultCallback<RecvShopCartData>() {
            @Override
            public void onResponse(RecvShopCartData response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * The items to remove are whatever SendDeleteShopCartData serializes. The Object reply means
     * callers reload the cart with loadShopCart to see the result.
     */
    public static void deleteShopCartItems(SendDeleteShopCartData sendData, final ResponseCallback<Object> callback) {
        HttpClient.getInstance().post("mobile/dele_cart_goods.php?cmdcode=50", Object.class, new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Object reply. The cart state after adding is not returned.
     */
    public static void addToShopCart(SendAddShopCartData sendData, final ResponseCallback<Object> callback) {
        HttpClient.getInstance().post("mobile/addtocart.php?cmdcode=54", Object.class, new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Fixed path. It returns the list that addAddress, editAddress and deleteAddress change.
     */
    public static void loadAddressList(SendListAdressData sendData, final ResponseCallback<RecvListAdressData> callback) {
        HttpClient.getInstance().post("mobile/user_address.php?cmdcode=48", RecvListAdressData.class,
                new ResultCallback<RecvListAdressData>() {
                    @Override
                    public void onResponse(RecvListAdressData response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Uses request instead of post, so HttpClient's request method decides how the call is sent.
     */
    public static void updateClassOrder(SendClassUpdateOrderData sendData,
            final ResponseCallback<Object> callback) {
        HttpClient.getInstance().request("classroom.php?mod=updateorder&cmdcode=91", Object.class,
                new ResultCallback<Object>() {
                    @Override
                    public void onResponse(Object response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Sends to the same path as updateClassOrder. Only the serialized SendBookUpdateOrderData body
     * differs between the two calls.
     */
    public static void updateBookOrder(SendBookUpdateOrderData sendData,
            final ResponseCallback<Object> callback) {
        HttpClient.getInstance().request("classroom.php?mod=updateorder&cmdcode=91", Object.class,
                new ResultCallback<Object>() {
                    @Override
                    public void onResponse(Object response, ServerError error) {
                        callback.onResponse(response, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Goes through post on a mobile path, unlike the two classroom order updates above.
     */
    public static void updateOrder(SendUpdateOrderData sendData, final ResponseCallback<Object> callback) {
        HttpClient.getInstance().post("mobile/updateorder.php?cmdcode=55", Object.class, new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                callback.onResponse(response, error);
            }
        }, HttpClient.getInstance().getGson().toJson(sendData));
    }

    /**
     * Reads discount goods page by page. loadPage ignores pageSize, and the raw ResponseCallback
     * hands the RecvDiscountGoodsData to the caller untyped. getData returns defaultResult, which
     * returns null, so it never holds a loaded page.
     */
    public static class DiscountGoodsSource implements PagedSource {
        @Override
        public void loadPage(int pageIndex, int pageSize, final ResponseCallback callback) {
            // Example: loadPage(3, 20, cb) builds SendDiscountGoodsData(2, 3), which uses
            // MODE_DISCOUNT with page 3. The 20 goes nowhere.
            loadDiscountGoods(new SendDiscountGoodsData(MODE_DISCOUNT, pageIndex), new ResponseCallback<RecvDiscountGoodsData>() {
                @Override
                public void onResponse(RecvDiscountGoodsData data, ServerError error) {
                    callback.onResponse(data, error);
                }
            });
        }

        /**
         * Returns null, and getData returns this value unchanged.
         */
        public RecvDiscountGoodsData defaultResult() {
            return null;
        }

        @Override
        public Object getData() {
            return defaultResult();
        }
    }

    /**
     * Same pattern as DiscountGoodsSource with MODE_RECOMMEND and loadRecommendGoods. getData also
     * returns null through defaultResult.
     */
    public static class RecommendGoodsSource implements PagedSource {
        @Override
        public void loadPage(int pageIndex, int pageSize, final ResponseCallback callback) {
            // The typed RecvRecommendGoodsData is passed to the raw callback, so the receiver must
            // cast it back.
            loadRecommendGoods(new SendDiscountGoodsData(MODE_RECOMMEND, pageIndex), new ResponseCallback<RecvRecommendGoodsData>() {
                @Override
                public void onResponse(RecvRecommendGoodsData data, ServerError error) {
                    callback.onResponse(data, error);
                }
            });
        }

        @Override
        public Object getData() {
            return defaultResult();
        }

        public RecvRecommendGoodsData defaultResult() {
            return null;
        }
    }

    /**
     * Same pattern with MODE_HOT and loadHotGoods. getData returns null through defaultResult.
     */
    public static class HotGoodsSource implements PagedSource {
        @Override
        public void loadPage(int pageIndex, int pageSize, final ResponseCallback callback) {
            // Example: page 2 builds SendDiscountGoodsData(3, 2) and forwards the RecvHotGoodsData
            // reply untyped.
            loadHotGoods(new SendDiscountGoodsData(MODE_HOT, pageIndex), new ResponseCallback<RecvHotGoodsData>() {
                @Override
                public void onResponse(RecvHotGoodsData data, ServerError error) {
                    callback.onResponse(data, error);
                }
            });
        }

        @Override
        public Object getData() {
            return defaultResult();
        }

        public RecvHotGoodsData defaultResult() {
            return null;
        }
    }

    /**
     * Search results for one keyword, page by page. getData returns null through defaultResult.
     */
    public static class SearchGoodsSource implements PagedSource {
        /**
         * Public and mutable, and read on every loadPage. Changing it between pages makes later
         * pages belong to a different search, while earlier pages stay as loaded.
         */
        public String keyword;

        /**
         * Stores the keyword without checking it, so a null or empty keyword is passed to
         * SendSearchGoodsData as it is.
         */
        public SearchGoodsSource(String keyword) {
            this.keyword = keyword;
        }

        /**
         * The keyword and pageIndex go into the request; pageSize is not passed to
         * SendSearchGoodsData.
         */
        @Override
        public void loadPage(int pageIndex, int pageSize, final ResponseCallback callback) {
            searchGoods(new SendSearchGoodsData(keyword, pageIndex), new ResponseCallback<RecvSearchGoodsData>() {
                @Override
                public void onResponse(RecvSearchGoodsData data, ServerError error) {
                    callback.onResponse(data, error);
                }
            });
        }

        public RecvSearchGoodsData defaultResult() {
            return null;
        }

        @Override
        public Object getData() {
            return defaultResult();
        }
    }

    /**
     * Paged source for one category listing, keyed by category id, price order and sales order.
     */
    public static class ClassifyDetailSource implements PagedSource {
        /**
         * Like the other two fields, this is read on each loadPage. Reassigning it changes only
         * the pages requested afterwards.
         */
        public int orderPrice;
        public int orderSalesNum;
        public int categoryId;

        /**
         * The arguments come in the order category id, price order, sales order. Callers must keep
         * that order, since all three are plain ints and a swap still compiles.
         */
        public ClassifyDetailSource(int categoryId, int orderPrice, int orderSalesNum) {
            this.categoryId = categoryId;
            this.orderPrice = orderPrice;
            this.orderSalesNum = orderSalesNum;
        }

        /**
         * Sends categoryId, orderPrice, orderSalesNum and pageIndex in that order. pageSize is not
         * forwarded.
         */
        @Override
        public void loadPage(int pageIndex, int pageSize, final ResponseCallback callback) {
            loadClassifyDetailGoods(new SendClassifyDetailGoodsData(categoryId, orderPrice, orderSalesNum, pageIndex),
                    new ResponseCallback<RecvClassifyDetailGoodsData>() {
                        @Override
                        public void onResponse(RecvClassifyDetailGoodsData data, ServerError error) {
                            callback.onResponse(data, error);
                        }
                    });
        }

        /**
         * Returns null, so getData on this source yields null just like the other sources.
         */
        public RecvClassifyDetailGoodsData defaultResult() {
            return null;
        }

        @Override
        public Object getData() {
            return defaultResult();
        }
    }
}
