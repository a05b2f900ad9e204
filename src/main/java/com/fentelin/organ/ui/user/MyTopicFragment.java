/*
 * Fetches the user's topics from the server when the view is created and shows them in a plain
 * ListView through MyTopicAdapter. An empty adapter is attached first and then filled by the
 * callback.
 */
package com.fentelin.organ.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.AppLogger;
import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.MyTopicParam;
import com.fentelin.organ.server.bean.user.RspMyTopic;
import com.fentelin.organ.ui.user.adapter.MyTopicAdapter;

import java.util.LinkedList;

public class MyTopicFragment extends BaseCompatFragment {

    ListView listView;
    MyTopicAdapter adapter;

    public static MyTopicFragment newInstance() {
        return new MyTopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_topic, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter starts empty and is given the application context, not the hosting activity.
        adapter = new MyTopicAdapter(OrganApplication.getAppContext(), new LinkedList<>());
        listView.setAdapter(adapter);
        // The fetch runs on each onCreateView call, so it repeats whenever the view is rebuilt.
        loadTopics();
        return view;
    }

    protected void loadTopics() {
        OrganApi.getMyTopics(new MyTopicParam(), new ResponseCallback<RspMyTopic>() {
            @Override
            public void onResponse(RspMyTopic result, ServerError error) {
                // On an error or a null result the failure is only logged, and the list keeps what
                // it already shows.
                if (error != null || result == null) {
                    AppLogger.d("收藏话题列表数据请求错误");
                    return;
                }
                // Clearing before setDatas makes the response replace the rows instead of adding
                // to them.
                adapter.clear();
                adapter.setDatas(result.list);
                adapter.notifyDataSetChanged();
            }
        });
    }


}
