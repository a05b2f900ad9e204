/*
 * Lists the user's own courses and reloads them every time the screen comes to the front. When a
 * load fails with nothing on screen, it falls back to the cached list.
 */
package com.fentelin.organ.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.SchoolCacheRepo;
import com.fentelin.organ.server.bean.school.ReqClassList;
import com.fentelin.organ.ui.school.adapter.ClassAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 我的课程：读不到时（离线）显示缓存的第一页。
 */
public class MyClassesActivity extends BaseCompatActivity {

    private ClassAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyClassesActivity.class));
    }

    @Override
    protected int getTitleResId() {
        return R.string.school_my_classes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_school_class_list);
        adapter = new ClassAdapter(this) {
            @Override
            protected void onLoaded(ServerError error) {
                // The cached rows are filled in before the base handling so that it sees them; a
                // failure while rows are already shown keeps them.
                if (error != null && isEmpty()) {
                    setDatas(SchoolCacheRepo.getRepository().findMyClasses());
                }
                super.onLoaded(error);
            }
        };
        adapter.attach((PullToRefreshListView) findViewById(R.id.school_class_list),
                findViewById(R.id.loading_container));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new request on every resume, so changes made on other screens show up on return.
        adapter.load(new ReqClassList(ReqClassList.ClassListType.MY_COURSE));
    }
}
