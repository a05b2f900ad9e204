/*
 * Backs the discovery list with Discovery entries, each shown as an icon, a title and an unread
 * badge. refreshEntries adds or removes the action and message entries according to which
 * AppManager functions are enabled, keeping action first and message right after it.
 * updateActionNumber and the two setters then write counts into those entries. Every change ends
 * with notifyDataSetChanged, and getView hides the badge unless the count is above zero.
 */
package com.fentelin.organ.ui.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.discovery.Discovery;
import com.fentelin.organ.server.bean.discovery.RspDiscoverNumType;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * discover listview adapter
 */
public class DiscoveryAdapter extends LSGBaseAdapter<Discovery> {

	/**
	 * Holds the three child views of a cell, stored as the view's tag so recycled cells skip the
	 * lookups.
	 */
	class DiscoveryViewHolder {
		public TextView titleText;
		public ImageView icon;
		public TextView numberText;
	}

	public DiscoveryAdapter(Context context, List<Discovery> datas) {
		super(context, datas);
	}

	/**
	 * Copies unread counts onto the action and message entries, so a count of 0 clears the badge.
	 */
	public void updateActionNumber(RspDiscoverNumType rspDiscoverNumType) {
		if (getDatas() != null) {
			// Entries of any other type keep their number unchanged.
			for (Discovery entry : getDatas()) {
				if (entry.type == Discovery.DISCOVERY_TYPE_ACTION) {
					entry.number = rspDiscoverNumType.actionnum;
				} else if (entry.type == Discovery.DISCOVERY_TYPE_MESSAGE) {
					entry.number = rspDiscoverNumType.messagenum;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * refresh data and type: adds a missing action entry at index 0 and a missing message entry
	 * right after it, so repeated calls add nothing
	 */
	public void refreshEntries() {
		if (getDatas() != null) {
			if (!AppManager.getInstance().hasFunction(AppManager.Function.ACTIVITY)) {
				// The loop breaks straight after the removal, so the for-each iterator is not
				// advanced over the changed list; only the first action entry is dropped.
				for (Discovery entry : getDatas()) {
					if (entry.type == Discovery.DISCOVERY_TYPE_ACTION) {
						getDatas().remove(entry);
						break;
					} 
				}
			} else if (indexOfType(Discovery.DISCOVERY_TYPE_ACTION) < 0) {
				getDatas().add(0, new Discovery(Discovery.DISCOVERY_TYPE_ACTION, "活动", R.mipmap.hd));
			}
			if (!AppManager.getInstance().hasFunction(AppManager.Function.INFORMATION_ESSENCE)) {
				for (Discovery entry : getDatas()) {
					if (entry.type == Discovery.DISCOVERY_TYPE_MESSAGE) {
						getDatas().remove(entry);
						break;
					}
				}
			} else if (indexOfType(Discovery.DISCOVERY_TYPE_MESSAGE) < 0) {
				// The message entry goes one past the action entry. With the action at 0 it lands
				// at 1; with no action entry indexOfType returns -1 and it lands at 0.
				getDatas().add(indexOfType(Discovery.DISCOVERY_TYPE_ACTION) + 1,
						new Discovery(Discovery.DISCOVERY_TYPE_MESSAGE, "精华资讯", R.mipmap.zx));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Scans from the front and returns the index of the first entry with the given type, or -1
	 * when none matches.
	 */
	private int indexOfType(int type) {
		for (int i = 0; i < getDatas().size(); i++) {
			if (getDatas().get(i).type == type) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes into whatever entry sits at index 0, which is the action entry after refreshEntries
	 * when the activity function is on; an empty list throws IndexOutOfBoundsException.
	 */
	public void setActionNumber(int count) {
		getDatas().get(0).number = count;
		notifyDataSetChanged();
	}

	/**
	 * Writes into index 1, where refreshEntries puts the message entry when both the action and
	 * message functions are on.
	 */
	public void setMessageNumber(int count) {
		getDatas().get(1).number = count;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Discovery discover = getItem(position);
		DiscoveryViewHolder holder;   
		// A recycled cell already carries its holder in the tag, so only new cells are inflated
		// and searched.
		if (convertView == null) {
			holder = new DiscoveryViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discovery_cell, parent, false);
			holder.titleText = (TextView) convertView.findViewById(R.id.TitleTv);
			holder.icon = (ImageView) convertView.findViewById(R.id.image);
			holder.numberText = (TextView) convertView.findViewById(R.id.noReadNum_tv);
			convertView.setTag(holder);
		} else {
			holder = (DiscoveryViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(discover.imageSrc);
		holder.titleText.setText(discover.name);
		// Zero and negative counts both hide the badge; positive counts are shown as plain decimal
		// text.
		if (discover.number > 0) {
			holder.numberText.setVisibility(View.VISIBLE);
			holder.numberText.setText(discover.number + "");
		} else {
			holder.numberText.setVisibility(View.GONE);
		}
		return convertView;
	}
}
