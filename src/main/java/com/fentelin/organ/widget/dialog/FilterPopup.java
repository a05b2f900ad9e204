/*
 * Shows a full-screen popup that lists one tappable row per item, labelled by each item's
 * getTitle(), with a check mark on the selected row. The constructor stores the list and the
 * starting selection, then builds every row at once into a vertical container. That container is
 * wrapped in a scroll view, which becomes the popup content. A row tap first notifies the optional
 * listener, then moves the check mark and selected state from the previously selected row to the
 * tapped one. It then records the new position and dismisses the popup.
 */
package com.fentelin.organ.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentelin.organ.R;

import java.util.ArrayList;
import java.util.List;

public class FilterPopup<T extends FilterPopup.FilterPopupBean> extends PopupWindow {
	private List<T> iFilterPopups;
	private LinearLayout ll_container;
	private OnPopupItemClickListener onPopupItemClickListener;
	private ScrollView scroll_view;
	/**
	 * Starting selection from the constructor. It is read only while rows are built, so a value
	 * outside 0..size-1 leaves no row marked.
	 */
	private int selectedPostion;
	/**
	 * Index of the row currently showing the check mark. The click handler uses it to find and
	 * clear the old row, then overwrites it with the tapped index.
	 */
	private int lastPosition;

	public FilterPopup(Context context, ArrayList<T> ifilters, int selectedPostion) {
		super(context);
		this.iFilterPopups = ifilters;
		this.selectedPostion = selectedPostion;
		this.lastPosition = selectedPostion;
		initView(context);
	}

	private void initView(Context context) {
		ll_container = new LinearLayout(context);
		ll_container.setOrientation(LinearLayout.VERTICAL);
		ll_container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// A null or empty list still produces a popup, whose content is an empty scroll view.
		if (iFilterPopups != null && !iFilterPopups.isEmpty()) {
			for (int i = 0; i < iFilterPopups.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_popup_filter, ll_container, false);
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.rl_content);
				final TextView tv_name = (TextView) view
						.findViewById(R.id.tv_name);
				final ImageView iv_selected = (ImageView) view
						.findViewById(R.id.iv_selected);
				View dividerLine = (View) view.findViewById(R.id.divider_line);
				// Only the first row hides its divider, so dividers appear between rows but not
				// above the first one.
				if (i == 0) {
					dividerLine.setVisibility(View.GONE);
				}
				tv_name.setText(iFilterPopups.get(i).getTitle());
				// Final copy of the loop index, so each anonymous listener captures its own row
				// number.
				final int positon = i;
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (onPopupItemClickListener != null) {
							// The listener gets the row container and the clicked view. It runs
							// before the check mark moves, so the old row is still marked at that
							// point.
							onPopupItemClickListener.popupItemClickListener(
									ll_container, view, positon);
						}
						// Tapping the row that is already selected skips the swap.
						View last = ll_container.getChildAt(lastPosition);
						if (!tv_name.isSelected() && last != null) {
							last.findViewById(R.id.iv_selected).setVisibility(View.GONE);
							last.findViewById(R.id.tv_name).setSelected(false);
						}
						iv_selected.setVisibility(View.VISIBLE);
						tv_name.setSelected(true);
						// Example: with selection 2, tapping row 4 clears row 2, marks row 4 and
						// sets lastPosition to 4.
						lastPosition = positon;
						dismiss();

					}
				});
				if (selectedPostion == i) {
					tv_name.setSelected(true);
					iv_selected.setVisibility(View.VISIBLE);
				}

				ll_container.addView(view);
			}

		}
		scroll_view = new ScrollView(context);
		scroll_view
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll_view.addView(ll_container);

		setContentView(scroll_view);
		setTouchable(true);
		// Width and height MATCH_PARENT let the popup fill the available area, with the colour
		// resource as the background behind the rows.
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources()
				.getColor(R.color.transparent_3)));
	}

	public OnPopupItemClickListener getOnPopupItemClickListener() {
		return onPopupItemClickListener;
	}

	public void setOnPopupItemClickListener(
			OnPopupItemClickListener onPopupItemClickListener) {
		this.onPopupItemClickListener = onPopupItemClickListener;
	}

	/**
	 * Callback for row taps; position is the row's index in the list passed to the constructor.
	 */
	public interface OnPopupItemClickListener {

		public void popupItemClickListener(View parent, View view, int position);
	}

	/**
	 * Base type for items. The popup reads only getTitle(), so subclasses override it to supply
	 * each row's label.
	 */
	public static class FilterPopupBean {

		public String getTitle() {
			return "";
		}
	}

}
