/*
 * Sets or changes one child's school. The user picks a region in a dialog, then a school, and
 * submits both with postBabyData; on success the screen returns RESULT_OK with the school name to
 * the activity that started it. The type extra picks the mode. TYPE_ADD hides the validation field
 * and offers a plain confirm, while TYPE_MODIFY shows the field and requires a message. The chosen
 * school arrives as a SchoolHolder event on the default EventBus, registered in onCreate and
 * removed in onDestroy, and the region fields are filled by the dialog callback.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.SchoolData;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.SchoolHolder;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ReqBabayData;
import com.fentelin.organ.util.UIHelper;
import com.fentelin.organ.widget.RegionSelectFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyChildSchoolActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final int TYPE_ADD = 1; // 添加
    public static final int TYPE_MODIFY = 2;// 修改
    public static final String EXTRA_TYPE = "type";
    /**
     * Key of the school name in the result intent after a successful submit.
     */
    public static final String EXTRA_SCHOOL_NAME = "shcool_name";
    public static final String EXTRA_BABY_ID = "baby_id";
    private TextView schoolNameText;
    private TextView areaText;
    /**
     * The region parts start empty rather than null, so a submit made before any region is chosen
     * sends empty strings.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private EditText validateEdit;
    private RelativeLayout validateLayout;
    private int type;
    /**
     * The child's id from the start extras, or 0 if that extra is missing.
     */
    private long babyId;
    /**
     * Set only by the SchoolHolder handler; while it is null the request carries school id 0
     * together with the displayed name.
     */
    private SchoolData selectedSchool;

    /**
     * The caller gets the outcome in onActivityResult under requestCode, and only a successful
     * submit sets RESULT_OK.
     */
    public static void start(Activity activity, long babyId, int type, int requestCode) {
        Intent intent = new Intent(activity, ModifyChildSchoolActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_BABY_ID, babyId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // type is read before super.onCreate so it is already set if the base class calls
        // getTitleResId or getMenuResId during its own onCreate.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_child_school);
        EventBus.getDefault().register(this);
        schoolNameText = (TextView) findViewById(R.id.tv_school);
        findViewById(R.id.rl_school).setOnClickListener(this);
        findViewById(R.id.rl_area).setOnClickListener(this);
        areaText = (TextView) findViewById(R.id.tv_area);
        validateEdit = (EditText) findViewById(R.id.et_validate_msg);
        validateLayout = (RelativeLayout) findViewById(R.id.rl_validate);
        // Only the add mode hides validation; TYPE_MODIFY and any other value keep the field
        // visible.
        if (type == TYPE_ADD) {
            validateLayout.setVisibility(View.GONE);
        }
        babyId = getIntent().getLongExtra(EXTRA_BABY_ID, 0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SchoolHolder holder) {
        // A null school clears selectedSchool but keeps the name already shown, so a later submit
        // sends id 0 with that name.
        selectedSchool = holder.getSchool();
        if (selectedSchool != null) {
            schoolNameText.setText(selectedSchool.name);
        }
    }

    @Override
    protected int getTitleResId() {
        if (type == TYPE_ADD) {
            return R.string.mine_add_school_title;
        } else if (type == TYPE_MODIFY) {
            return R.string.mine_apply_modify_school_title;
        }
        // Any type other than TYPE_ADD or TYPE_MODIFY gets 0 here, and also in getMenuResId.
        return 0;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        // getMenuResId gives menu_main_send only to TYPE_MODIFY and menu_main_ok only to TYPE_ADD,
        // so each mode reaches only its own submit path.
        if (item.getItemId() == R.id.menu_main_send) {
            // 有验证
            submitWithValidation();
        } else if (item.getItemId() == R.id.menu_main_ok) {
            // 无验证
            submit();
        }
    }

    private void submit() {
        final String schoolName = schoolNameText.getText().toString();
        // The check uses the displayed name, not selectedSchool, so a name without a picked school
        // still passes.
        if (TextUtils.isEmpty(schoolName)) {
            showToast("学校名不能为空");
        } else {
            long schoolId = selectedSchool != null ? selectedSchool.schoolid : 0;
            showProgress("正在提交数据");
            // The validation argument is null because the add path sends no message.
            OrganApi.postBabyData(new ReqBabayData(babyId, schoolId, schoolName, province, city, district, null),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(Object resp, ServerError error) {
                            handleResult((ObjectCode) resp, error);
                        }

                        public void handleResult(ObjectCode resp, ServerError error) {
                            // Success depends only on the error, and the response body is not
                            // inspected. Progress is hidden after either branch, including after
                            // finish on success.
                            if (error == null) {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_SCHOOL_NAME, schoolName);
                                setResult(RESULT_OK, intent);
                                showToast("数据提交成功");
                                finish();
                            } else {
                                showToast(error.getMessage());
                            }
                            hideProgress();
                        }
                    });
        }
    }

    private void submitWithValidation() {
        final String schoolName = schoolNameText.getText().toString();
        final String validationMessage = validateEdit.getText().toString();
        // The name is checked before the validation text, so only one toast shows at a time.
        if (TextUtils.isEmpty(schoolName)) {
            showToast("学校名不能为空");
        } else if (TextUtils.isEmpty(validationMessage)) {
            showToast("验证信息不能为空");
        } else {
            long schoolId = selectedSchool != null ? selectedSchool.schoolid : 0;
            showProgress("正在提交数据");
            // Same request as submit, except that it carries the validation message.
            OrganApi.postBabyData(
                    new ReqBabayData(babyId, schoolId, schoolName, province, city, district, validationMessage),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(Object resp, ServerError error) {
                            handleResult((ObjectCode) resp, error);
                        }

                        public void handleResult(ObjectCode resp, ServerError error) {
                            if (error == null) {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_SCHOOL_NAME, schoolName);
                                setResult(RESULT_OK, intent);
                                showToast("数据提交成功");
                                finish();
                            } else {
                                showToast(error.getMessage());
                            }
                            hideProgress();
                        }
                    });

        }
    }

    @Override
    protected int getMenuResId() {
        if (type == TYPE_ADD) {
            return R.menu.menu_main_ok;
        } else if (type == TYPE_MODIFY) {
            return R.menu.menu_main_send;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_school:
                // The area text is filled only by the region callback, so a school can be picked
                // only after a region. The three region parts are passed to
                // ModifySchoolNameActivity.
                if (TextUtils.isEmpty(areaText.getText())) {
                    showToast("请先选择地区");
                } else {
                    ModifySchoolNameActivity.start(ModifyChildSchoolActivity.this, province, city, district);
                }
                break;
            case R.id.rl_area:
                showRegionDialog();
                break;
        }
    }

    private void showRegionDialog() {
        RegionSelectFragment dialogFragment = RegionSelectFragment
                .newInstance(new RegionSelectFragment.OnClickReginSelectListener() {

                    @Override
                    public void onData(String province_name, String city_name, String area_name) {
                        // The parts are kept separately for the request, while the label joins
                        // them with no separator: parts A, B and C show as ABC.
                        province = province_name;
                        city = city_name;
                        district = area_name;
                        areaText.setText(province_name + city_name + area_name);
                    }
                });
        UIHelper.showDialog(this, dialogFragment, "RegionSelectFragment");
    }

}
