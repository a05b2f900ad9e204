/*
 * Feed list for a baby circle that reuses CircleFeedsActivity, showing an extra family item in the
 * options menu and opening the family screen for the current circle and baby when it is picked.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.PostToParam;

/**
 * 宝宝圈的动态列表：和圈子动态一样，菜单里多一项亲友。
 */
public class BabyFeedsActivity extends CircleFeedsActivity {

    public static void start(Context context, PostToParam param) {
        Intent intent = new Intent(context, BabyFeedsActivity.class);
        // The parameter is passed under the key "key_post_to".
        intent.putExtra("key_post_to", param);
        context.startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the inflated menu lacks this item, so the check avoids a
        // crash.
        MenuItem family = menu.findItem(R.id.baby_feeds_menu_family);
        if (family != null) {
            family.setVisible(true);
        }
        // The base preparation runs after the item is shown, so it can still change the menu.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.baby_feeds_menu_family) {
            BabyData baby = AccountManager.getUserInfo2().getBaobaodata();
            // Started by class name as a string, so renaming or removing that activity only fails
            // at run time, when startActivity cannot find it.
            Intent intent = new Intent().setClassName(this, "com.fentelin.organ.ui.user.FamilyActivity");
            intent.putExtra("circleId", postParam.circleId);
            // Sends 0 as the baby id when the user has no baby data.
            intent.putExtra("babyId", baby != null ? baby.baobaouid : 0L);
            startActivity(intent);
        } else {
            // Every other item is handled by the parent.
            super.onMenuItemClicked(item);
        }
    }
}
