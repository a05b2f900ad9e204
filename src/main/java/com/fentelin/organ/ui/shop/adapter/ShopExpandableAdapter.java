/*
 * Two-level adapter for the shop home page: groups come from ShopFragment.ShopGroup titles and
 * each group's children are the goods in the matching slot of goodsGroups. The two lists are
 * parallel by index and are replaced together through setData, and child rows are drawn by
 * GoodsAdapter.bindGoods.
 */
package com.fentelin.organ.ui.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.shop.GoodsInfo;
import com.fentelin.organ.ui.shop.ShopFragment;

import java.util.ArrayList;

/**
 * 商城首页的分组列表：组是专区（优惠、推荐、热卖），组下是该专区的商品。
 */
public class ShopExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<ShopFragment.ShopGroup> groups = new ArrayList<>();
    private ArrayList<ArrayList<GoodsInfo>> goodsGroups = new ArrayList<>();

    public ShopExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given lists themselves rather than copies, so later changes to them by the caller
     * show up on the next redraw.
     */
    public void setData(ArrayList<ShopFragment.ShopGroup> groups, ArrayList<ArrayList<GoodsInfo>> goodsGroups) {
        this.groups = groups;
        this.goodsGroups = goodsGroups;
        notifyDataSetChanged();
    }

    public GoodsInfo getGoodsInfo(int groupPosition, int childPosition) {
        return goodsGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public int getGroupCount() {
        // Counting the shorter of the two parallel lists keeps group indexes valid in both when
        // their sizes differ, e.g. 3 titles and 2 goods lists give 2 groups.
        return Math.min(groups.size(), goodsGroups.size());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return goodsGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getGoodsInfo(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.shop_group_title)).setText(groups.get(groupPosition).title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false);
        }
        // Only children of the first group show the struck-through market price.
        GoodsAdapter.bindGoods(convertView, getGoodsInfo(groupPosition, childPosition), groupPosition == 0);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
