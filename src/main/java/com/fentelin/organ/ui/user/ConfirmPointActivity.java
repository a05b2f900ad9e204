/*
 * Confirms redeeming a gift for points. onCreate reads the gift from the "shopPoints" extra, fills
 * in the gift views and shows a count of 1 with its point total. It also fetches the address list
 * in the background to preselect an address. The user can set the count between 1 and MAX_COUNT,
 * pick another address through AddressListActivity, and submit. exchange builds a DuihuanParam
 * from the count, the gift id and the chosen address, and opens PointSucceedActivity on success.
 * The address field is shared by the background load, the picker result and the submit.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.AdressInfo;
import com.fentelin.organ.server.bean.shop.RecvListAdressData;
import com.fentelin.organ.server.bean.shop.SendListAdressData;
import com.fentelin.organ.server.bean.user.DuihuanParam;
import com.fentelin.organ.server.bean.user.ShopPoints;
import com.fentelin.organ.ui.shop.AddressListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 确认兑换礼品：extra "shopPoints" 为礼品。选数量和收货地址（默认取默认地址），兑换成功后进入
 * PointSucceedActivity。
 */
public class ConfirmPointActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final int REQUEST_ADDRESS = 1;
    /**
     * Upper limit for the plus button; the minus button stops at 1.
     */
    private static final int MAX_COUNT = 99;

    private ShopPoints shopPoints;
    /**
     * Delivery address. It stays null until the default address loads or the user picks one, and
     * submit is refused while it is null.
     */
    private AdressInfo address;
    private int count = 1;

    private TextView countText;
    private TextView totalText;
    private TextView consigneeText;
    private TextView mobileText;
    private TextView addressText;

    @Override
    protected int getTitleResId() {
        return R.string.confirm_point_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_point);
        shopPoints = (ShopPoints) getIntent().getSerializableExtra("shopPoints");

        ImageView giftImage = (ImageView) findViewById(R.id.confirm_point_gift_iv);
        ImageLoader.getInstance().displayImage(shopPoints.imgurl, giftImage,
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        ((TextView) findViewById(R.id.confirm_point_name_tv)).setText(shopPoints.giftname);
        ((TextView) findViewById(R.id.confirm_point_cost_tv)).setText(
                getString(R.string.confirm_point_cost, shopPoints.points));
        countText = (TextView) findViewById(R.id.confirm_point_count_tv);
        totalText = (TextView) findViewById(R.id.confirm_point_total_tv);
        consigneeText = (TextView) findViewById(R.id.confirm_point_consignee_tv);
        mobileText = (TextView) findViewById(R.id.confirm_point_mobile_tv);
        addressText = (TextView) findViewById(R.id.confirm_point_address_tv);
        findViewById(R.id.confirm_point_minus_btn).setOnClickListener(this);
        findViewById(R.id.confirm_point_plus_btn).setOnClickListener(this);
        findViewById(R.id.confirm_point_address_btn).setOnClickListener(this);
        findViewById(R.id.confirm_point_submit_btn).setOnClickListener(this);
        // The views are filled before the address request, so the no-address text shows until the
        // default address arrives.
        showCount();
        showAddress();
        loadDefaultAddress();
    }

    private void loadDefaultAddress() {
        ShopApi.loadAddressList(new SendListAdressData(), new ResponseCallback<RecvListAdressData>() {
            @Override
            public void onResponse(RecvListAdressData data, ServerError error) {
                // 已经选了地址就不再用默认地址覆盖
                if (error != null || data == null || data.list == null || data.list.isEmpty()
                        || address != null) {
                    return;
                }
                // Falls back to the first address when none is marked default. If several are
                // marked, the first one with is_default 1 is used.
                address = data.list.get(0);
                for (AdressInfo info : data.list) {
                    if (info.is_default == 1) {
                        address = info;
                        break;
                    }
                }
                showAddress();
            }
        });
    }

    private void showCount() {
        countText.setText(String.valueOf(count));
        // points is a numeric string; for example, points "150" with count 3 shows a total of 450.
        totalText.setText(getString(R.string.confirm_point_total, count * Integer.parseInt(shopPoints.points)));
    }

    private void showAddress() {
        if (address == null) {
            consigneeText.setText(R.string.confirm_point_no_address);
            mobileText.setText("");
            addressText.setText("");
        } else {
            consigneeText.setText(address.consignee);
            mobileText.setText(address.mobile);
            // When there is an area it comes first, followed by a space; for example, area "A" and
            // address "B" show "A B".
            addressText.setText((address.area == null ? "" : address.area + " ") + address.address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_point_minus_btn:
                // Taps past either limit do nothing, so count always stays between 1 and
                // MAX_COUNT.
                if (count > 1) {
                    count--;
                    showCount();
                }
                break;
            case R.id.confirm_point_plus_btn:
                if (count < MAX_COUNT) {
                    count++;
                    showCount();
                }
                break;
            case R.id.confirm_point_address_btn:
                // The chosen address comes back in onActivityResult under REQUEST_ADDRESS.
                AddressListActivity.startForResult(this, REQUEST_ADDRESS);
                break;
            case R.id.confirm_point_submit_btn:
                exchange();
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null
                && data.getSerializableExtra("address") != null) {
            address = (AdressInfo) data.getSerializableExtra("address");
            showAddress();
        }
    }

    private void exchange() {
        if (address == null) {
            showToast(getString(R.string.confirm_point_no_address));
            return;
        }
        DuihuanParam param = new DuihuanParam();
        param.giftnum = count;
        // gid arrives as a string and is sent as an int.
        param.gid = Integer.parseInt(shopPoints.gid);
        param.consignee = address.consignee;
        param.mobile = address.mobile;
        param.area = address.area;
        param.address = address.address;
        param.zipcode = address.zipcode;
        showProgress(R.string.confirm_point_submitting);
        OrganApi.exchangeIntegral(param, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode data, ServerError error) {
                hideProgress();
                // Success needs no error, a response, and res equal to 1. Any other outcome keeps
                // the screen open.
                if (error == null && data != null && data.res == 1) {
                    Intent intent = new Intent(ConfirmPointActivity.this, PointSucceedActivity.class);
                    // The address used for the order is passed on under the key "mDefautAdress".
                    intent.putExtra("mDefautAdress", address);
                    startActivity(intent);
                    finish();
                } else if (error != null) {
                    showToast(error.getMessage());
                } else {
                    // A failure without a server error shows the response's msg, or the generic
                    // failure text when msg is empty or there is no response.
                    showToast(data != null && !TextUtils.isEmpty(data.msg) ? data.msg
                            : getString(R.string.confirm_point_failed));
                }
            }
        });
    }
}
