/*
 * Shows the topics the user has posted by placing a FeedFragment in TYPE_MINE mode into the
 * layout's container. All the listing is done by that fragment.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.feed.FeedFragment;

public class MyTopicActivity extends BaseCompatActivity {


    public static void start(Context context) {
        context.startActivity(new Intent(context, MyTopicActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves only this fragment in the container. It runs on every onCreate, so
        // recreation puts a fresh instance there as well.
        transaction.replace(R.id.fl_topic_container, FeedFragment.newInstance(FeedFragment.TYPE_MINE));
        transaction.commit();
    }


    @Override
    protected int getTitleResId() {
        return R.string.mine_send_topice_title;
    }

}
