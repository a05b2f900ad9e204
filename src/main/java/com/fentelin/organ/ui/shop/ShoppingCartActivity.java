/*
 * Shows the server's shopping cart, lets the user tick lines, change a line's quantity, delete the
 * ticked lines or check them out. The cart rows live in lines and the ticks in chosen, a set of
 * rec_id values that CartAdapter, updateTotal, chosenLines and the click handlers all read and
 * write. loadCart replaces lines on every load and trims chosen to ids still present, so ticks
 * survive a reload. Quantity changes patch a line in place after the server accepts them, while
 * deletion reloads the whole cart. Every change to chosen or to a quantity is followed by
 * updateTotal, which recomputes the sum and the check-all box.
 */
package com.fentelin.organ.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsCartInfo;
import com.fentelin.organ.server.bean.shop.RecvShopCartData;
import com.fentelin.organ.server.bean.shop.SendAddShopCartData;
import com.fentelin.organ.server.bean.shop.SendDeleteShopCartData;
import com.fentelin.organ.server.bean.shop.SendShopCartData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 购物车：改数量、删除选中的商品，结算选中的商品。
 */
public class ShoppingCartActivity extends BaseCompatActivity implements View.OnClickListener {
    private ListView listView;
    private CheckBox checkAllBox;
    private TextView totalView;
    private LoadingViewHolder loadingViewHolder;
    private CartAdapter adapter;
    /**
     * Cart rows from the last successful load; replaced as a whole, never merged.
     */
    private List<GoodsCartInfo> lines = new ArrayList<GoodsCartInfo>();
    /**
     * Ticked lines by rec_id rather than position, so a tick still points at the same line after a
     * reload changes the order.
     */
    private Set<Integer> chosen = new HashSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        listView = (ListView) findViewById(R.id.shopping_cart_list);
        checkAllBox = (CheckBox) findViewById(R.id.shopping_cart_check_all);
        totalView = (TextView) findViewById(R.id.shopping_cart_total);
        checkAllBox.setOnClickListener(this);
        findViewById(R.id.shopping_cart_delete).setOnClickListener(this);
        findViewById(R.id.shopping_cart_checkout).setOnClickListener(this);
        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        // The activity is passed as click listener, so the reload and empty-action buttons of the
        // loading views arrive in onClick.
        loadingViewHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);
        ((ViewGroup) loadingViewHolder.getEmptyView()).addView(
                loadingViewHolder.createEmptyView(this, getString(R.string.shopping_cart_empty), "", false), 0);
        // Only the first load shows the loading state; later reloads keep the current list on
        // screen until the reply replaces it.
        loadCart(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 结算后购物车里的商品已下单，回来时重新读取
        loadCart(false);
    }

    @Override
    protected int getTitleResId() {
        return R.string.shopping_cart_title;
    }

    /**
     * Fetches the cart and rebuilds lines and chosen; showLoading chooses whether the loading
     * state covers the list while waiting.
     */
    private void loadCart(boolean showLoading) {
        if (showLoading) {
            loadingViewHolder.showView(LoadingViewHolder.STATE_LOADING);
        }
        ShopApi.loadShopCart(new SendShopCartData(), new ResponseCallback<RecvShopCartData>() {
            @Override
            public void onResponse(RecvShopCartData data, ServerError error) {
                // A reply after the activity began finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                // A missing body with no error shows no toast but still switches to the error
                // state so the user can retry.
                if (error != null || data == null) {
                    if (error != null) {
                        showToast(error.getMessage());
                    }
                    loadingViewHolder.showView(LoadingViewHolder.STATE_ERROR);
                    return;
                }
                // A null list from the server is treated as an empty cart.
                lines = data.list == null ? new ArrayList<GoodsCartInfo>() : data.list;
                // Keeps only ticks whose line still exists, so deleted or ordered lines drop out
                // of chosen; this keeps chosen a subset of lines, which the check-all test in
                // updateTotal relies on.
                Set<Integer> kept = new HashSet<Integer>();
                for (GoodsCartInfo line : lines) {
                    if (chosen.contains(line.rec_id)) {
                        kept.add(line.rec_id);
                    }
                }
                chosen = kept;
                adapter.notifyDataSetChanged();
                updateTotal();
                loadingViewHolder.showView(lines.isEmpty() ? LoadingViewHolder.STATE_EMPTY
                        : LoadingViewHolder.STATE_CONTENT);
            }
        });
    }

    /**
     * Sums price times quantity over the ticked lines only, e.g. ticked lines of 12.5 × 2 and 3.0
     * × 1 give 28.0.
     */
    private void updateTotal() {
        double total = 0;
        for (GoodsCartInfo line : lines) {
            if (chosen.contains(line.rec_id)) {
                total += line.goods_price * line.goods_number;
            }
        }
        totalView.setText(getString(R.string.shopping_cart_total, total));
        // Check-all is shown ticked only when the cart is not empty and every line is ticked; an
        // empty cart always shows it unticked.
        checkAllBox.setChecked(!lines.isEmpty() && chosen.size() == lines.size());
    }

    /**
     * Returns the ticked lines in cart order; an empty result means nothing is ticked.
     */
    private ArrayList<GoodsCartInfo> chosenLines() {
        ArrayList<GoodsCartInfo> list = new ArrayList<GoodsCartInfo>();
        for (GoodsCartInfo line : lines) {
            if (chosen.contains(line.rec_id)) {
                list.add(line);
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_cart_check_all:
                // The check box has already toggled itself when this runs, so its new state
                // decides between ticking every line and clearing all ticks.
                chosen.clear();
                if (checkAllBox.isChecked()) {
                    for (GoodsCartInfo line : lines) {
                        chosen.add(line.rec_id);
                    }
                }
                adapter.notifyDataSetChanged();
                updateTotal();
                break;
            case R.id.shopping_cart_delete:
                deleteChosen();
                break;
            case R.id.shopping_cart_checkout:
                // Only the ticked lines are handed to order confirmation; with none ticked the
                // user is prompted instead.
                ArrayList<GoodsCartInfo> list = chosenLines();
                if (list.isEmpty()) {
                    showToast(getString(R.string.shopping_cart_choose_first));
                } else {
                    ConfirmOrderActivity.start(this, list);
                }
                break;
            case R.id.empty_action:
            case R.id.btn_reload:
                loadCart(true);
                break;
        }
    }

    /**
     * Sends the rec_id values of all ticked lines in one delete request, then reloads the cart on
     * success; nothing is sent when nothing is ticked.
     */
    private void deleteChosen() {
        ArrayList<GoodsCartInfo> list = chosenLines();
        if (list.isEmpty()) {
            showToast(getString(R.string.shopping_cart_choose_first));
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (GoodsCartInfo line : list) {
            // Joins ids with commas and no trailing comma, e.g. rec_ids 5 and 9 become "5,9".
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(line.rec_id);
        }
        showProgress(R.string.shopping_cart_deleting);
        ShopApi.deleteShopCartItems(new SendDeleteShopCartData(ids.toString()), new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                    return;
                }
                // Reloading without the loading state lets loadCart drop the deleted lines and
                // their ticks.
                loadCart(false);
            }
        });
    }

    /**
     * Sends the new absolute quantity for one line through the add-to-cart call, identified by
     * rec_id, goods and attribute; the local line changes only after the server accepts it, so on
     * error the shown count stays as it was.
     */
    private void changeCount(final GoodsCartInfo line, final int number) {
        SendAddShopCartData data = new SendAddShopCartData();
        data.rec_id = line.rec_id;
        data.goods_id = line.goods_id;
        data.goods_attr_id = line.goods_attr_id;
        data.goods_number = number;
        showProgress(R.string.shopping_cart_updating);
        ShopApi.addToShopCart(data, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                    return;
                }
                line.goods_number = number;
                adapter.notifyDataSetChanged();
                updateTotal();
            }
        });
    }

    /**
     * Draws the rows straight from lines and chosen, so notifyDataSetChanged after changing either
     * refreshes the ticks and counts.
     */
    private class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public GoodsCartInfo getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the cart line's rec_id, matching the keys in chosen.
            return lines.get(position).rec_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.item_shopping_cart,
                        parent, false);
            }
            final GoodsCartInfo line = getItem(position);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.shopping_cart_item_check);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.shopping_cart_item_image);
            TextView nameView = (TextView) convertView.findViewById(R.id.shopping_cart_item_name);
            TextView attrView = (TextView) convertView.findViewById(R.id.shopping_cart_item_attr);
            TextView priceView = (TextView) convertView.findViewById(R.id.shopping_cart_item_price);
            TextView countView = (TextView) convertView.findViewById(R.id.shopping_cart_item_count);

            // Listeners are set again on every bind because a recycled row may have shown a
            // different line before.
            checkBox.setChecked(chosen.contains(line.rec_id));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row box toggles itself, so only chosen and the total are updated here;
                    // no full redraw is needed.
                    if (((CheckBox) v).isChecked()) {
                        chosen.add(line.rec_id);
                    } else {
                        chosen.remove(line.rec_id);
                    }
                    updateTotal();
                }
            });
            // Uses the thumbnail when present, otherwise the full image.
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(line.goods_thumb) ? line.goods_img : line.goods_thumb,
                    imageView, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
            nameView.setText(line.name);
            attrView.setText(line.goods_attr);
            attrView.setVisibility(TextUtils.isEmpty(line.goods_attr) ? View.GONE : View.VISIBLE);
            priceView.setText(getString(R.string.shopping_cart_price, line.goods_price));
            countView.setText(String.valueOf(line.goods_number));
            convertView.findViewById(R.id.shopping_cart_item_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus button does nothing at a quantity of 1, so it never lowers a line
                    // below 1.
                    if (line.goods_number > 1) {
                        changeCount(line, line.goods_number - 1);
                    }
                }
            });
            convertView.findViewById(R.id.shopping_cart_item_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCount(line, line.goods_number + 1);
                }
            });
            return convertView;
        }
    }
}
