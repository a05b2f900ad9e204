/*
 * Three ListViews form a cascade, with one region list per level. load(level, parentId) asks
 * OrganApi for the children of a region, and show(level, list) swaps both the data and the adapter
 * at that level. A click records the name, empties every deeper level, and then either loads the
 * next level or, at the last one, reports the three names and dismisses. The listener is set only
 * through newInstance.
 */
package com.fentelin.organ.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RegionData;
import com.fentelin.organ.server.bean.user.RspObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：省、市、区三列，点上一级再载入下一级，选完区（或下一级为空）时把三个名字交给监听。
 */
public class RegionSelectFragment extends DialogFragment {

    public interface OnClickReginSelectListener {
        void onData(String province, String city, String area);
    }

    private OnClickReginSelectListener listener;
    private final ListView[] lists = new ListView[3];
    /**
     * Entry i holds the regions shown in lists[i]; click positions index into it, so it has to
     * change together with that list's adapter.
     */
    private final List<List<RegionData>> regions = new ArrayList<List<RegionData>>();
    /**
     * Levels the user never reached stay empty strings, and the listener receives them as they
     * are.
     */
    private final String[] names = {"", "", ""};

    public static RegionSelectFragment newInstance(OnClickReginSelectListener listener) {
        RegionSelectFragment fragment = new RegionSelectFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("选择地区");
        View view = inflater.inflate(R.layout.fragment_region_select, container, false);
        lists[0] = (ListView) view.findViewById(R.id.lv_province);
        lists[1] = (ListView) view.findViewById(R.id.lv_city);
        lists[2] = (ListView) view.findViewById(R.id.lv_district);
        for (int i = 0; i < 3; i++) {
            // Each level starts with an empty list, so regions.set in show has an index to
            // replace.
            regions.add(new ArrayList<RegionData>());
            // Copied into a final local so the anonymous listener can capture the level.
            final int level = i;
            lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    onRegionClick(level, regions.get(level).get(position));
                }
            });
        }
        // Parent id 0 loads the first column; the rule that ends the selection on an empty answer
        // does not apply at level 0.
        load(0, 0);
        return view;
    }

    private void onRegionClick(int level, RegionData region) {
        names[level] = region.name;
        // Deeper levels are blanked first, so picking another province clears both the city and
        // the district columns until the new cities arrive.
        for (int i = level + 1; i < 3; i++) {
            names[i] = "";
            show(i, new ArrayList<RegionData>());
        }
        if (level == 2) {
            finishSelect();
        } else {
            load(level + 1, region.id);
        }
    }

    private void load(final int level, int parentId) {
        OrganApi.listDistricts(parentId, new ResponseCallback<RspObject>() {
            @Override
            public void onResponse(RspObject response, ServerError error) {
                // The answer can come back after the dialog was dismissed; without this check
                // getActivity() could be null for the toast or the adapter.
                if (!isAdded()) {
                    return;
                }
                if (error != null || response == null) {
                    XLTToast.makeText(getActivity(), error != null ? error.getMessage() : "加载地区失败").show();
                } else if ((response.list == null || response.list.isEmpty()) && level > 0) {
                    finishSelect();
                } else if (response.list != null) {
                    show(level, response.list);
                }
            }
        });
    }

    private void show(int level, List<RegionData> list) {
        // The data is replaced before the adapter, so a click always indexes the list that is on
        // screen.
        regions.set(level, list);
        List<String> titles = new ArrayList<String>();
        for (RegionData region : list) {
            titles.add(region.name);
        }
        lists[level].setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    private void finishSelect() {
        if (listener != null) {
            // Names are never null here, because every slot starts as, or is reset to, an empty
            // string.
            listener.onData(names[0], names[1], names[2]);
        }
        dismiss();
    }
}
