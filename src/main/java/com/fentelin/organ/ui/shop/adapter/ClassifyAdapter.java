/*
 * Grid adapter for goods categories, each cell showing the category image and name. It starts with
 * no data and is filled through setClassifyList.
 */
package com.fentelin.organ.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.shop.GoodsClassifyInfo;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * 商品分类的格子：分类图和名称。
 */
public class ClassifyAdapter extends LSGBaseAdapter<GoodsClassifyInfo> {

    public ClassifyAdapter(Context context) {
        // Built without data; setClassifyList supplies the list later.
        super(context, null);
    }

    public void setClassifyList(List<GoodsClassifyInfo> list) {
        setDatas(list);
    }

    /**
     * Returns the category at a grid position, for example the one the user tapped.
     */
    public GoodsClassifyInfo getClassify(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the layout is reused; views are looked up again on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_classify, parent, false);
        }
        GoodsClassifyInfo classify = getItem(position);
        ImageLoader.getInstance().displayImage(classify.cat_img, (ImageView) convertView.findViewById(R.id.classify_image),
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        ((TextView) convertView.findViewById(R.id.classify_name)).setText(classify.name);
        return convertView;
    }
}
