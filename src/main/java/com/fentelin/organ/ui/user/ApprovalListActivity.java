/*
 * Lists the entry requests for the current user's school, taken from the child data of the
 * signed-in account, with a school id of 0 when there is none. One request for page 1 of up to
 * PAGE_SIZE entries is made in onCreate and never followed by later pages. Errors and empty
 * replies show a toast; otherwise the entries are appended to ApprovalAdapter, whose rows submit
 * approve and reject themselves.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.MyApprovalData;
import com.fentelin.organ.server.bean.user.ReqListApproval;
import com.fentelin.organ.server.bean.user.RspListApproval;
import com.fentelin.organ.ui.user.adapter.ApprovalAdapter;

import java.util.ArrayList;

/**
 * 本校的入校申请，每行的同意/拒绝由 ApprovalAdapter 提交。
 */
public class ApprovalListActivity extends BaseCompatActivity {
    /**
     * Size of the single page requested; entries past the first 100 are not loaded.
     */
    private static final int PAGE_SIZE = 100;
    private ApprovalAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ApprovalListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_list);
        adapter = new ApprovalAdapter(this, new ArrayList<MyApprovalData>());
        ((ListView) findViewById(R.id.lv_approval_list)).setAdapter(adapter);
        BabyData baby = AccountManager.getUserInfo2().getBaobaodata();
        new OrganApi.ApprovalPager(new ReqListApproval(baby != null ? baby.schoolid : 0)).loadPage(1, PAGE_SIZE,
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object response, ServerError error) {
                        // The untyped callback is cast to RspListApproval before the error check;
                        // a null response casts to null without failing.
                        RspListApproval data = (RspListApproval) response;
                        if (error != null) {
                            showToast(error.getMessage());
                        } else if (data == null || data.getList() == null || data.getList().isEmpty()) {
                            showToast(getString(R.string.approval_list_empty));
                        } else {
                            adapter.addAll(data.getList());
                        }
                    }
                });
    }

    @Override
    protected int getTitleResId() {
        return R.string.approval_list_title;
    }
}
