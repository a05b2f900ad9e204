/*
 * Builds the school tab: an advertisement view, two filter boxes for class type and age, and a
 * class list driven by ClassAdapter. onViewCreated gives each filter an "all" option, then starts
 * the advert, the loading of filter options and the first list load. Choosing an option in a
 * FilterPopup stores the chosen object as the box's tag. applyFilters turns both tags into ids on
 * the shared ReqClassList and reloads the list only when an id changed. The advert view follows
 * the fragment's resume, pause and view-destroy calls.
 */
package com.fentelin.organ.ui.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.R;
import com.fentelin.organ.server.SchoolClassApi;
import com.fentelin.organ.server.bean.school.ClassFilterAge;
import com.fentelin.organ.server.bean.school.ClassFilterData;
import com.fentelin.organ.server.bean.school.ClassificationData;
import com.fentelin.organ.server.bean.school.ReqAdvertisement;
import com.fentelin.organ.server.bean.school.ReqClassList;
import com.fentelin.organ.server.bean.school.ReqClassType;
import com.fentelin.organ.server.bean.school.RspFilterAgeList;
import com.fentelin.organ.server.bean.school.RspListClassType;
import com.fentelin.organ.ui.school.adapter.ClassAdapter;
import com.fentelin.organ.widget.AdvertisementView;
import com.fentelin.organ.widget.dialog.FilterPopup;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园页签：广告、分类和年龄筛选、课程列表；标题栏的搜索图标进课程搜索，“我的课程”进我的课程。
 */
public class SchoolFragment extends BaseCompatFragment implements View.OnClickListener {

    /**
     * One request object is kept for the fragment's whole life; applyFilters edits its ids in
     * place and passes it to classAdapter.load again.
     */
    private final SchoolClassApi api = new SchoolClassApi();
    private final ReqClassList request = new ReqClassList(ReqClassList.ClassListType.ALL);
    // 两个筛选的选项，第一项（id 0）为不限；筛选框的 tag 是选中的一项
    private final ArrayList<ClassificationData> types = new ArrayList<>();
    private final ArrayList<ClassFilterAge> ages = new ArrayList<>();
    private AdvertisementView advertisementView;
    private TextView typeFilter;
    private TextView ageFilter;
    private ClassAdapter classAdapter;

    @Override
    protected int getTitleResId() {
        return R.string.main_menu_school;
    }

    @Override
    protected int getRightIconResId() {
        return R.drawable.abc_ic_search_api_material;
    }

    @Override
    protected void onRightIconClick() {
        startActivity(new Intent(getActivity(), ClassSearchActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        advertisementView = (AdvertisementView) view.findViewById(R.id.school_advertisement);
        view.findViewById(R.id.school_my_classes).setOnClickListener(this);
        typeFilter = (TextView) view.findViewById(R.id.school_type_filter);
        ageFilter = (TextView) view.findViewById(R.id.school_age_filter);
        typeFilter.setOnClickListener(this);
        ageFilter.setOnClickListener(this);
        ClassificationData allTypes = new ClassificationData();
        allTypes.name = getString(R.string.school_all_types);
        ClassFilterAge allAges = new ClassFilterAge();
        allAges.name = getString(R.string.school_all_ages);
        // The option lists are fields, so they outlive a destroyed view; clearing them here stops
        // options piling up when the view is created again.
        types.clear();
        ages.clear();
        types.add(allTypes);
        ages.add(allAges);
        // Each tag holds the selected option object itself; showFilter finds it again with
        // indexOf, and applyFilters reads its id.
        typeFilter.setTag(allTypes);
        ageFilter.setTag(allAges);
        classAdapter = new ClassAdapter(getActivity());
        // attach has to come before the first load, because every finished load posts its
        // refresh-complete call to this list view.
        classAdapter.attach((PullToRefreshListView) view.findViewById(R.id.school_class_list),
                view.findViewById(R.id.loading_container));

        advertisementView.setData(new ReqAdvertisement(ReqAdvertisement.POSITION_SCHOOL));
        loadFilters();
        classAdapter.load(request);
    }

    private <T extends FilterPopup.FilterPopupBean> void showFilter(final TextView filter, final ArrayList<T> options) {
        // The popup opens on the currently tagged option. If the user opens it before loadFilters
        // has answered, it lists only the "all" entry.
        FilterPopup<T> popup = new FilterPopup<>(getActivity(), options, options.indexOf(filter.getTag()));
        popup.setOnPopupItemClickListener(new FilterPopup.OnPopupItemClickListener() {
            @Override
            public void popupItemClickListener(View parent, View view, int position) {
                // The tag and the label are updated before applyFilters, which reads the tags.
                filter.setTag(options.get(position));
                filter.setText(options.get(position).getTitle());
                applyFilters();
            }
        });
        popup.showAsDropDown(filter);
    }

    private void loadFilters() {
        api.loadClassTypes(getActivity(), new ReqClassType(), new ResponseCallback<RspListClassType>() {
            @Override
            public void onResponse(RspListClassType result, ServerError error) {
                // On an error or an empty answer the box keeps only its "all" option, and nothing
                // is shown to the user.
                if (result == null || result.getList() == null) {
                    return;
                }
                // 一级分类后面跟着它的子分类
                List<ClassificationData> classifications = result.getList();
                ArrayList<ClassFilterData> filters = api.convertFilters(classifications);
                // The i-th top-level classification is paired with the i-th converted filter, so
                // both lists are walked with the same index.
                for (int i = 0; i < filters.size(); i++) {
                    types.add(classifications.get(i));
                    if (filters.get(i).options != null) {
                        types.addAll(filters.get(i).options);
                    }
                }
            }
        });
        api.loadAgeList(getActivity(), new ResultCallback<RspFilterAgeList>() {
            @Override
            public void onResponse(RspFilterAgeList result, ServerError error) {
                if (result == null || result.getList() == null) {
                    return;
                }
                // Age options are appended after the "all" entry, in the order the server sent
                // them.
                ages.addAll(result.getList());
            }
        });
    }

    private void applyFilters() {
        int typeid = ((ClassificationData) typeFilter.getTag()).getId();
        int ageid = ((ClassFilterAge) ageFilter.getTag()).getId();
        // Example: picking the same age again leaves both ids equal to the request's, so nothing
        // reloads; picking a new type changes typeid and restarts the list from page one.
        if (typeid != request.getTypeid() || ageid != request.getAgeid()) {
            request.setTypeid(typeid);
            request.setAgeid(ageid);
            classAdapter.load(request);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.school_my_classes) {
            MyClassesActivity.start(getActivity());
        } else if (v == typeFilter) {
            showFilter(typeFilter, types);
        } else if (v == ageFilter) {
            showFilter(ageFilter, ages);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        advertisementView.onResume();
    }

    @Override
    public void onPause() {
        advertisementView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The advert is released with the view rather than in onDestroy, since advertisementView
        // is looked up again on the next onViewCreated.
        advertisementView.onDestroy();
        super.onDestroyView();
    }
}
