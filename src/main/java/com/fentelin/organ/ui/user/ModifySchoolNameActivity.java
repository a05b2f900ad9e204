/*
 * Shows the schools of one province, city and district and hands the picked school back through
 * the event bus. start packs the three region names into the intent, and onCreate reads them back
 * under the same keys and asks OrganApi.listSchools for matching schools. The response fills both
 * the schools field and a list of names whose positions line up with it. A tap posts the school at
 * the tapped position, wrapped in SchoolHolder, and closes the screen, so whatever subscribes for
 * SchoolHolder receives the choice.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.SchoolData;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.SchoolHolder;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ReqSchoolData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出所选地区的学校，点一所即以 SchoolHolder 发出并关闭。
 */
public class ModifySchoolNameActivity extends BaseCompatActivity implements AdapterView.OnItemClickListener {
    private ListView schoolList;
    /**
     * Holds the loaded schools in the same order as the names shown, so a list position indexes
     * straight into it. It stays empty until the response arrives, and no adapter is set before
     * then.
     */
    private List<SchoolData> schools = new ArrayList<SchoolData>();

    /**
     * The three extra keys written here must match the keys read back in onCreate.
     */
    public static void start(Activity activity, String province, String city, String district) {
        Intent intent = new Intent(activity, ModifySchoolNameActivity.class);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("district", district);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_school_name);
        schoolList = (ListView) findViewById(R.id.lv_modify_school_name);
        schoolList.setOnItemClickListener(this);
        Intent intent = getIntent();
        OrganApi.listSchools(intent.getStringExtra("province"), intent.getStringExtra("city"),
                intent.getStringExtra("district"), new ResponseCallback<ReqSchoolData>() {
                    @Override
                    public void onResponse(ReqSchoolData data, ServerError error) {
                        if (error != null) {
                            showToast(error.getMessage());
                            return;
                        }
                        // A missing body, a missing list and an empty list are all handled alike:
                        // a toast is shown and no adapter is set, so the list stays blank and
                        // there is nothing to tap.
                        if (data == null || data.list == null || data.list.isEmpty()) {
                            showToast(getString(R.string.modify_school_name_empty));
                            return;
                        }
                        schools = data.list;
                        List<String> names = new ArrayList<String>();
                        for (SchoolData school : schools) {
                            names.add(school.name);
                        }
                        schoolList.setAdapter(new ArrayAdapter<String>(ModifySchoolNameActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    @Override
    protected int getTitleResId() {
        return R.string.modify_school_name_title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter having been built from schools in order, so row 2 in the list is
        // schools.get(2).
        EventBus.getDefault().post(new SchoolHolder(schools.get(position)));
        finish();
    }
}
