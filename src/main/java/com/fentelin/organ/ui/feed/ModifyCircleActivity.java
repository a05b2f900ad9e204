/*
 * Lets the user edit a circle's name, description, logo and cover image, starting from the values
 * passed in by start(). A new logo is picked, shown and kept in a cache file, but it is uploaded
 * only when the save menu item is pressed. save() then calls updateCircle(), which sends the name,
 * description and logo url, posts a CircleUpdateEvent and closes the screen. A new cover takes a
 * separate path: uploadBackground() uploads it as soon as it is picked, and updateBackground()
 * sends only the cover url, so the screen stays open. Both kinds of pick read the picker's output
 * from FileUtil.getUploadFile().
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.UploadHandler;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.util.FileUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.util.Preference;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CircleUpdateEvent;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.QNPicInfo;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.ui.user.CaptureAndPickActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 修改宝宝圈信息
 * @ClassName ModifyCircleActivity
 */
public class ModifyCircleActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Set only after a picked logo file decodes into a bitmap. save() uploads the logo only while
     * this is true, and a saved update clears it.
     */
    private boolean photoChanged = false;
    private static final int REQUEST_PHOTO = 301;
    private static final int REQUEST_BACKGROUND = 302;
    ImageView userLogo;
    ImageView coverView;
    EditText descriptionInput;
    EditText nameInput;
    ImageView changeBackgroundButton;
    long circleId;
    String description;
    String circleName;
    String photoUrl;
    String circleBgUrl;

    /**
     * The extra keys written here must match the ones read in onCreate. A missing circleId reads
     * back as 0 there.
     */
    public static void start(Context ctx, long id, String description, String photoUrl, String name, String circleBgUrl) {
        Intent intent = new Intent(ctx, ModifyCircleActivity.class);
        intent.putExtra("circleId", id);
        intent.putExtra("des", description);
        intent.putExtra("photo", photoUrl);
        intent.putExtra("name", name);
        intent.putExtra("circle_bg",circleBgUrl);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_circle);
        Intent intent = getIntent();
        // The Intent extras fill the fields that later drive the views and the circleId sent with
        // every modifyCircle call.
        circleId = intent.getLongExtra("circleId", 0);
        description = intent.getStringExtra("des");
        photoUrl = intent.getStringExtra("photo");
        circleName = intent.getStringExtra("name");
        circleBgUrl = intent.getStringExtra("circle_bg");
        userLogo = (ImageView) findViewById(R.id.user_logo);
        descriptionInput = (EditText) findViewById(R.id.description);
        nameInput = (EditText) findViewById(R.id.name);

        userLogo.setOnClickListener(this);
        changeBackgroundButton = (ImageView)findViewById(R.id.iv_change_background);
        changeBackgroundButton.setOnClickListener(this);
        coverView = (ImageView)findViewById(R.id.cover);

        // The logo and the cover load from the passed urls. The cover falls back to the default
        // cover image for both its loading and failure states.
        ImageLoader.getInstance().displayImage(photoUrl, userLogo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        ImageLoader.getInstance().displayImage(circleBgUrl,coverView,ImageLoaderManager.createImgOptions(R.mipmap.baby_default_cover, R.mipmap.baby_default_cover));
        descriptionInput.setText(description);
        nameInput.setText(circleName);
        // Puts the cursor after the prefilled text, so typing appends to the current name and
        // description rather than inserting before it.
        descriptionInput.setSelection(descriptionInput.length());
        nameInput.setSelection(nameInput.length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_logo:
                Intent intent = new Intent(this, CaptureAndPickActivity.class);
                startActivityForResult(intent, REQUEST_PHOTO);
                break;
            case R.id.iv_change_background:
                Intent backgroundIntent = new Intent(this, CaptureAndPickActivity.class);
                // Only the cover request carries the capturepick extra. The logo request sends
                // none, so the picker can tell the two apart.
                backgroundIntent.putExtra("capturepick", 1);
                startActivityForResult(backgroundIntent, REQUEST_BACKGROUND);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    // The picked image is read from the shared upload file, not from data. The
                    // Intent is only checked to be non-null.
                    File file = FileUtil.getUploadFile();
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // If decoding fails, nothing changes and no toast is shown. The logo stays
                        // as loaded, and save() will not upload.
                        // Kept apart from the upload file, which a later cover pick overwrites.
                        if (bitmap != null && FileUtil.copyFile(file, new File(getCacheDir(), "circle_logo.jpg"))) {
                            photoChanged = true;
                            userLogo.setImageBitmap(bitmap);
                        }
                    }
                    else {
                        // Shown only when the upload file is missing or empty. A file that exists
                        // but fails to decode falls through silently.
                        showToast("图片加载失败，请重新尝试。");
                    }
                }
                break;
            case REQUEST_BACKGROUND:
                if (resultCode == RESULT_OK && data != null) {
                   // Unlike the logo, the cover is not held for save(). It is uploaded as soon as
                   // the picker returns.
                   uploadBackground();
                }
                break;
        }

    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_feeds_save;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // Both fields are trimmed, so text made only of spaces counts as empty. The
            // description is checked first, and only one toast appears per press.
            if (TextUtils.isEmpty(descriptionInput.getText().toString().trim())) {
                hideProgress();
                XLTToast.makeText(ModifyCircleActivity.this,"圈子描述不能为空").show();
            } else if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                hideProgress();
                XLTToast.makeText(ModifyCircleActivity.this,"圈子名称不能为空").show();
            } else {
                save();
            }
        }
    }

    /**
     * save() uploads the logo kept at pick time. With no changed logo, it sends an empty url,
     * which updateCircle() neither displays nor treats as a logo.
     */
    private void save() {
        final File file = new File(getCacheDir(), "circle_logo.jpg");
        // The cached copy is checked again because it lives in the cache directory, and the flag
        // alone does not prove the file is still there.
        if (photoChanged && file.exists() && file.isFile() && file.length() > 0) {
            showProgress(R.string.main_processing);
            CircleApi.uploadImage(file.getAbsolutePath(), new UploadHandler(new UploadHandler.Callback() {
                @Override
                public void onFailure(int code, ResponseInfo responseInfo) {
                    // On failure photoChanged stays true, so pressing save again retries the logo
                    // upload.
                    hideProgress();
                    XLTToast.makeText(OrganApplication.getAppContext(), responseInfo.error).show();
                }

                @Override
                public void onSuccess(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                    hideProgress();
                    // The upload response JSON is parsed for its key, and genQNFullUrl turns that
                    // key into the url stored as the logo.
                    QNPicInfo picInfo = HttpClient.getInstance().getGson()
                            .fromJson(jsonObject.toString(), QNPicInfo.class);
                    String url = MediaBean.genQNFullUrl(picInfo.key);
                    updateCircle(url);
                }
            }));
        }
        else {
            showProgress(R.string.main_processing);
            // The progress shown here is hidden by updateCircle's response callback.
            updateCircle("");
        }
    }

    private void updateCircle(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // The uploaded logo is shown before the server confirms the change, and it stays shown
            // if modifyCircle then fails.
            ImageLoader.getInstance().displayImage(url, userLogo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);//用圈子logo展示头像
        }
        final String description = descriptionInput.getText().toString().trim();
        final String name = nameInput.getText().toString().trim();
        // modifyCircle's fifth argument is the cover url, which updateBackground fills. Here it is
        // null, and the trimmed texts read above are what get sent.
        CircleApi.modifyCircle(circleId, name, description, url, null, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode objectCode, ServerError serverError) {
                hideProgress();
                if(serverError != null){
                    XLTToast.makeText(OrganApplication.getAppContext(), "修改圈子信息失败，请重试").show();
                }else if(objectCode != null){
                    // The stored name, the event and finish() happen only when there is no error
                    // and a body came back. With neither, the dialog just closes. Until then a
                    // picked logo is uploaded again on the next save.
                    photoChanged = false;
                    // The trimmed name is stored, matching what was sent to the server and what
                    // the event carries.
                    Preference.getInstance().saveBabyCircleName(name);
                    EventBus.getDefault().post(new CircleUpdateEvent(circleId, name, description, url, null));
                    finish();
                }
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.circle_modify_info;
    }

    private void uploadBackground(){
        // Reads the same upload file the logo pick uses. By this point the picker has written the
        // new cover there.
        final File file = FileUtil.getUploadFile();
        if (file.exists() && file.isFile() && file.length() > 0) {
            showProgress(R.string.main_processing);
            CircleApi.uploadImage(file.getAbsolutePath(), new UploadHandler(new UploadHandler.Callback() {
                @Override
                public void onFailure(int code, ResponseInfo responseInfo) {
                    // A failed cover upload leaves the displayed cover and the server data
                    // unchanged.
                    hideProgress();
                    XLTToast.makeText(getApplication(), responseInfo.error).show();
                }

                @Override
                public void onSuccess(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                    hideProgress();
                    QNPicInfo picInfo = HttpClient.getInstance().getGson().fromJson(jsonObject.toString(), QNPicInfo.class);
                    String url = MediaBean.genQNFullUrl(picInfo.key);
                    updateBackground(url);
                }
            }));
        }else {
            showToast("图片加载失败，请重新尝试。");
        }
    }

    /**
     * An empty url does nothing. Otherwise the new cover is shown at once, before modifyCircle
     * answers. On a server error the toast appears but the new cover stays on screen, and no
     * progress is shown for this call.
     */
    private void updateBackground(final String url){
        if(!TextUtils.isEmpty(url)){
            ImageLoader.getInstance().displayImage(url,coverView,ImageLoaderManager.DEFAULT_DISPLAYER);
            CircleApi.modifyCircle(circleId, null, null, null, url, new ResponseCallback<ObjectCode>() {
                @Override
                public void onResponse(ObjectCode objectCode, ServerError serverError) {
                    if(serverError != null){
                        XLTToast.makeText(getApplication(), "修改背景失败，请重试").show();
                    }else if(objectCode != null){
                        // The event carries only the circle id and the cover url. The other fields
                        // are null, and this screen stays open.
                        EventBus.getDefault().post(new CircleUpdateEvent(circleId,null,null,null,url));
                    }
                }
            });
        }
    }
}
