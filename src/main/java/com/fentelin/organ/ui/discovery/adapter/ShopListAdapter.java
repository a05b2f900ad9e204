/*
 * Turns a list of ShopList items into rows of the shoplist_cell layout. For each position getView
 * inflates a cell and finds the image, name, address and description views through a holder. It
 * then loads the attachment image, sets the subject, mendian_addr and describe text, and writes
 * the description to the debug log.
 */
package com.fentelin.organ.ui.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.discovery.ShopList;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ShopListAdapter extends LSGBaseAdapter<ShopList> {

    public ShopListAdapter(Context context, List<ShopList> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopList shop = getItem(position);
        ShopViewHolder holder;
        // a fresh cell is inflated every time; recycled views are not reused
        if (true) {
            holder = new ShopViewHolder();
            // With a null root, the cell's root layout attributes are not applied against the
            // list, since there is no parent to build layout parameters from.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shoplist_cell, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.shopName_textView);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.shop_image);
            holder.addressText = (TextView) convertView
                    .findViewById(R.id.locate_textView);
            holder.describeText = (TextView) convertView
            		.findViewById(R.id.shop_describe_tv);

            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }
        // Loading runs through the shared ImageLoader singleton with the 200 displayer options, so
        // the picture appears after getView has returned.
        ImageLoader.getInstance().displayImage(shop.attachment, holder.image,
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        holder.nameText.setText(shop.subject);
        holder.addressText.setText(shop.mendian_addr);
        holder.describeText.setText(shop.describe);

  
        // Logs each shop's description at debug level every time a row is bound, so scrolling back
        // and forth repeats the output.
        AppLogger.d("描述："+shop.describe);
        return convertView;
    }

    /**
     * Holds the four child views of one inflated cell.
     */
    class ShopViewHolder {
        public TextView nameText;
        public ImageView image;
        public TextView addressText;
        public TextView describeText;
        
    }

}
