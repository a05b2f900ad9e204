/*
 * Edits one delivery address in a form. It is in add mode when no AdressInfo arrives under
 * EXTRA_ADDRESS and in edit mode otherwise. onCreate fills the fields from the given address. save
 * validates them, then sends either an add or an edit request through ShopApi with one shared
 * callback. Only a successful reply sets RESULT_OK and closes the screen, and that is the result
 * AddressListActivity waits for before reloading its list.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.AdressInfo;
import com.fentelin.organ.server.bean.shop.SendAddAdressData;
import com.fentelin.organ.server.bean.shop.SendEditAdressData;

/**
 * 新增或编辑收货地址（extra "address" 为要编辑的地址），保存后 RESULT_OK。
 */
public class AddressEditActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final String EXTRA_ADDRESS = "address";

    private AdressInfo address;
    private EditText consigneeEdit;
    private EditText mobileEdit;
    private EditText areaEdit;
    private EditText addressEdit;
    private EditText zipcodeEdit;
    private CheckBox defaultBox;

    public static void startForResult(Activity activity, AdressInfo address, int requestCode) {
        Intent intent = new Intent(activity, AddressEditActivity.class);
        // Leaving the extra out is what selects add mode in onCreate.
        if (address != null) {
            intent.putExtra(EXTRA_ADDRESS, address);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The address is read before any view work, so the mode that getTitleResId and save rely
        // on is fixed for the activity's life.
        address = (AdressInfo) getIntent().getSerializableExtra(EXTRA_ADDRESS);
        setContentView(R.layout.activity_address_edit);
        consigneeEdit = (EditText) findViewById(R.id.address_edit_consignee);
        mobileEdit = (EditText) findViewById(R.id.address_edit_mobile);
        areaEdit = (EditText) findViewById(R.id.address_edit_area);
        addressEdit = (EditText) findViewById(R.id.address_edit_address);
        zipcodeEdit = (EditText) findViewById(R.id.address_edit_zipcode);
        defaultBox = (CheckBox) findViewById(R.id.address_edit_default);
        findViewById(R.id.address_edit_save).setOnClickListener(this);
        if (address != null) {
            consigneeEdit.setText(address.consignee);
            mobileEdit.setText(address.mobile);
            areaEdit.setText(address.area);
            addressEdit.setText(address.address);
            zipcodeEdit.setText(address.zipcode);
            // is_default is an int flag: only 1 counts as the default address, and save writes
            // back 1 or 0.
            defaultBox.setChecked(address.is_default == 1);
        }
    }

    @Override
    protected int getTitleResId() {
        return address == null ? R.string.address_edit_add_title : R.string.address_edit_edit_title;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_edit_save) {
            save();
        }
    }

    private void save() {
        // All fields are trimmed, so input made only of spaces counts as empty.
        String consignee = consigneeEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String area = areaEdit.getText().toString().trim();
        String detail = addressEdit.getText().toString().trim();
        String zipcode = zipcodeEdit.getText().toString().trim();
        int isDefault = defaultBox.isChecked() ? 1 : 0;
        // Consignee, mobile and street address are required and checked in that order, and only
        // the first missing one is reported; area and zipcode may be empty.
        if (TextUtils.isEmpty(consignee)) {
            showToast(getString(R.string.address_edit_need_consignee));
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.address_edit_need_mobile));
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            showToast(getString(R.string.address_edit_need_address));
            return;
        }
        // On an error the progress is hidden and the form stays open with its input, so the user
        // can save again; on success the caller gets RESULT_OK.
        ResponseCallback<Object> callback = new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                    return;
                }
                showToast(getString(R.string.address_edit_saved));
                setResult(RESULT_OK);
                finish();
            }
        };
        hideSoftInput(consigneeEdit);
        showProgress(R.string.address_edit_saving);
        // A null address means add mode, so the data goes into a SendAddAdressData without an id.
        if (address == null) {
            SendAddAdressData data = new SendAddAdressData();
            data.consignee = consignee;
            data.mobile = mobile;
            data.area = area;
            data.address = detail;
            data.zipcode = zipcode;
            data.is_default = isDefault;
            ShopApi.addAddress(data, callback);
        } else {
            SendEditAdressData data = new SendEditAdressData();
            // address_id is the only value taken from the original address; every other field
            // comes from the form.
            data.address_id = address.address_id;
            data.consignee = consignee;
            data.mobile = mobile;
            data.area = area;
            data.address = detail;
            data.zipcode = zipcode;
            data.is_default = isDefault;
            ShopApi.editAddress(data, callback);
        }
    }
}
