/*
 * Composes a new post or, when postParam.tid is positive, edits an existing one. onCreate reads
 * the PostToParam, and for an edit loadFeeds fills the inputs and oldMedia from the server. The
 * add button opens a capture or pick screen; onActivityResult copies each result into the app's
 * files dir and appends the copy to pickedFiles. showPictures redraws thumbnails from oldMedia and
 * then pickedFiles, and re-evaluates the add button. send builds a Feeds from the inputs and both
 * media lists, passes it to CircleApi.postFeeds and closes without waiting; postParam.mediaType
 * decides the media rules throughout.
 */
package com.fentelin.organ.ui.feed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.FileUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.CircleListData;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.ui.feed.image.AllPicBrowserActivity;
import com.fentelin.organ.ui.user.CaptureAndPickActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 写一条动态（tid > 0 时编辑已有的）：标题、正文，照片或视频由“添加”选取；发送交给后台任务后关闭。
 */
public class FeedsPostActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * One request code serves both video capture and CaptureAndPickActivity; onActivityResult
     * drops results with any other code.
     */
    private static final int REQUEST_PICK = 401;
    /**
     * The cap counts oldMedia and pickedFiles together, and it applies only to photo posts,
     * because maxCount returns 1 when mediaType is 1.
     */
    private static final int MAX_PHOTOS = 9;

    /**
     * Taken from the "key_post_to" extra and changed in place: loadFeeds rewrites mediaType and
     * may fill in name.
     */
    private PostToParam postParam;
    private EditText titleInput;
    private EditText contentInput;
    private View addButton;
    private LinearLayout pictureContainer;
    // 编辑时原有的附件
    private ArrayList<MediaBean> oldMedia = new ArrayList<MediaBean>();
    // 新选的文件
    private ArrayList<String> pickedFiles = new ArrayList<String>();
    /**
     * Starts from the parameter; loadFeeds replaces it with the server's circle_id only while it
     * is still 0.
     */
    private long circleId;
    private CircleListData circle;

    /**
     * The parameter is required, because onCreate closes the screen at once when the extra is
     * missing.
     */
    public static void start(Context context, PostToParam param) {
        Intent intent = new Intent(context, FeedsPostActivity.class);
        intent.putExtra("key_post_to", param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postParam = getIntent().getParcelableExtra("key_post_to");
        if (postParam == null) {
            finish();
            return;
        }
        // A new post with mediaType 3 is handed to AllPicBrowserActivity instead, but editing a
        // post of that type stays on this screen.
        if (postParam.mediaType == 3 && postParam.tid <= 0) {
            AllPicBrowserActivity.start(this, postParam);
            finish();
            return;
        }
        circleId = postParam.circleId;
        setContentView(R.layout.activity_feeds_post);
        setTitleText(getString(postParam.tid > 0 ? R.string.feeds_post_activity_edit_title
                : R.string.feeds_post_activity_title));
        titleInput = (EditText) findViewById(R.id.feeds_post_title);
        contentInput = (EditText) findViewById(R.id.feeds_post_content);
        pictureContainer = (LinearLayout) findViewById(R.id.feeds_post_pictures);
        addButton = findViewById(R.id.feeds_post_add);
        addButton.setOnClickListener(this);
        // For an edit this first uses the mediaType passed in, and loadFeeds then calls it again
        // through showPictures after replacing mediaType.
        updateAddButton();
        if (postParam.tid > 0) {
            loadFeeds();
        }
    }

    /**
     * Only types 0 and 1 take attachments, so another type such as 4 hides the add button and
     * skips the no-media check in send.
     */
    private boolean hasMedia() {
        return postParam.mediaType == 0 || postParam.mediaType == 1;
    }

    private int maxCount() {
        return postParam.mediaType == 1 ? 1 : MAX_PHOTOS;
    }

    private void updateAddButton() {
        // Example: a photo post with 3 old and 6 picked items has 9, which is not below 9, so the
        // button hides; a video post hides it after one file.
        addButton.setVisibility(hasMedia() && oldMedia.size() + pickedFiles.size() < maxCount()
                ? View.VISIBLE : View.GONE);
    }

    private void loadFeeds() {
        showProgress(R.string.main_loading);
        // The progress dialog stays up until the callback; guid is sent along with tid to identify
        // the post.
        CircleApi.getFeedsDetail(postParam.tid, postParam.guid, new ResponseCallback<Feeds>() {
            @Override
            public void onResponse(Feeds result, ServerError error) {
                hideProgress();
                // The screen may have closed while the request was pending, so its views are not
                // touched then.
                if (isFinishing()) {
                    return;
                }
                // With nothing to edit, the screen shows the server error or a "deleted" message
                // and closes.
                if (error != null || result == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.feeds_detail_activity_deleted));
                    finish();
                    return;
                }
                if (circleId == 0) {
                    circleId = result.circle_id;
                }
                circle = result.ext_circle;
                if (TextUtils.isEmpty(postParam.name)) {
                    postParam.name = result.circle_name;
                }
                titleInput.setText(result.title);
                contentInput.setText(result.content);
                // Places the cursor after the loaded text.
                contentInput.setSelection(contentInput.length());
                oldMedia.clear();
                // mediaType drops to 4 so a post with no attachments gets no add button. Each
                // non-null attachment then sets it to 1 (video) or 0, so the last attachment wins:
                // [photo, video] gives 1.
                postParam.mediaType = 4;
                if (result.attachinfo != null) {
                    for (MediaBean media : result.attachinfo) {
                        if (media != null) {
                            oldMedia.add(media);
                            postParam.mediaType = media.itype == 1 ? 1 : 0;
                        }
                    }
                }
                showPictures();
            }
        });
    }

    private void showPictures() {
        pictureContainer.removeAllViews();
        // 80 dp in pixels: at density 2.0 each tile is 160 px square with a 16 px right margin.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (MediaBean media : oldMedia) {
            // Videos get a null URL, which addPictureView shows as the play icon.
            addPictureView(media.itype == 1 ? null : media.genUrl(), size);
        }
        for (String path : pickedFiles) {
            addPictureView(postParam.mediaType == 1 ? null : "file://" + path, size);
        }
        updateAddButton();
    }

    private void addPictureView(String url, int size) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 10;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (url == null) {
            imageView.setImageResource(android.R.drawable.ic_media_play);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        }
        pictureContainer.addView(imageView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feeds_post_add) {
            // 视频用相机录，照片由 CaptureAndPickActivity 拍或选
            Intent intent = postParam.mediaType == 1 ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    : new Intent(this, CaptureAndPickActivity.class);
            // A device with no app for the capture intent throws ActivityNotFoundException, which
            // becomes a toast instead of a crash.
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.capture_pick_no_app));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK) {
            return;
        }
        // A result that arrives once the limit is reached is dropped, so the two lists together
        // never go beyond maxCount.
        if (oldMedia.size() + pickedFiles.size() >= maxCount()) {
            showToast(getString(R.string.feeds_post_activity_too_many, maxCount()));
            return;
        }
        // A photo is read from the file FileUtil.getUploadFile returns, not from the result
        // intent; a video comes from the result's content URI.
        File picked = FileUtil.getUploadFile();
        File dir = new File(getFilesDir(), "feeds_post");
        dir.mkdirs();
        // The name is the current millis, an underscore and the pick index, so the third pick
        // becomes <millis>_2.jpg. Each pick gets its own file even though the photo source is
        // always one path.
        File copy = new File(dir, System.currentTimeMillis() + "_" + pickedFiles.size()
                + (postParam.mediaType == 1 ? ".mp4" : ".jpg"));
        // Short-circuiting keeps the order: a video needs a non-null intent and URI before
        // saveVideo runs, and a photo needs its source file to exist before it is copied.
        boolean saved = postParam.mediaType == 1 ? data != null && data.getData() != null
                && saveVideo(data.getData(), copy) : picked.exists() && FileUtil.copyFile(picked, copy);
        if (!saved) {
            showToast(getString(R.string.feeds_post_activity_pick_fail));
            return;
        }
        pickedFiles.add(copy.getAbsolutePath());
        showPictures();
    }

    /**
     * Streams the content URI into the file in 8 KB chunks and returns true only when the whole
     * loop finishes.
     */
    private boolean saveVideo(Uri uri, File file) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, so the loop stops on any count that is not
            // positive.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            // 读不到（IOException、SecurityException，或没有内容）
            return false;
        }
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_feeds_post;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.feeds_post_menu_send) {
            send();
        }
    }

    private void send() {
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        int mediaCount = oldMedia.size() + pickedFiles.size();
        // Example: a photo post with no attachments and empty content is rejected even when it has
        // a title. Types other than 0 and 1 skip this check.
        if (hasMedia() && mediaCount == 0 && TextUtils.isEmpty(content)) {
            showToast(getString(R.string.feeds_post_activity_no_media));
            return;
        }
        // Otherwise a post needs at least one of content, title or media.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && mediaCount == 0) {
            showToast(getString(R.string.feeds_post_activity_empty));
            return;
        }
        Feeds feeds = new Feeds();
        // tid is positive only when editing, which lets the receiver tell an edit from a new post.
        feeds.tid = postParam.tid;
        feeds.guid = postParam.guid;
        feeds.circle_id = circleId;
        feeds.circle_name = postParam.name;
        if (circle == null) {
            // 列表靠 ext_circle 判断打开哪种详情
            circle = new CircleListData();
            circle.circle_id = circleId;
            circle.circle_type = postParam.circleType;
            circle.circle_name = postParam.name;
        }
        feeds.ext_circle = circle;
        feeds.title = title;
        feeds.content = content;
        // Existing attachments keep their server data; new ones carry only localPath, and itype
        // follows mediaType.
        feeds.attachinfo = new ArrayList<MediaBean>(oldMedia);
        for (String path : pickedFiles) {
            MediaBean media = new MediaBean();
            media.itype = postParam.mediaType == 1 ? 1 : 0;
            media.localPath = path;
            feeds.attachinfo.add(media);
        }
        // No callback is passed and the screen closes right away, so the upload result never
        // reaches this screen.
        CircleApi.postFeeds(feeds);
        hideSoftInput(contentInput);
        finish();
    }
}
