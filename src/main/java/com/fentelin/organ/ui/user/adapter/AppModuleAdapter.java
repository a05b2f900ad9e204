/*
 * Drives a two-level expandable list in which each group is a WrapperAppData holding a list of
 * AppModule children, and lets the user move modules between groups. Tapping a child's remove icon
 * drops its f_id from selectedModuleIds and moves the module to the head of group 1. The add icon
 * appends the f_id and moves the module to the head of group 0. The group lists and
 * selectedModuleIds are the caller's own objects and are changed in place, so the caller sees the
 * new selection without a callback.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.base.server.bean.AppModule;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.WrapperAppData;

import java.util.List;

/**
 * 移动端模块管理适配器
 */
public class AppModuleAdapter extends BaseExpandableListAdapter {

	private List<WrapperAppData> wrapperAppDataList;

	private Context context;

	/**
	 * Ids of the modules currently chosen. This is the same list the caller passed in, so
	 * additions and removals here are visible to it.
	 */
	private List<Integer> selectedModuleIds;

	public AppModuleAdapter(Context context, List<WrapperAppData> appDataList,
			List<Integer> selectedModuleIds) {
		this.context = context;
		wrapperAppDataList = appDataList;
		this.selectedModuleIds = selectedModuleIds;
	}

	@Override
	public int getGroupCount() {
		return wrapperAppDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is read live from the group's module list, which the click handlers
		// shrink and grow.
		return wrapperAppDataList.get(groupPosition).getAppModule().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wrapperAppDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wrapperAppDataList.get(groupPosition).getAppModule()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (null == convertView) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_app_model, parent, false);
			holder.dividerLine = convertView.findViewById(R.id.group_divider_line);
			holder.groupNameText = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.groupNameText.setText(wrapperAppDataList.get(groupPosition)
				.getName());
		return convertView;
	}

	@Override
	public View getChildView( final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (null == convertView) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_child_app_model, parent, false);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_child_name);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_child_content);
			holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.subtractIcon = (ImageView) convertView
					.findViewById(R.id.iv_subtraction);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.nameText.setText(wrapperAppDataList.get(groupPosition)
				.getAppModule().get(childPosition).f_name);
		holder.contentText.setText(wrapperAppDataList.get(groupPosition)
				.getAppModule().get(childPosition).f_desc);
		// TYPE_DEFAULT groups show only the remove icon and all other groups only the add icon. Both
		// icons are set on every bind because rows are recycled.
		if (wrapperAppDataList.get(groupPosition).getType() == WrapperAppData.TYPE_DEFAULT) {
			holder.subtractIcon.setVisibility(View.VISIBLE);
			holder.addIcon.setVisibility(View.GONE);
		} else {
			holder.subtractIcon.setVisibility(View.GONE);
			holder.addIcon.setVisibility(View.VISIBLE);
		}
		// The listeners capture groupPosition and childPosition from this bind.
		// notifyDataSetChanged after each move rebinds every row, so the captured positions follow
		// the reordered lists.
		holder.subtractIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one id must stay selected. With selectedModuleIds [3, 7], removing 7
				// leaves [3], and a later remove tap only shows a toast and changes nothing.
				if (selectedModuleIds.size() <= 1) {
					XLTToast.makeText(context, "最少选择一个功能模块",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Integer.valueOf makes this call List.remove(Object), which deletes the id value.
				// Passing the int directly would call remove(int) and delete by index instead.
				selectedModuleIds.remove(Integer.valueOf(wrapperAppDataList.get(groupPosition)
						.getAppModule().get(childPosition).f_id));
				AppModule removeItem = wrapperAppDataList.get(groupPosition).getAppModule().remove(childPosition);
				// The removed module is inserted at the top of group 1, so it appears first there
				// after the refresh.
				wrapperAppDataList.get(1).getAppModule()
						.add(0, removeItem);
				AppModuleAdapter.this.notifyDataSetChanged();
			}
		});
		holder.addIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is added before the module leaves its group, because the lookup by
				// childPosition must still reach the same module.
				selectedModuleIds.add(wrapperAppDataList.get(groupPosition)
						.getAppModule().get(childPosition).f_id);
				AppModule removeItem = wrapperAppDataList.get(groupPosition).getAppModule().remove(childPosition);
				// The module goes to the top of group 0, the mirror of the remove path.
				wrapperAppDataList.get(0).getAppModule()
						.add(0, removeItem);
				AppModuleAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		public View dividerLine;
		public TextView groupNameText;
	}

	class ChildViewHolder {
		public TextView nameText;
		public TextView contentText;
		public ImageView addIcon;
		public ImageView subtractIcon;
	}

}
