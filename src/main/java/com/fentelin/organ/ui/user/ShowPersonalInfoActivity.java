/*
 * Shows one user's avatar and name taken straight from the launching intent, with no server
 * request; start writes the extras under the EXTRA_ keys and onCreate reads them back.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示一个用户的头像和名字。
 */
public class ShowPersonalInfoActivity extends BaseCompatActivity {

    /**
     * Shared by start and onCreate, so a caller building its own intent must use these same keys.
     */
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_AVATAR = "avatar";

    public static void start(Context context, long uid, String name, String avatar) {
        Intent intent = new Intent(context, ShowPersonalInfoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_AVATAR, avatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_personal_info);
        ImageView avatarView = (ImageView) findViewById(R.id.personal_info_avatar);
        TextView nameView = (TextView) findViewById(R.id.personal_info_name);
        // A missing name extra gives null, which TextView shows as empty text.
        nameView.setText(getIntent().getStringExtra(EXTRA_NAME));
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(EXTRA_AVATAR), avatarView,
                ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
    }

    @Override
    protected int getTitleResId() {
        return R.string.personal_info_title;
    }
}
