/*
 * Shows one product passed in the intent, then replaces it with fuller data and its reviews from
 * ShopApi.loadGoodsInfo. The attribute radio buttons are rebuilt from attrs on every showGoods
 * call. Their view ids encode list positions, which selectedAttr turns back into the chosen
 * attribute. The count field is kept at 1 or more, and at most the stock whenever stock is
 * positive. The cart request and the buy-now path read the same count and selected attribute;
 * buy-now builds a single line and hands it to ConfirmOrderActivity.
 */
package com.fentelin.organ.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsAttrInfo;
import com.fentelin.organ.server.bean.shop.GoodsCartInfo;
import com.fentelin.organ.server.bean.shop.GoodsCommentInfo;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.server.bean.shop.RecvGoodsIdData;
import com.fentelin.organ.server.bean.shop.SendAddShopCartData;
import com.fentelin.organ.server.bean.shop.SendGoodsIdData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情：商品、属性和评价，选数量后加入购物车或立即购买。
 */
public class GoodsDetailActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final String EXTRA_GOODS = "goods";

    private GoodsInfo goods;
    /**
     * Chosen quantity; starts at 1 and stays between 1 and goods_number while stock is positive.
     */
    private int count = 1;
    private ImageView imageView;
    private TextView nameView;
    private TextView briefView;
    private TextView priceView;
    private TextView marketPriceView;
    private TextView salesView;
    private TextView stockView;
    private View attrLayout;
    private RadioGroup attrGroup;
    private TextView countView;
    private TextView commentTitleView;
    private LinearLayout commentLayout;
    /**
     * Attributes backing the radio buttons; the button with id i + 1 stands for attrs.get(i).
     */
    private List<GoodsAttrInfo> attrs = new ArrayList<GoodsAttrInfo>();

    public static void start(Context context, GoodsInfo goods) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra(EXTRA_GOODS, goods);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goods = (GoodsInfo) getIntent().getSerializableExtra(EXTRA_GOODS);
        // Without the extra there is nothing to show, so the screen closes.
        if (goods == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_goods_detail);
        imageView = (ImageView) findViewById(R.id.goods_detail_image);
        nameView = (TextView) findViewById(R.id.goods_detail_name);
        briefView = (TextView) findViewById(R.id.goods_detail_brief);
        priceView = (TextView) findViewById(R.id.goods_detail_price);
        marketPriceView = (TextView) findViewById(R.id.goods_detail_market_price);
        salesView = (TextView) findViewById(R.id.goods_detail_sales);
        stockView = (TextView) findViewById(R.id.goods_detail_stock);
        attrLayout = findViewById(R.id.goods_detail_attr_layout);
        attrGroup = (RadioGroup) findViewById(R.id.goods_detail_attrs);
        countView = (TextView) findViewById(R.id.goods_detail_count);
        commentTitleView = (TextView) findViewById(R.id.goods_detail_comment_title);
        commentLayout = (LinearLayout) findViewById(R.id.goods_detail_comments);
        findViewById(R.id.goods_detail_minus).setOnClickListener(this);
        findViewById(R.id.goods_detail_plus).setOnClickListener(this);
        findViewById(R.id.goods_detail_add_cart).setOnClickListener(this);
        findViewById(R.id.goods_detail_buy).setOnClickListener(this);

        // The intent's data is shown at once, with an empty review list, until loadGoodsInfo
        // replaces both.
        showGoods();
        showComments(null);
        loadGoodsInfo();
    }

    @Override
    protected int getTitleResId() {
        return R.string.goods_detail_title;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_goods_detail;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.goods_detail_menu_cart) {
            startActivity(new Intent(this, ShoppingCartActivity.class));
        }
    }

    /**
     * Requests the full record by the goods_id of whatever is currently shown.
     */
    private void loadGoodsInfo() {
        ShopApi.loadGoodsInfo(new SendGoodsIdData(goods.goods_id), new ResponseCallback<RecvGoodsIdData>() {
            @Override
            public void onResponse(RecvGoodsIdData data, ServerError error) {
                // The response may arrive after the screen closed; its views are then left alone.
                if (isFinishing()) {
                    return;
                }
                if (error != null || data == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.goods_detail_load_fail));
                    return;
                }
                // When the response has no goods, the data already shown stays, but the reviews
                // are still updated.
                if (data.goods != null) {
                    goods = data.goods;
                    showGoods();
                }
                showComments(data.comments);
            }
        });
    }

    private void showGoods() {
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(goods.goods_img) ? goods.goods_thumb : goods.goods_img,
                imageView, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
        nameView.setText(goods.goods_name);
        briefView.setText(goods.goods_brief);
        briefView.setVisibility(TextUtils.isEmpty(goods.goods_brief) ? View.GONE : View.VISIBLE);
        priceView.setText(getString(R.string.goods_detail_price, goods.shop_price));
        marketPriceView.setText(getString(R.string.goods_detail_market_price, goods.market_price));
        salesView.setText(getString(R.string.goods_detail_sales, goods.salesnum));
        stockView.setText(getString(R.string.goods_detail_stock, goods.goods_number));

        // The current choice is read before attrs is replaced, so the same attribute is re-checked
        // after a reload even if its position changed: an attribute with goods_attr_id "7" checked
        // as the second button and returned first is checked again as button 1.
        String checkedId = selectedAttrId();
        attrs = goods.attrs == null ? new ArrayList<GoodsAttrInfo>() : goods.attrs;
        attrGroup.removeAllViews();
        for (int i = 0; i < attrs.size(); i++) {
            GoodsAttrInfo attr = attrs.get(i);
            RadioButton button = new RadioButton(this);
            // Ids start at 1 because RadioGroup reports -1 for no selection; selectedAttr
            // subtracts 1 to get the list index.
            button.setId(i + 1);
            button.setText(attr.attr_value);
            attrGroup.addView(button);
            if (attr.goods_attr_id != null && attr.goods_attr_id.equals(checkedId)) {
                attrGroup.check(button.getId());
            }
        }
        // If no earlier choice matched, the first attribute is selected, so a purchase carries an
        // attribute whenever any exist.
        if (attrGroup.getCheckedRadioButtonId() == -1 && !attrs.isEmpty()) {
            attrGroup.check(1);
        }
        attrLayout.setVisibility(attrs.isEmpty() ? View.GONE : View.VISIBLE);
        // A reload may lower stock below the chosen count, e.g. count 5 with goods_number 3
        // becomes 3; a stock of 0 or less sets no limit.
        if (goods.goods_number > 0 && count > goods.goods_number) {
            count = goods.goods_number;
        }
        countView.setText(String.valueOf(count));
    }

    private void showComments(List<GoodsCommentInfo> comments) {
        commentLayout.removeAllViews();
        // A null list counts as no reviews and shows the empty placeholder with a count of 0.
        int size = comments == null ? 0 : comments.size();
        commentTitleView.setText(getString(R.string.goods_detail_comment_title, size));
        if (size == 0) {
            TextView empty = new TextView(this);
            empty.setText(R.string.goods_detail_comment_empty);
            commentLayout.addView(empty);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each review row is inflated unattached and appended; its time is formatted from add_time
        // by DateUtil.parseTime.
        for (GoodsCommentInfo comment : comments) {
            View item = inflater.inflate(R.layout.item_goods_detail_comment, commentLayout, false);
            ((TextView) item.findViewById(R.id.goods_comment_user)).setText(comment.username);
            ((TextView) item.findViewById(R.id.goods_comment_rank)).setText(
                    getString(R.string.goods_detail_comment_rank, comment.comment_rank));
            ((TextView) item.findViewById(R.id.goods_comment_content)).setText(comment.content);
            ((TextView) item.findViewById(R.id.goods_comment_attr)).setText(comment.goods_attr);
            ((TextView) item.findViewById(R.id.goods_comment_time)).setText(
                    DateUtil.parseTime(this, comment.add_time));
            commentLayout.addView(item);
        }
    }

    private GoodsAttrInfo selectedAttr() {
        // With nothing checked the id is -1 and the index -2, which fails the range test and
        // yields null.
        int index = attrGroup.getCheckedRadioButtonId() - 1;
        if (index >= 0 && index < attrs.size()) {
            return attrs.get(index);
        }
        return null;
    }

    private String selectedAttrId() {
        GoodsAttrInfo attr = selectedAttr();
        return attr == null ? null : attr.goods_attr_id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_detail_minus:
                // Never goes below 1.
                if (count > 1) {
                    count--;
                    countView.setText(String.valueOf(count));
                }
                break;
            case R.id.goods_detail_plus:
                // Raising is refused once count reaches a positive stock; with stock 0 or less
                // there is no cap.
                if (goods.goods_number > 0 && count >= goods.goods_number) {
                    showToast(getString(R.string.goods_detail_no_stock));
                } else {
                    count++;
                    countView.setText(String.valueOf(count));
                }
                break;
            case R.id.goods_detail_add_cart:
                addToCart();
                break;
            case R.id.goods_detail_buy:
                buyNow();
                break;
        }
    }

    private void addToCart() {
        SendAddShopCartData data = new SendAddShopCartData();
        data.goods_id = goods.goods_id;
        data.goods_number = count;
        // Null when the goods have no attributes or none is checked.
        data.goods_attr_id = selectedAttrId();
        showProgress(R.string.goods_detail_adding);
        ShopApi.addToShopCart(data, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                } else {
                    showToast(getString(R.string.goods_detail_added));
                }
            }
        });
    }

    private void buyNow() {
        GoodsAttrInfo attr = selectedAttr();
        // A single line mirrors a cart line so ConfirmOrderActivity can show and price it; rec_id
        // is not set, so while it stays 0 that screen orders it by goods_id rather than from the
        // cart.
        GoodsCartInfo line = new GoodsCartInfo();
        line.goods_id = goods.goods_id;
        line.name = goods.goods_name;
        line.goods_attr_id = attr == null ? null : attr.goods_attr_id;
        line.goods_attr = attr == null ? null : attr.attr_value;
        line.goods_price = goods.shop_price;
        // Stored as text on the cart line, while the detail holds it as a number.
        line.market_price = String.valueOf(goods.market_price);
        line.goods_img = goods.goods_img;
        line.goods_thumb = goods.goods_thumb;
        line.goods_number = count;
        ArrayList<GoodsCartInfo> list = new ArrayList<GoodsCartInfo>();
        list.add(line);
        ConfirmOrderActivity.start(this, list);
    }
}
