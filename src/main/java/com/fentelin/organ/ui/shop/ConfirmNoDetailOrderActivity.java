/*
 * Takes a book-package order handed over in the intent, shows its name, unit price, quantity and
 * total, and lets the user pick a delivery address through AddressPanel. Submitting first creates
 * the order with ShopApi.requestPayBookOrder and keeps the returned order id and price in fields.
 * pay() then hands these to PayClient. A true result is followed by ShopApi.updateBookOrder; a
 * false result leaves the order unpaid and closes the screen. Because orderId survives a failed
 * update, a later tap on submit pays that same order again instead of creating a second one.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.event.RefreshOrdersEvent;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.BookOrderInfo;
import com.fentelin.organ.server.bean.shop.SendBookUpdateOrderData;
import com.fentelin.organ.server.bean.shop.SendPayBookOrderData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pay.PayClient;

/**
 * 成长书套餐下单（网页通过 JsBridge 发起）：选收货地址，提交后生成订单并付款，未付款时订单留在待付款里。
 */
public class ConfirmNoDetailOrderActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final String EXTRA_BOOK_ORDER = "book_order";

    private BookOrderInfo info;
    private String orderId;
    private double orderPrice;
    private View submitButton;
    private AddressPanel addressPanel;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when called from a non-Activity context, since Android refuses
     * to start an activity from such a context without it.
     */
    public static void start(Context context, BookOrderInfo info) {
        Intent intent = new Intent(context, ConfirmNoDetailOrderActivity.class);
        intent.putExtra(EXTRA_BOOK_ORDER, info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (BookOrderInfo) getIntent().getSerializableExtra(EXTRA_BOOK_ORDER);
        // Without the extra there is nothing to order, so the screen closes before any view is set
        // up.
        if (info == null) {
            finish();
            return;
        }
        // Quantities below 1 are raised to 1, so the shown total and the request never use a zero
        // or negative count.
        if (info.num < 1) {
            info.num = 1;
        }
        setContentView(R.layout.activity_confirm_book_order);
        submitButton = findViewById(R.id.confirm_book_submit);
        addressPanel = new AddressPanel(this, R.id.confirm_book_address_info, R.id.confirm_book_no_address,
                R.id.confirm_book_consignee, R.id.confirm_book_mobile, R.id.confirm_book_address, R.id.confirm_book_choose_address);
        submitButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.confirm_book_name)).setText(
                TextUtils.isEmpty(info.name) ? info.package_label : info.name);
        ((TextView) findViewById(R.id.confirm_book_price)).setText(getString(R.string.confirm_book_price, info.price));
        ((TextView) findViewById(R.id.confirm_book_number)).setText(getString(R.string.confirm_book_number, info.num));
        ((TextView) findViewById(R.id.confirm_book_total)).setText(getString(R.string.confirm_book_total, totalPrice()));
        addressPanel.load();
    }

    @Override
    protected int getTitleResId() {
        return R.string.confirm_book_title;
    }

    /**
     * Rounds to cents to absorb floating-point error: price 19.9 and num 3 multiply to
     * 59.699999999999996, times 100 rounds to 5970, giving 59.7.
     */
    private double totalPrice() {
        return Math.round(info.price * info.num * 100) / 100.0;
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
            case R.id.confirm_book_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // An order already exists from an earlier tap, so only payment is retried; this keeps a
        // second order from being created.
        if (orderId != null) {
            pay();
            return;
        }
        // The request needs address_id, so submission stops until the panel holds an address.
        if (addressPanel.address == null) {
            showToast(getString(R.string.confirm_book_choose_address_first));
            return;
        }
        SendPayBookOrderData data = new SendPayBookOrderData();
        data.package_label = info.package_label;
        data.package_name = info.name;
        data.price = info.price;
        data.circle_id = info.circle_id;
        data.num = info.num;
        data.address_id = addressPanel.address.address_id;
        // Disabled while the request runs so repeated taps cannot send duplicate orders; it is
        // re-enabled only on failure, while success moves on to pay().
        submitButton.setEnabled(false);
        showProgress(R.string.confirm_book_submitting);
        ShopApi.requestPayBookOrder(data, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                hideProgress();
                if (error != null || response == null) {
                    submitButton.setEnabled(true);
                    showToast(error != null ? error.getMessage() : getString(R.string.confirm_book_submit_fail));
                    return;
                }
                // optString and optDouble tolerate missing keys; if price is absent or not a
                // number, the locally computed total is charged instead.
                orderId = response.optString("orderid");
                orderPrice = response.optDouble("price", totalPrice());
                pay();
            }
        });
    }

    private void pay() {
        // A false result counts as unpaid: order lists are told to refresh, since the order now
        // exists unpaid, and the screen closes.
        if (!PayClient.pay(this, orderId, orderPrice)) {
            showToast(getString(R.string.confirm_book_unpaid));
            EventBus.getDefault().post(new RefreshOrdersEvent());
            finish();
            return;
        }
        SendBookUpdateOrderData update = new SendBookUpdateOrderData();
        update.orderid = orderId;
        submitButton.setEnabled(false);
        showProgress(R.string.confirm_book_paying);
        ShopApi.updateBookOrder(update, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                hideProgress();
                // Posted before the error check so order lists refresh whether or not the status
                // update succeeded.
                EventBus.getDefault().post(new RefreshOrdersEvent());
                if (error != null) {
                    submitButton.setEnabled(true);
                    showToast(error.getMessage());
                    return;
                }
                showToast(getString(R.string.confirm_book_paid));
                finish();
            }
        });
    }
}
