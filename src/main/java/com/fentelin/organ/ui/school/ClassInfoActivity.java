/*
 * Shows one course's details and its paged evaluations, and drives the join, pay, praise,
 * favorite, video and evaluate actions for it. loadDetail fills classData and showClass renders
 * it. The praise and favorite responses patch classData in place and render again, while join and
 * payment end by reloading the detail. Evaluations load through evaluateLoader, which shares
 * evaluateRequest with sendEvaluate, and a new evaluation arrives as a CreateEvaluteEvent that
 * reloads the first page. The activity is registered with EventBus from onCreate until onDestroy.
 */
package com.fentelin.organ.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.SchoolClassApi;
import com.fentelin.organ.server.ShopApi;
import com.fentelin.organ.server.bean.school.ClassData;
import com.fentelin.organ.server.bean.school.ClassEvaluateData;
import com.fentelin.organ.server.bean.school.ReqClassDetail;
import com.fentelin.organ.server.bean.school.ReqClassJoin;
import com.fentelin.organ.server.bean.school.ReqEvalute;
import com.fentelin.organ.server.bean.school.ReqFavorite;
import com.fentelin.organ.server.bean.school.ReqPraise;
import com.fentelin.organ.server.bean.school.RspClassDetail;
import com.fentelin.organ.server.bean.school.RspClassJoin;
import com.fentelin.organ.server.bean.school.RspListEvaluate;
import com.fentelin.organ.server.bean.school.event.CreateEvaluteEvent;
import com.fentelin.organ.server.bean.shop.SendClassUpdateOrderData;
import com.fentelin.organ.server.bean.shop.SendPayClassOrderData;
import com.fentelin.organ.ui.school.adapter.EvaluateAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pay.PayClient;

/**
 * 课程详情：报名（收费课程下单后付款）、点赞、收藏、播放视频，评价分页列出，可发表评价。
 */
