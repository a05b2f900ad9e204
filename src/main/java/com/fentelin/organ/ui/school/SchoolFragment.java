package com.fentelin.organ.ui.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园页签：广告、分类和年龄筛选、课程列表；标题栏的搜索图标进课程搜索，“我的课程”进我的课程。
 */
public class SchoolFragment extends BaseCompatFragment implements View.OnClickListener {

    private final SchoolClassApi api = new SchoolClassApi();
    private final ReqClassList request = new ReqClassList(ReqClassList.ClassListType.ALL);
    // 两个筛选框每一项的 id，0 为不限
    private final List<Integer> typeIds = new ArrayList<>();
    private final List<Integer> ageIds = new ArrayList<>();
    private AdvertisementView advertisementView;
    private Spinner typeSpinner;
    private Spinner ageSpinner;
    private ArrayAdapter<String> typeAdapter;
    private ArrayAdapter<String> ageAdapter;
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
        typeSpinner = (Spinner) view.findViewById(R.id.school_type_spinner);
        ageSpinner = (Spinner) view.findViewById(R.id.school_age_spinner);
        typeAdapter = createFilterAdapter(typeSpinner, typeIds, R.string.school_all_types);
        ageAdapter = createFilterAdapter(ageSpinner, ageIds, R.string.school_all_ages);
        classAdapter = new ClassAdapter(getActivity());
        classAdapter.attach((PullToRefreshListView) view.findViewById(R.id.school_class_list),
                view.findViewById(R.id.loading_container));

        advertisementView.setData(new ReqAdvertisement(ReqAdvertisement.POSITION_SCHOOL));
        loadFilters();
        classAdapter.load(request);
    }

    private ArrayAdapter<String> createFilterAdapter(Spinner spinner, List<Integer> ids, int allResId) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(getString(allResId));
        ids.clear();
        ids.add(0);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return adapter;
    }

    private void loadFilters() {
        api.loadClassTypes(getActivity(), new ReqClassType(), new ResponseCallback<RspListClassType>() {
            @Override
            public void onResponse(RspListClassType result, ServerError error) {
                if (result == null || result.getList() == null) {
                    return;
                }
                // 一级分类后面跟着它的子分类
                List<ClassificationData> types = result.getList();
                ArrayList<ClassFilterData> filters = api.convertFilters(types);
                for (int i = 0; i < filters.size(); i++) {
                    typeIds.add(types.get(i).getId());
                    typeAdapter.add(filters.get(i).name);
                    if (filters.get(i).options != null) {
                        for (Object option : filters.get(i).options) {
                            ClassificationData child = (ClassificationData) option;
                            typeIds.add(child.getId());
                            typeAdapter.add("　" + child.getName());
                        }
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
                for (ClassFilterAge age : result.getList()) {
                    ageIds.add(age.getId());
                    ageAdapter.add(age.getName());
                }
            }
        });
    }

    private void applyFilters() {
        int typeid = typeIds.get(Math.max(typeSpinner.getSelectedItemPosition(), 0));
        int ageid = ageIds.get(Math.max(ageSpinner.getSelectedItemPosition(), 0));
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
        advertisementView.onDestroy();
        super.onDestroyView();
    }
}
