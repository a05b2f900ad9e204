/*
 * Edits the logged-in user's profile and lists their babies. onCreate fills avatar, name and
 * gender from AccountManager's stored user and loads the baby list. Tapping the avatar opens
 * CaptureAndPickActivity, and a RESULT_OK reply uploads the file; the save button sends name and
 * gender. Tapping a baby opens ModifyChildSchoolActivity, whose RESULT_OK reply reloads the list.
 * After each successful change the stored login response is updated and saved, and an EventBus
 * event is posted for the new avatar path or name.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.server.bean.UserInfo;
import com.fentelin.base.util.FileUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.TextHolder;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ReqModifyUserInfo;
import com.fentelin.organ.server.bean.user.RspListBabyData;
import com.fentelin.organ.server.bean.user.UploadFile;
import com.fentelin.organ.server.bean.user.event.ModifyUserNameEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料：头像、姓名、性别，以及我的宝宝和宝宝的学校。
 */
public class UserInfoActivity extends BaseCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    private static final int REQUEST_AVATAR = 101;
    private static final int REQUEST_SCHOOL = 102;
    private ImageView avatarImage;
    private EditText nameEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private ListView babyList;
    /**
     * Replaced wholesale by each baby list load, and the list view rows are built from it in the
     * same order, so a click position indexes it directly.
     */
    private List<BabyData> babies = new ArrayList<BabyData>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        avatarImage = (ImageView) findViewById(R.id.iv_user_info_avatar);
        nameEdit = (EditText) findViewById(R.id.et_user_info_name);
        maleRadio = (RadioButton) findViewById(R.id.rb_user_info_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_user_info_female);
        babyList = (ListView) findViewById(R.id.lv_user_info_babies);
        avatarImage.setOnClickListener(this);
        findViewById(R.id.btn_user_info_save).setOnClickListener(this);
        babyList.setOnItemClickListener(this);

        UserInfo user = AccountManager.getUserInfo2();
        ImageLoaderManager.getInstance().displayImage(user.avartar, avatarImage,
                ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER, null, null);
        nameEdit.setText(user.realname);
        // gender 1 checks the male button and 2 the female one; any other value leaves both
        // unchecked.
        maleRadio.setChecked(user.gender == 1);
        femaleRadio.setChecked(user.gender == 2);
        loadBabies();
    }

    @Override
    protected int getTitleResId() {
        return R.string.user_info_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_info_avatar:
                startActivityForResult(new Intent(this, CaptureAndPickActivity.class), REQUEST_AVATAR);
                break;
            case R.id.btn_user_info_save:
                saveInfo();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BabyData baby = babies.get(position);
        // A baby with schoolid 0 opens the add screen; any other value opens the modify screen.
        ModifyChildSchoolActivity.start(this, baby.baobaouid, baby.schoolid == 0
                ? ModifyChildSchoolActivity.TYPE_ADD : ModifyChildSchoolActivity.TYPE_MODIFY, REQUEST_SCHOOL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed replies from either screen change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_AVATAR) {
            // Uploads whatever file FileUtil.getUploadFile() returns.
            uploadAvatar(FileUtil.getUploadFile());
        } else if (requestCode == REQUEST_SCHOOL) {
            loadBabies();
        }
    }

    private void uploadAvatar(final File file) {
        showProgress(R.string.main_processing);
        OrganApi.uploadAvatar(AccountManager.getUserInfo2().uid, file, new ResponseCallback<UploadFile>() {
            @Override
            public void onResponse(UploadFile response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                    return;
                }
                // The local file is decoded so the picture updates at once; if decoding fails, the
                // old image stays.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    avatarImage.setImageBitmap(bitmap);
                }
                RspLogin login = AccountManager.getLoginResponse();
                // The saved avatar URL only changes when both a stored login and an upload reply
                // exist; the event below is posted either way.
                if (login != null && response != null) {
                    login.getUserInfo().avartar = response.url_big;
                    AccountManager.saveLoginResponse(login);
                }
                // Carries the local file path, not the server URL.
                EventBus.getDefault().post(new TextHolder(file.getAbsolutePath()));
            }
        });
    }

    private void saveInfo() {
        final String name = nameEdit.getText().toString().trim();
        // The name is trimmed first, so all-blank input counts as empty and no request is sent.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.user_info_error_name));
            return;
        }
        // With neither button checked this still sends 1; for example, a user stored with gender 0
        // is saved as 1.
        final int gender = femaleRadio.isChecked() ? 2 : 1;
        hideSoftInput(nameEdit);
        showProgress(R.string.main_processing);
        OrganApi.modifyUserInfo(new ReqModifyUserInfo(name, gender), new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                    return;
                }
                // The stored login is updated only after the server accepts the change, so a
                // failed save leaves the saved name and gender as they were.
                RspLogin login = AccountManager.getLoginResponse();
                if (login != null) {
                    login.getUserInfo().realname = name;
                    login.getUserInfo().gender = gender;
                    AccountManager.saveLoginResponse(login);
                }
                EventBus.getDefault().post(new ModifyUserNameEvent(name));
                showToast(getString(R.string.user_info_saved));
            }
        });
    }

    private void loadBabies() {
        OrganApi.getBabyList(new ResponseCallback<RspListBabyData>() {
            @Override
            public void onResponse(RspListBabyData response, ServerError error) {
                if (error != null || response == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.user_info_error_babies));
                    return;
                }
                // A null list is treated as no babies, which gives an empty list view.
                babies = response.getList() != null ? response.getList() : new ArrayList<BabyData>();
                List<String> rows = new ArrayList<String>();
                for (BabyData baby : babies) {
                    // Each row label uses the same schoolid test as onItemClick, so the text
                    // matches the screen the tap opens.
                    rows.add(getString(baby.schoolid == 0 ? R.string.user_info_baby_add_school
                            : R.string.user_info_baby_modify_school, baby.name));
                }
                babyList.setAdapter(new ArrayAdapter<String>(UserInfoActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
