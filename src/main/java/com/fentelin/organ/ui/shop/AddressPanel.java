/*
 * Shows the delivery address on a confirmation screen and lets the user change it. load shows the
 * current state, fetches the address list and uses AddressListActivity.pickAddress to keep the
 * same address or fall back to the default. The choose button opens the address list with
 * REQUEST_ADDRESS, and the host activity must pass its onActivityResult here for the answer to
 * arrive. show switches between the address lines and the no-address view.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.AdressInfo;
import com.fentelin.organ.server.bean.shop.RecvListAdressData;
import com.fentelin.organ.server.bean.shop.SendListAdressData;

/**
 * 确认页上的收货地址：先取默认地址，“选择地址”从地址列表换一个。
 */
class AddressPanel {
    private static final int REQUEST_ADDRESS = 1;
    private final BaseCompatActivity activity;
    private final View infoLayout;
    private final TextView noAddressView;
    private final TextView consigneeView;
    private final TextView mobileView;
    private final TextView addressView;
    /**
     * Null means there is no address; the field is package-visible, so code elsewhere in the
     * package can read the current choice.
     */
    AdressInfo address;

    AddressPanel(final BaseCompatActivity activity, int infoId, int noAddressId, int consigneeId,
            int mobileId, int addressId, int chooseId) {
        this.activity = activity;
        // All views are looked up in the activity's layout, so the panel has to be built after
        // setContentView.
        infoLayout = activity.findViewById(infoId);
        noAddressView = (TextView) activity.findViewById(noAddressId);
        consigneeView = (TextView) activity.findViewById(consigneeId);
        mobileView = (TextView) activity.findViewById(mobileId);
        addressView = (TextView) activity.findViewById(addressId);
        activity.findViewById(chooseId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressListActivity.startForResult(activity, REQUEST_ADDRESS);
            }
        });
    }

    void load() {
        // The current state is drawn before the request, so a panel without an address shows the
        // no-address view while loading.
        show();
        ShopApi.loadAddressList(new SendListAdressData(), new ResponseCallback<RecvListAdressData>() {
            @Override
            public void onResponse(RecvListAdressData data, ServerError error) {
                if (activity.isFinishing()) {
                    return;
                }
                // On an error the previous address and its display are kept.
                if (error != null) {
                    activity.showToast(error.getMessage());
                    return;
                }
                address = AddressListActivity.pickAddress(data == null ? null : data.list, address);
                show();
            }
        });
    }

    private void show() {
        if (address == null) {
            infoLayout.setVisibility(View.GONE);
            noAddressView.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            noAddressView.setVisibility(View.GONE);
            consigneeView.setText(address.consignee);
            mobileView.setText(address.mobile);
            addressView.setText(TextUtils.isEmpty(address.area) ? address.address : address.area + " " + address.address);
        }
    }

    /**
     * The address list's answer: the chosen address, or, with none chosen, the addresses again,
     * since one may have been changed or deleted there.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the host activity and are left alone.
        if (requestCode != REQUEST_ADDRESS) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra(AddressListActivity.EXTRA_ADDRESS) != null) {
            // The returned object is shown as it is, and no request is made.
            address = (AdressInfo) data.getSerializableExtra(AddressListActivity.EXTRA_ADDRESS);
            show();
        } else {
            load();
        }
    }
}
