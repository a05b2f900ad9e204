/*
 * Confirms a purchase in one of two modes chosen by the intent. With only goods, it lists them,
 * loads an address and builds a new order. With an existing order, it hides the address and note
 * inputs and goes straight to payment. A new order is created through ShopApi.requestPayGetOrder,
 * which fills the order field, and pay() then chains PayClient, ShopApi.requestPayByOrder and
 * ShopApi.updateOrder in that order. Once order is set, every later submit skips creation, so a
 * failed payment step is retried on the same order. Both completed and abandoned payment post
 * RefreshOrdersEvent so order lists catch up.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.event.RefreshOrdersEvent;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsCartInfo;
import com.fentelin.organ.server.bean.shop.GoodsOrderInfo;
import com.fentelin.organ.server.bean.shop.SendPayByOrderData;
import com.fentelin.organ.server.bean.shop.SendPayGetOrderData;
import com.fentelin.organ.server.bean.shop.SendUpdateOrderData;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;

import pay.PayClient;

/**
 * 确认订单：新订单（购物车或立即购买）先生成订单再付款；已有的待付款订单直接付款。
 * 未付款时订单留在待付款里。
 */
public class ConfirmOrderActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final String EXTRA_GOODS = "goods";
    public static final String EXTRA_ORDER = "order";

    private ArrayList<GoodsCartInfo> goodsList;
    private GoodsOrderInfo order;
    private View addressLayout;
    private EditText postscriptEdit;
    private TextView totalView;
    private View submitButton;
    private AddressPanel addressPanel;

    /**
     * 新订单：goods 是购物车里选中的商品（rec_id 大于 0），或立即购买的一件商品（rec_id 为 0）。
     */
    public static void start(Context context, ArrayList<GoodsCartInfo> goods) {
        // Delegates with no order, which puts the screen in new-order mode.
        start(context, goods, null);
    }

    /**
     * order 不为 null 时是已生成的待付款订单，只付款。
     */
    public static void start(Context context, ArrayList<GoodsCartInfo> goods, GoodsOrderInfo order) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra(EXTRA_GOODS, goods);
        // The extra is added only for a real order; onCreate reads its absence as null.
        if (order != null) {
            intent.putExtra(EXTRA_ORDER, order);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The cast is unchecked because the goods list comes back from the intent as a plain
     * Serializable.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsList = (ArrayList<GoodsCartInfo>) getIntent().getSerializableExtra(EXTRA_GOODS);
        // A missing list becomes empty so showGoods and totalPrice still work; submit then stops
        // with the no-goods message.
        if (goodsList == null) {
            goodsList = new ArrayList<GoodsCartInfo>();
        }
        order = (GoodsOrderInfo) getIntent().getSerializableExtra(EXTRA_ORDER);
        setContentView(R.layout.activity_confirm_order);
        addressLayout = findViewById(R.id.confirm_order_address_layout);
        postscriptEdit = (EditText) findViewById(R.id.confirm_order_postscript);
        totalView = (TextView) findViewById(R.id.confirm_order_total);
        submitButton = findViewById(R.id.confirm_order_submit);
        addressPanel = new AddressPanel(this, R.id.confirm_order_address_info, R.id.confirm_order_no_address,
                R.id.confirm_order_consignee, R.id.confirm_order_mobile, R.id.confirm_order_address, R.id.confirm_order_choose_address);
        submitButton.setOnClickListener(this);

        showGoods();
        // An address is loaded only when a new order must carry an address_id.
        if (order == null) {
            addressPanel.load();
        } else {
            // 已生成的订单收货地址已定，这里只付款
            addressLayout.setVisibility(View.GONE);
            postscriptEdit.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.confirm_order_title;
    }

    private void showGoods() {
        LinearLayout goodsLayout = (LinearLayout) findViewById(R.id.confirm_order_goods);
        LayoutInflater inflater = LayoutInflater.from(this);
        // One row per line is inflated unattached and then added; the thumbnail is preferred, and
        // the full image is used when the thumbnail is empty.
        for (GoodsCartInfo goods : goodsList) {
            View item = inflater.inflate(R.layout.item_confirm_order_goods, goodsLayout, false);
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(goods.goods_thumb) ? goods.goods_img : goods.goods_thumb,
                    (ImageView) item.findViewById(R.id.confirm_order_goods_image),
                    ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
            ((TextView) item.findViewById(R.id.confirm_order_goods_name)).setText(goods.name);
            TextView attrView = (TextView) item.findViewById(R.id.confirm_order_goods_attr);
            attrView.setText(goods.goods_attr);
            // Hides the attribute text for goods without one, so no blank line remains.
            attrView.setVisibility(TextUtils.isEmpty(goods.goods_attr) ? View.GONE : View.VISIBLE);
            ((TextView) item.findViewById(R.id.confirm_order_goods_price)).setText(
                    getString(R.string.confirm_order_price, goods.goods_price));
            ((TextView) item.findViewById(R.id.confirm_order_goods_number)).setText(
                    getString(R.string.confirm_order_number, goods.goods_number));
            goodsLayout.addView(item);
        }
        totalView.setText(getString(R.string.confirm_order_total, totalPrice()));
    }

    /**
     * A positive order total wins; otherwise the lines are summed and rounded to cents, e.g. 2 ×
     * 9.9 plus 1 × 15.5 gives 35.3.
     */
    private double totalPrice() {
        if (order != null && order.total_price > 0) {
            return order.total_price;
        }
        double total = 0;
        for (GoodsCartInfo goods : goodsList) {
            total += goods.goods_price * goods.goods_number;
        }
        return Math.round(total * 100) / 100.0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the address panel; the activity itself handles none.
        addressPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_order_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // An order already exists, either passed in or created by an earlier tap, so only payment
        // runs.
        if (order != null) {
            pay();
            return;
        }
        if (goodsList.isEmpty()) {
            showToast(getString(R.string.confirm_order_no_goods));
            return;
        }
        if (addressPanel.address == null) {
            showToast(getString(R.string.confirm_order_choose_address_first));
            return;
        }
        SendPayGetOrderData data = new SendPayGetOrderData();
        StringBuilder recIds = new StringBuilder();
        // Cart lines are joined by commas into rec_ids, e.g. rec_id 12 and 30 become "12,30";
        // lines whose rec_id is not above 0 are left out.
        for (GoodsCartInfo goods : goodsList) {
            if (goods.rec_id > 0) {
                if (recIds.length() > 0) {
                    recIds.append(',');
                }
                recIds.append(goods.rec_id);
            }
        }
        if (recIds.length() > 0) {
            data.rec_ids = recIds.toString();
        } else {
            // With no cart line, the first line is treated as a buy-now purchase and sent by goods
            // id, count and attribute; any further lines are not sent.
            GoodsCartInfo goods = goodsList.get(0);
            data.goods_id = goods.goods_id;
            data.goods_number = goods.goods_number;
            data.goods_attr_id = goods.goods_attr_id;
        }
        data.address_id = addressPanel.address.address_id;
        data.postscript = postscriptEdit.getText().toString().trim();
        // Kept disabled until the request fails; on success pay() takes over.
        submitButton.setEnabled(false);
        showProgress(R.string.confirm_order_submitting);
        ShopApi.requestPayGetOrder(data, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                hideProgress();
                if (error != null || response == null) {
                    submitButton.setEnabled(true);
                    showToast(error != null ? error.getMessage() : getString(R.string.confirm_order_submit_fail));
                    return;
                }
                // Keeping the new order in the field is what turns the next submit into a payment
                // retry. Missing keys fall back to 0, an empty string or the local total.
                order = new GoodsOrderInfo();
                order.order_id = response.optInt("order_id");
                order.order_sn = response.optString("order_sn");
                order.total_price = response.optDouble("total_fee", totalPrice());
                pay();
            }
        });
    }

    private void pay() {
        // The amount falls back to the local total when the order carries none, such as a
        // passed-in order whose total_price is 0.
        boolean paid = PayClient.pay(this, order.order_sn, order.total_price > 0 ? order.total_price : totalPrice());
        // Abandoned payment leaves the order unpaid: lists refresh and the screen closes.
        if (!paid) {
            showToast(getString(R.string.confirm_order_unpaid));
            EventBus.getDefault().post(new RefreshOrdersEvent());
            finish();
            return;
        }
        SendPayByOrderData payData = new SendPayByOrderData();
        payData.order_id = order.order_id;
        payData.order_sn = order.order_sn;
        payData.amount = order.total_price > 0 ? order.total_price : totalPrice();
        submitButton.setEnabled(false);
        showProgress(R.string.confirm_order_paying);
        // The progress dialog stays up across both server calls and is hidden either after
        // updateOrder succeeds or in payFailed.
        ShopApi.requestPayByOrder(payData, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                if (error != null) {
                    payFailed(error);
                    return;
                }
                SendUpdateOrderData update = new SendUpdateOrderData();
                update.order_id = order.order_id;
                update.order_sn = order.order_sn;
                // updateOrder runs only after requestPayByOrder succeeded; a failure in either
                // call goes to payFailed.
                ShopApi.updateOrder(update, new ResponseCallback<Object>() {
                    @Override
                    public void onResponse(Object response, ServerError error) {
                        if (error != null) {
                            payFailed(error);
                            return;
                        }
                        hideProgress();
                        showToast(getString(R.string.confirm_order_paid));
                        EventBus.getDefault().post(new RefreshOrdersEvent());
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Re-enables submit so the same order can be paid again, since order is already set.
     */
    private void payFailed(ServerError error) {
        hideProgress();
        submitButton.setEnabled(true);
        showToast(error.getMessage());
        // 订单已生成，在待付款里
        EventBus.getDefault().post(new RefreshOrdersEvent());
    }
}
