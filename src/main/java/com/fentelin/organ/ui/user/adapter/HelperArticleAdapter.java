/*
 * Shows a list of help articles with one title per row, using the view-holder pattern so recycled
 * rows skip inflation and view lookup.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.HelperData;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class HelperArticleAdapter extends LSGBaseAdapter<HelperData.HelperArticle> {

	public HelperArticleAdapter(Context context, List<HelperData.HelperArticle> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (null == converView) {
			holder = new ViewHolder();
			converView = LayoutInflater.from(context).inflate(R.layout.item_helper_article, parent, false);
			holder.titleText = (TextView) converView.findViewById(R.id.tv_title);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Each bind overwrites the title, so a recycled row never keeps a previous article's text.
		HelperData.HelperArticle article = getItem(position);
		holder.titleText.setText(article.getTitle());
		return converView;
	}

	static class ViewHolder {
		public TextView titleText;
	}
}