public class ClassInfoActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Key for the course id extra; a missing extra reads as 0 and is used as is.
     */
    public static final String EXTRA_CLASS_ID = "classid";
    private static final int PAGE_SIZE = 10;

    /**
     * One API instance serves the detail, join, praise and favorite calls.
     */
    private final SchoolClassApi api = new SchoolClassApi();
    private long classid;
    /**
     * Null until the first successful detail response; showClass, payOrder, praise, favorite and
     * the video button all read it.
     */
    private ClassData classData;
    private TextView titleView;
    private TextView detailView;
    private Button joinButton;
    private Button praiseButton;
    private Button favoriteButton;
    private Button videoButton;
    private EditText evaluateInput;
    private RatingBar ratingBar;
    private PullToRefreshListView evaluateList;
    private EvaluateAdapter evaluateAdapter;
    /**
     * Built once from classid and handed to evaluateLoader; sendEvaluate later writes content and
     * score into this same object.
     */
    private ReqEvalute evaluateRequest;
    private SchoolClassApi.EvaluatePageLoader evaluateLoader;
    /**
     * Last evaluation page loaded and the total the server reported; both change only on a
     * successful response.
     */
    private int evaluatePage;
    private int evaluateTotal;

    public static void start(Context context, long classid) {
        Intent intent = new Intent(context, ClassInfoActivity.class);
        intent.putExtra(EXTRA_CLASS_ID, classid);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.school_info_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_class_info);
        classid = getIntent().getLongExtra(EXTRA_CLASS_ID, 0);
        titleView = (TextView) findViewById(R.id.school_info_title);
        detailView = (TextView) findViewById(R.id.school_info_detail);
        joinButton = (Button) findViewById(R.id.school_info_join);
        praiseButton = (Button) findViewById(R.id.school_info_praise);
        favoriteButton = (Button) findViewById(R.id.school_info_favorite);
        videoButton = (Button) findViewById(R.id.school_info_video);
        evaluateInput = (EditText) findViewById(R.id.school_evaluate_input);
        ratingBar = (RatingBar) findViewById(R.id.school_evaluate_rating);
        joinButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        findViewById(R.id.school_evaluate_send).setOnClickListener(this);

        evaluateList = (PullToRefreshListView) findViewById(R.id.school_evaluate_list);
        evaluateAdapter = new EvaluateAdapter(this);
        evaluateList.setAdapter(evaluateAdapter);
        // Only the pull up from the bottom is enabled, and it serves as load more.
        evaluateList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        evaluateList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Compares the items shown with the server total, e.g. total 25 with page size 10:
                // counts of 10 and 20 load pages 2 and 3, and at 25 the user is told there is no
                // more data.
                if (evaluateAdapter.getCount() < evaluateTotal) {
                    loadEvaluates(evaluatePage + 1);
                } else {
                    showToast(getString(R.string.toast_text_no_data));
                    // The pull must still be ended here, otherwise the list stays in its
                    // refreshing state.
                    completeRefresh();
                }
            }
        });
        evaluateRequest = new ReqEvalute(classid);
        evaluateLoader = new SchoolClassApi.EvaluatePageLoader(evaluateRequest);

        EventBus.getDefault().register(this);
        loadDetail();
        loadEvaluates(1);
    }

    private void loadDetail() {
        api.loadClassDetail(new ReqClassDetail(classid), new ResultCallback<RspClassDetail>() {
            @Override
            public void onResponse(RspClassDetail result, ServerError error) {
                // A missing data object counts as failure, so showClass never runs with a null
                // classData.
                if (error != null || result == null || result.getData() == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                    return;
                }
                classData = result.getData();
                showClass();
            }
        });
    }

    private void showClass() {
        ClassData c = classData;
        // Free courses show the free label; otherwise the price string is formatted into the price
        // text.
        String price = c.isFree() ? getString(R.string.school_free) : getString(R.string.school_price, c.price);
        titleView.setText(c.title);
        detailView.setText(getString(R.string.school_info_detail, c.typename, c.age, c.teacher, c.school,
                price, c.joinnum, c.score, c.evaluatecount, c.intro));
        // Once the course is joined the button is disabled, so join can't be sent again from this
        // screen.
        joinButton.setText(c.isJoined() ? R.string.school_joined : R.string.school_join);
        joinButton.setEnabled(!c.isJoined());
        // The praise label includes praisecount whether or not the user has praised.
        praiseButton.setText(getString(c.isPraised() ? R.string.school_praised : R.string.school_praise, c.praisecount));
        praiseButton.setEnabled(true);
        favoriteButton.setText(c.isFavorited() ? R.string.school_favorited : R.string.school_favorite);
        favoriteButton.setEnabled(true);
        videoButton.setVisibility(c.hasVideo() ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("unchecked")
    private void loadEvaluates(final int page) {
        evaluateLoader.loadPage(page, PAGE_SIZE, new ResponseCallback<RspListEvaluate>() {
            @Override
            public void onResponse(RspListEvaluate result, ServerError error) {
                // Ends the pull state first so it stops on failure as well as on success.
                completeRefresh();
                if (error != null || result == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                    return;
                }
                // Page 1 replaces the list, as happens after a new evaluation; later pages append.
                evaluatePage = page;
                evaluateTotal = result.count;
                if (page == 1) {
                    evaluateAdapter.setDatas(result.getList());
                } else {
                    evaluateAdapter.addAll(result.getList());
                }
            }
        });
    }

    private void completeRefresh() {
        // Posted to the list's message queue so the completion runs after the current refresh
        // callback has returned.
        evaluateList.post(new Runnable() {
            @Override
            public void run() {
                evaluateList.onRefreshComplete();
            }
        });
    }

    private void join() {
        // Progress stays up only until the join response; the payment steps that may follow show
        // none.
        showProgress(R.string.main_processing);
        api.joinClass(new ReqClassJoin(classid), new ResultCallback<RspClassJoin>() {
            @Override
            public void onResponse(RspClassJoin result, ServerError error) {
                hideProgress();
                if (error != null || result == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                } else if (result.isJoined()) {
                    showToast(result.msg);
                    loadDetail();
                } else {
                    payOrder();
                }
            }
        });
    }

    // 收费课程：下单后付款，付了再把订单改成已付款
    private void payOrder() {
        // Needs classData to be loaded and its price string to parse as a number, e.g. "99.00"
        // gives 99.0.
        SendPayClassOrderData data = new SendPayClassOrderData();
        data.classid = classData.id;
        data.classname = classData.title;
        data.price = Double.parseDouble(classData.price);
        ShopApi.requestPayClassOrder(data, new ResponseCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result, ServerError error) {
                if (error != null || result == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                    return;
                }
                // The order id and the amount paid come from the server's response, not from the
                // local price.
                String orderid = result.optString("orderid");
                // PayClient.pay reports whether payment went through; false leaves the order
                // unpaid and skips the update.
                if (!PayClient.pay(ClassInfoActivity.this, orderid, result.optDouble("price"))) {
                    showToast(getString(R.string.school_order_unpaid));
                    return;
                }
                SendClassUpdateOrderData update = new SendClassUpdateOrderData();
                update.orderid = orderid;
                ShopApi.updateClassOrder(update, new ResponseCallback<Object>() {
                    @Override
                    public void onResponse(Object response, ServerError error) {
                        // The detail is reloaded whether or not the update succeeded, so the join
                        // button follows the server's state.
                        showToast(error != null ? error.getMessage() : getString(R.string.school_order_paid));
                        loadDetail();
                    }
                });
            }
        });
    }

    private void praise() {
        api.praise(new ReqPraise(classid), new ResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result, ServerError error) {
                if (error != null || result == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                    return;
                }
                // The response holds the new state; a missing ispraise reads as 0, and a missing
                // praisecount keeps the old count.
                classData.ispraise = result.optInt("ispraise");
                classData.praisecount = result.optInt("praisecount", classData.praisecount);
                showClass();
            }
        });
    }

    private void favorite() {
        api.favorite(new ReqFavorite(classid), new ResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result, ServerError error) {
                if (error != null || result == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                    return;
                }
                // A missing isfavorite reads as 0.
                classData.isfavorite = result.optInt("isfavorite");
                showClass();
            }
        });
    }

    private void sendEvaluate() {
        String content = evaluateInput.getText().toString().trim();
        // Input of only whitespace is rejected after trimming.
        if (content.isEmpty()) {
            showToast(getString(R.string.school_evaluate_empty));
            return;
        }
        evaluateRequest.setContent(content);
        // Partial stars are truncated, e.g. 3.5 becomes 3.
        evaluateRequest.setScore((int) ratingBar.getRating());
        evaluateLoader.loadEvaluateData(new ResultCallback<ClassEvaluateData>() {
            @Override
            public void onResponse(ClassEvaluateData result, ServerError error) {
                // Success is decided by a non-null result alone; error is read only for the
                // message when result is null.
                if (result == null) {
                    showToast(error != null ? error.getMessage() : getString(R.string.main_request_fail));
                    return;
                }
                // The list isn't touched here; it refreshes from the event handled in onEvent.
                evaluateInput.setText("");
                hideSoftInput(evaluateInput);
                showToast(getString(R.string.school_evaluate_done));
            }
        });
    }

    // loadEvaluateData 发出新评价的事件后重读第一页，之后的页不会与已列出的重复
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateEvaluteEvent event) {
        // Events without data, or for another course, are ignored.
        if (event.getData() != null && event.getData().classid == classid) {
            loadEvaluates(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.school_info_join:
                join();
                break;
            case R.id.school_info_praise:
                praise();
                break;
            case R.id.school_info_favorite:
                favorite();
                break;
            case R.id.school_info_video:
                // Reads classData.video, so it needs a loaded detail; showClass shows this button
                // only when the course has a video.
                PlayerActivity.start(this, classData.video);
                break;
            case R.id.school_evaluate_send:
                sendEvaluate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, pairing with the register call in onCreate,
        // so EventBus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
