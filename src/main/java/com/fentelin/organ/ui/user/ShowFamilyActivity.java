/*
 * Shows one family member of a baby circle. start packs circle id, user id, avatar URL and baby id
 * into the intent; onCreate reads them, shows the avatar at once and registers on EventBus.
 * onResume fetches FamilyData by circleId and uid on every return and fills name, relation, role
 * and topic count. The fetched record is kept in family, which the edit button passes to
 * ModifyFamilyActivity and the IdHolder handler compares against; both do nothing until the first
 * successful load. The registration in onCreate is paired with unregister in onDestroy.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.IdHolder;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.feed.MineCircle;
import com.fentelin.organ.server.bean.user.FamilyData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 宝宝圈里的一位亲属：头像、姓名、关系、身份和发过的话题数，"编辑"进入 ModifyFamilyActivity。
 */
public class ShowFamilyActivity extends BaseCompatActivity implements View.OnClickListener {
    private long circleId;
    private long uid;
    private long babyId;
    private FamilyData family;
    private TextView nameText;
    private TextView relationText;
    private TextView roleText;
    private TextView topicCountText;

    public static void start(Context context, MineCircle circle, long babyId) {
        Intent intent = new Intent(context, ShowFamilyActivity.class);
        // The avatar travels in the intent so the picture can show before the member data comes
        // back.
        intent.putExtra("circleId", circle.circle_id);
        intent.putExtra("uid", circle.uid);
        intent.putExtra("avatar", circle.getCircleMember().avatar);
        intent.putExtra("babyId", babyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_family);
        EventBus.getDefault().register(this);
        // Missing extras read as 0.
        circleId = getIntent().getLongExtra("circleId", 0);
        uid = getIntent().getLongExtra("uid", 0);
        babyId = getIntent().getLongExtra("babyId", 0);
        nameText = (TextView) findViewById(R.id.tv_show_family_name);
        relationText = (TextView) findViewById(R.id.tv_show_family_relation);
        roleText = (TextView) findViewById(R.id.tv_show_family_role);
        topicCountText = (TextView) findViewById(R.id.tv_show_family_topic_count);
        findViewById(R.id.btn_show_family_edit).setOnClickListener(this);
        ImageLoaderManager.getInstance().displayImage(getIntent().getStringExtra("avatar"),
                (ImageView) findViewById(R.id.iv_show_family_avatar),
                ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on the edit page show when the user comes back
        // here.
        OrganApi.getFamilyData(circleId, uid, new ResponseCallback<FamilyData>() {
            @Override
            public void onResponse(FamilyData data, ServerError error) {
                if (error != null || data == null) {
                    // The server's message is preferred; the fallback string only covers a reply
                    // with neither an error nor data.
                    showToast(error != null ? error.getMessage() : getString(R.string.show_family_load_fail));
                    return;
                }
                family = data;
                // A babyid of 0 from the server is replaced with the one from the intent, so the
                // record handed to ModifyFamilyActivity carries a baby id.
                if (family.babyid == 0) {
                    family.babyid = babyId;
                }
                nameText.setText(family.relname);
                relationText.setText(family.gxName);
                // attentionType 2 picks the owner label, 1 the manager label, and any other value
                // the member label.
                roleText.setText(family.attentionType == 2 ? R.string.show_family_role_owner
                        : family.attentionType == 1 ? R.string.show_family_role_manager
                        : R.string.show_family_role_member);
                topicCountText.setText(getString(R.string.show_family_topic_count, family.topiccount));
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.show_family_title;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdHolder holder) {
        // Only an event whose id equals the shown member's memberId closes the page; before the
        // first load family is null and every event is ignored.
        if (family != null && holder.id == family.memberId) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (family != null) {
            ModifyFamilyActivity.start(this, family);
        }
    }
}
