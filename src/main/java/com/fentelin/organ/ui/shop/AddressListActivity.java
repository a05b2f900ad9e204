/*
 * Lists the user's delivery addresses with add, edit and delete, and lets the user pick one when
 * started through startForResult. loadAddresses fetches the list from ShopApi into the addresses
 * field, which the inner adapter reads directly. It switches the LoadingViewHolder between
 * loading, error, empty and content. Adding and editing go through AddressEditActivity with
 * REQUEST_EDIT, and both a RESULT_OK answer and a finished delete reload the list without the
 * spinner. pickAddress is a static helper that AddressPanel uses to keep its chosen address in
 * step with a fresh list.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.AdressInfo;
import com.fentelin.organ.server.bean.shop.RecvListAdressData;
import com.fentelin.organ.server.bean.shop.SendDeleteAdressData;
import com.fentelin.organ.server.bean.shop.SendListAdressData;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址：新增、编辑、删除；为结果打开时点一条地址就把它（Serializable 的 AdressInfo，extra "address"）交回去。
 */
public class AddressListActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final String EXTRA_ADDRESS = "address";
    /**
     * This extra is set only by startForResult; without it a row click opens the editor instead of
     * returning the address.
     */
    public static final String EXTRA_CHOOSE = "choose";
    private static final int REQUEST_EDIT = 1;

    private boolean choose;
    private ListView listView;
    private LoadingViewHolder loadingViewHolder;
    private AddressAdapter adapter;
    /**
     * The list is replaced as a whole on each successful load; the adapter always reads this
     * field, and loadAddresses never sets it to null.
     */
    private List<AdressInfo> addresses = new ArrayList<AdressInfo>();

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra(EXTRA_CHOOSE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 当前地址还在就取它的新内容，否则取默认地址，没有地址时为 null。
     */
    public static AdressInfo pickAddress(List<AdressInfo> list, AdressInfo current) {
        // A null or empty list gives null, so the caller shows its no-address state.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Matching is by address_id, and the object from the new list is returned, so edits made
        // elsewhere show up. Example: with current id 3 and a list holding ids 3 and 5, the list's
        // id 3 comes back. With current id 9 the default address is chosen, and with no default
        // the first entry.
        if (current != null) {
            for (AdressInfo a : list) {
                if (a.address_id == current.address_id) {
                    return a;
                }
            }
        }
        for (AdressInfo a : list) {
            if (a.is_default == 1) {
                return a;
            }
        }
        return list.get(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choose = getIntent().getBooleanExtra(EXTRA_CHOOSE, false);
        setContentView(R.layout.activity_address_list);
        listView = (ListView) findViewById(R.id.address_list);
        findViewById(R.id.address_list_add).setOnClickListener(this);
        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes addresses directly, the same list getItem uses, because no
                // header rows are added to this list view.
                AdressInfo address = addresses.get(position);
                if (choose) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_ADDRESS, address);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    AddressEditActivity.startForResult(AddressListActivity.this, address, REQUEST_EDIT);
                }
            }
        });
        // The activity is passed as both click listeners, so the holder's buttons come back to
        // onClick, where empty_action and btn_reload both reload with the spinner.
        loadingViewHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);
        ((ViewGroup) loadingViewHolder.getEmptyView()).addView(
                loadingViewHolder.createEmptyView(this, getString(R.string.address_list_empty), "", false), 0);
        // Only the first load shows the spinner; later reloads pass false, so the current rows
        // stay until new ones arrive.
        loadAddresses(true);
    }

    @Override
    protected int getTitleResId() {
        return choose ? R.string.address_list_choose_title : R.string.address_list_title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved address triggers a reload; backing out of the editor leaves the list as it
        // was.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            loadAddresses(false);
        }
    }

    private void loadAddresses(boolean showLoading) {
        if (showLoading) {
            loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);
        }
        ShopApi.loadAddressList(new SendListAdressData(), new ResponseCallback<RecvListAdressData>() {
            @Override
            public void onResponse(RecvListAdressData data, ServerError error) {
                // A reply that arrives after the activity started finishing is ignored, so the
                // views of a closing screen are not changed.
                if (isFinishing()) {
                    return;
                }
                // A null reply without an error also shows the error state, but without a toast.
                if (error != null || data == null) {
                    if (error != null) {
                        showToast(error.getMessage());
                    }
                    loadingViewHolder.showView(LoadingViewHolder.STATE_ERROR);
                    return;
                }
                // A missing list counts as no addresses, which leads to the empty state.
                addresses = data.list == null ? new ArrayList<AdressInfo>() : data.list;
                adapter.notifyDataSetChanged();
                loadingViewHolder.showView(addresses.isEmpty() ? LoadingViewHolder.STATE_EMPTY
                        : LoadingViewHolder.STATE_CONTENT);
            }
        });
    }

    private void deleteAddress(AdressInfo address) {
        showProgress(R.string.address_list_deleting);
        // The delete is sent at once; on success a toast is followed by a reload without the
        // spinner, and on an error the list stays unchanged.
        ShopApi.deleteAddress(new SendDeleteAdressData(address.address_id), new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                    return;
                }
                showToast(getString(R.string.address_list_deleted));
                loadAddresses(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_list_add:
                AddressEditActivity.startForResult(this, null, REQUEST_EDIT);
                break;
            case R.id.empty_action:
            case R.id.btn_reload:
                loadAddresses(true);
                break;
        }
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public AdressInfo getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the server's address ids.
            return addresses.get(position).address_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.item_address_list, parent, false);
            }
            final AdressInfo address = getItem(position);
            ((TextView) convertView.findViewById(R.id.address_item_consignee)).setText(address.consignee);
            ((TextView) convertView.findViewById(R.id.address_item_mobile)).setText(address.mobile);
            ((TextView) convertView.findViewById(R.id.address_item_address)).setText(
                    TextUtils.isEmpty(address.area) ? address.address : address.area + " " + address.address);
            convertView.findViewById(R.id.address_item_default).setVisibility(
                    address.is_default == 1 ? View.VISIBLE : View.GONE);
            // Listeners are set again on every call, because a recycled row would otherwise act on
            // the address it showed before.
            convertView.findViewById(R.id.address_item_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressEditActivity.startForResult(AddressListActivity.this, address, REQUEST_EDIT);
                }
            });
            convertView.findViewById(R.id.address_item_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAddress(address);
                }
            });
            return convertView;
        }
    }
}
