/*
 * Shows each AppModule's name and description in a row, with an add or subtract icon depending on
 * isSelected, and keeps the caller's selectedIds list in step with the rows. Tapping add puts the
 * module's id into selectedIds, takes the item out at its position and re-adds it at index 0
 * marked selected. Tapping subtract removes the id and re-adds the item through add(data), marked
 * unselected, unless one id or fewer is left. Each change ends with notifyDataSetChanged, so every
 * row is bound again and the icons follow the new isSelected values.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.base.server.bean.AppModule;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.R;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * 应用模块适配器2
 */
public class AppModuleAdapter2 extends LSGBaseAdapter<AppModule> {

    /**
     * Holds the four views found once per inflated row and is stored as the row's tag, so a
     * recycled row skips the findViewById lookups.
     */
    class AppModuleViewHolder {

        public ImageView addIcon;
        public TextView contentText;
        public TextView nameText;
        public ImageView subtractIcon;
    }

    /**
     * The constructor keeps the caller's list instance rather than a copy, so the ids added and
     * removed here are what the caller sees.
     */
    private List<Integer> selectedIds;

    public AppModuleAdapter2(Context context, List<AppModule> datas,
            List<Integer> selectedIds) {
        super(context, datas);
        this.selectedIds = selectedIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AppModuleViewHolder viewHolder = null;
        // Inflates only when there is no recycled row; passing parent with false applies the
        // parent's layout params without attaching the view.
        if (convertView == null) {
            viewHolder = new AppModuleViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_child_app_model, parent, false);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_child_name);
            viewHolder.contentText = (TextView) convertView
                    .findViewById(R.id.tv_child_content);
            viewHolder.addIcon = (ImageView) convertView
                    .findViewById(R.id.iv_add);
            viewHolder.subtractIcon = (ImageView) convertView
                    .findViewById(R.id.iv_subtraction);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppModuleViewHolder) convertView.getTag();
        }
        final AppModule item = getItem(position);
        viewHolder.nameText.setText(item.f_name);
        viewHolder.contentText.setText(item.f_desc);
        // Only one of the two icons is visible at a time, and the visibility is set on every bind
        // because recycled rows keep whatever state they had before.
        if (item.isSelected) {
            viewHolder.subtractIcon.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setVisibility(View.GONE);
        } else {
            viewHolder.subtractIcon.setVisibility(View.GONE);
            viewHolder.addIcon.setVisibility(View.VISIBLE);
        }
        viewHolder.subtractIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps at least one module selected: with one id left, a toast appears and
                // neither the list nor the data changes.
                if (selectedIds.size() <= 1) {
                    XLTToast.makeText(context, "最少选择一个功能模块",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Integer.valueOf makes this call List.remove(Object), which drops the
                    // matching id, instead of remove(int), which would drop by index.
                    selectedIds.remove(Integer.valueOf(item.f_id));
                    AppModule data = remove(position);
                    data.isSelected = false;
                    add(data);
                    notifyDataSetChanged();
                }
            }
        });
        viewHolder.addIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is appended without checking whether it is already in the list.
                selectedIds.add(Integer.valueOf(item.f_id));
                AppModule data = remove(position);
                data.isSelected = true;
                add(0, data);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

}
