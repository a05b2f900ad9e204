/*
 * Shows the logged-in user's app types in a grid; tapping one sorts the user's modules into that
 * type's default modules and all other modules, then opens SelectModelActivity with both groups
 * and the type. The screen also listens on the default EventBus for CreateAppEvent and closes
 * itself when one arrives. Because of that, the register call in onCreate and the unregister call
 * in onDestroy must stay paired.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.AppModule;
import com.fentelin.base.server.bean.AppType;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.WrapperAppData;
import com.fentelin.organ.server.bean.user.event.CreateAppEvent;
import com.fentelin.organ.ui.user.adapter.AppTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateAppActivity extends BaseCompatActivity implements AdapterView.OnItemClickListener {
    private AppTypeAdapter adapter;

    /**
     * 启动创建应用页面
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CreateAppActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_app);

        GridView gridView = (GridView) findViewById(R.id.gv);
        // The grid's items come from the app_type list of the account's user info, and the adapter
        // also keeps which position is selected.
        adapter = new AppTypeAdapter(this, AccountManager.getUserInfo2().app_type);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Registered so that a CreateAppEvent posted while this screen is alive finishes it;
        // onDestroy unregisters so the bus keeps no reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreateAppEvent event) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppType type = adapter.getDatas().get(position);
        ArrayList<WrapperAppData> allModules = buildModules(type);
        // A null result means building the groups threw and a toast has already been shown, so the
        // selection highlight moves and the next screen opens only on success.
        if (allModules != null) {
            adapter.setSelectedPosition(position);
            SelectModelActivity.start(CreateAppActivity.this, allModules, type.type);
        }
    }

    /**
     * Returns exactly two groups: "默认模块" with flag 1, holding modules whose f_id is listed in the
     * type's comma-separated default_model, and "更多模块" with flag 2, holding the rest. For example,
     * default_model "3,7" with modules whose f_id values are 3, 5 and 7 gives default [3, 7] and
     * more [5]. Any exception while building, such as a null default_model or module list, yields
     * null.
     */
    private ArrayList<WrapperAppData> buildModules(AppType type) {
        ArrayList<WrapperAppData> allModules = null;
        try {
            allModules = new ArrayList<>();
            ArrayList<AppModule> defaultModules = new ArrayList<>();
            ArrayList<AppModule> moreModules = new ArrayList<>();
            List<String> defaultIds = Arrays.asList(type.default_model.split(","));

            for (AppModule module : AccountManager.getUserInfo2().app_model) {
                // Each f_id is turned into its decimal string and compared with the split pieces
                // as exact strings, with no trimming.
                if (defaultIds.contains(String.valueOf(module.f_id))) {
                    defaultModules.add(module);
                } else {
                    moreModules.add(module);
                }
            }
            allModules.add(new WrapperAppData("默认模块", defaultModules, 1));
            allModules.add(new WrapperAppData("更多模块", moreModules, 2));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据解析错误");
            allModules = null;
        }
        return allModules;
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_text_app_create_title;
    }
}
