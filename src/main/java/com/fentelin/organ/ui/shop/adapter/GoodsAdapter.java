/*
 * List adapter for goods rows with image, name, sale price, sales count and an optional
 * struck-through market price. getView delegates to the static bindGoods, which
 * ShopExpandableAdapter also uses for its child rows, so both lists draw goods the same way. The
 * market price is offered only when the adapter's type equals ShopApi.MODE_DISCOUNT.
 */
package com.fentelin.organ.ui.shop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * 商品列表：图、名称、售价、销量；优惠区（MODE_DISCOUNT）另显示划掉的原价。type 为专区 1/2/3，分类为 0。
 */
public class GoodsAdapter extends LSGBaseAdapter<GoodsInfo> {
    /**
     * Section type given by the caller; only compared with ShopApi.MODE_DISCOUNT.
     */
    private int type;

    public GoodsAdapter(Context context, List<GoodsInfo> datas, int type) {
        super(context, datas);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false);
        }
        bindGoods(convertView, getItem(position), type == ShopApi.MODE_DISCOUNT);
        return convertView;
    }

    /**
     * 把一件商品填进 item_goods 的一行，商城首页的分组列表也用它。
     */
    static void bindGoods(View view, GoodsInfo goods, boolean showMarketPrice) {
        // Binds one goods item into an item_goods row; the market price shows only when requested
        // and higher than the sale price, e.g. 99.00 over 79.00 shows "¥ 99.00" struck through,
        // while an equal price hides it.
        ImageLoader.getInstance().displayImage(goods.goods_thumb, (ImageView) view.findViewById(R.id.goods_image),
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        ((TextView) view.findViewById(R.id.goods_name)).setText(goods.goods_name);
        ((TextView) view.findViewById(R.id.goods_price)).setText(String.format("¥ %.2f", goods.shop_price));
        TextView marketPrice = (TextView) view.findViewById(R.id.goods_market_price);
        marketPrice.setText(String.format("¥ %.2f", goods.market_price));
        // OR-ing the flag leaves a recycled row unchanged when the strike-through is already set.
        marketPrice.setPaintFlags(marketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        marketPrice.setVisibility(showMarketPrice && goods.market_price > goods.shop_price ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.goods_sales)).setText("已售 " + goods.salesnum);
    }
}
