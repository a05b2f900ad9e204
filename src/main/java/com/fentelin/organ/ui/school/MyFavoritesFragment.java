/*
 * Fragment that lists the user's favorited courses through ClassAdapter and reloads them on every
 * resume.
 */
package com.fentelin.organ.ui.school;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.school.ReqClassList;
import com.fentelin.organ.ui.school.adapter.ClassAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 我收藏的课程（我的收藏里的“课程”页）
 */
public class MyFavoritesFragment extends Fragment {

    private ClassAdapter adapter;

    public static Fragment newInstance() {
        return new MyFavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_school_class_list, container, false);
        // The adapter is created with the view, so onResume always finds it after onCreateView.
        adapter = new ClassAdapter(getActivity());
        adapter.attach((PullToRefreshListView) view.findViewById(R.id.school_class_list),
                view.findViewById(R.id.loading_container));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so courses favorited or unfavorited on other screens appear on
        // return.
        adapter.load(new ReqClassList(ReqClassList.ClassListType.FAVORITE));
    }
}
