/*
 * Screen for following babies, in two modes chosen by the intent extra: school mode searches at
 * once using the current user's baby id, and mobile mode waits for a phone number typed into the
 * search bar. Both run through search, which remembers the query so the retry and empty buttons
 * can repeat it, and which switches the loading view between loading, error, empty and content.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RspSchoolBaby;
import com.fentelin.organ.server.bean.user.SchoolBabyData;
import com.fentelin.organ.ui.feed.adapter.BabyAttentionAdapter;

import java.util.LinkedList;

/**
 * 关注宝宝圈：type 1 列出和我家宝宝同校的宝宝，type 2 按手机号查找宝宝。
 */
public class AttentionSchoolBabyActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Extra key and values for the mode; a missing extra means school mode.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_SCHOOL = 1;
    public static final int TYPE_MOBILE = 2;

    private int type;
    private EditText mobileEdit;
    private BabyAttentionAdapter adapter;
    private LoadingViewHolder loadingHolder;
    /**
     * Null until a search has started, so the retry buttons do nothing before then.
     */
    private String lastQuery;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AttentionSchoolBabyActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so type is already set if the base class asks for
        // getTitleResId while it creates.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SCHOOL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_school_baby);
        mobileEdit = (EditText) findViewById(R.id.attention_baby_mobile);
        findViewById(R.id.attention_baby_search).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.attention_baby_list);
        // The adapter is given the mode as well.
        adapter = new BabyAttentionAdapter(this, type);
        listView.setAdapter(adapter);
        loadingHolder = new LoadingViewHolder(listView, findViewById(R.id.loading_container), this, this);

        if (type == TYPE_MOBILE) {
            findViewById(R.id.attention_baby_search_bar).setVisibility(View.VISIBLE);
            // Mobile mode starts by showing the empty list, with no request, until the user
            // searches.
            loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
        } else {
            BabyData myBaby = AccountManager.getUserInfo2().getBaobaodata();
            // Without a baby (null data or an id of 0 or less) there is nothing to search;
            // lastQuery stays null, so the retry buttons stay inactive.
            if (myBaby == null || myBaby.baobaouid <= 0) {
                XLTToast.makeText(this, R.string.attention_baby_no_baby).show();
                loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
            } else {
                // In school mode the query sent is the baby id as text, not a phone number.
                search(String.valueOf(myBaby.baobaouid));
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return type == TYPE_MOBILE ? R.string.attention_baby_title_mobile : R.string.attention_baby_title_school;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attention_baby_search:
                // Trimmed so input of only spaces is rejected as empty.
                String mobile = mobileEdit.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    XLTToast.makeText(this, R.string.login_error_empty_phone).show();
                    return;
                }
                // The keyboard is hidden before the request so the loading view can be seen.
                hideSoftInput(mobileEdit);
                search(mobile);
                break;
            case R.id.empty_action:
            case R.id.btn_reload:
                // Retry repeats the last query in the same mode, whether it was a baby id or a
                // phone number.
                if (lastQuery != null) {
                    search(lastQuery);
                }
                break;
        }
    }

    private void search(String query) {
        // Stored before the request, so a failed search can be retried exactly.
        lastQuery = query;
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        OrganApi.findSchoolBaby(query, type, new ResponseCallback<RspSchoolBaby>() {
            @Override
            public void onResponse(RspSchoolBaby response, ServerError error) {
                if (error != null) {
                    // The toast appears only when the error has text; the error view is shown
                    // either way.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        XLTToast.makeText(AttentionSchoolBabyActivity.this, error.getMessage()).show();
                    }
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                    return;
                }
                if (response == null || response.list == null || response.list.isEmpty()) {
                    // An empty list is set so results from an earlier search do not stay under the
                    // empty view.
                    adapter.setBabies(new LinkedList<SchoolBabyData>());
                    loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
                } else {
                    adapter.setBabies(response.list);
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                }
            }
        });
    }
}
