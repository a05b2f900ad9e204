/*
 * Collects a star rating and text for one goods item of an order and submits it as a comment.
 * onCreate reads both serialized extras and shows the item's thumbnail, name and optional
 * attribute. submit checks the text, builds a PingjiaParam from the stored login, the two ids and
 * the rating, and sends it through OrganApi. Success posts RefreshOrdersEvent, returns RESULT_OK
 * and closes the page; any failure keeps the page open with a message.
 */
package com.fentelin.organ.ui.user.myOrders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.event.RefreshOrdersEvent;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.MyOrders;
import com.fentelin.organ.server.bean.user.PingjiaParam;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * 评价订单里的一件商品：extra "goods_thumb" 为商品，"myOrders" 为所在订单。
 */
public class PingjiaActivity extends BaseCompatActivity implements View.OnClickListener {
    private MyOrders.GoodslistBean goods;
    private MyOrders myOrders;
    private RatingBar ratingBar;
    private EditText contentEdit;

    @Override
    protected int getTitleResId() {
        return R.string.pingjia_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia);
        // Both extras are used without a null check, so the launcher must supply them.
        goods = (MyOrders.GoodslistBean) getIntent().getSerializableExtra("goods_thumb");
        myOrders = (MyOrders) getIntent().getSerializableExtra("myOrders");

        ImageView thumbImage = (ImageView) findViewById(R.id.pingjia_thumb_iv);
        ImageLoader.getInstance().displayImage(goods.getGoods_thumb(), thumbImage,
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        ((TextView) findViewById(R.id.pingjia_name_tv)).setText(goods.getName());
        ((TextView) findViewById(R.id.pingjia_attr_tv)).setText(TextUtils.isEmpty(goods.getGoods_attr())
                ? "" : getString(R.string.pingjia_attr, goods.getGoods_attr()));
        ratingBar = (RatingBar) findViewById(R.id.pingjia_rating);
        contentEdit = (EditText) findViewById(R.id.pingjia_content_et);
        findViewById(R.id.pingjia_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pingjia_submit_btn) {
            submit();
        }
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        // Trimmed text that is empty stops here with a toast and no request.
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.pingjia_empty_content));
            return;
        }
        PingjiaParam param = new PingjiaParam();
        RspLogin login = AccountManager.getLoginResponse();
        // Without a stored login, the username is sent as an empty string.
        param.username = login != null ? login.getUserInfo().username : "";
        // Both ids arrive as strings; parseInt throws NumberFormatException on text that is not an
        // integer, before any request is made.
        param.order_id = Integer.parseInt(myOrders.getOrder_id());
        param.goods_id = Integer.parseInt(goods.getGoods_id());
        // Math.round rounds half up and the floor is 1, so 0 stars sends 1, 3.5 sends 4 and 2.4
        // sends 2.
        param.comment_rank = Math.max(1, Math.round(ratingBar.getRating()));
        param.content = content;
        param.comment_type = 0;
        hideSoftInput(contentEdit);
        showProgress(R.string.pingjia_submitting);
        OrganApi.submitComment(param, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode data, ServerError error) {
                hideProgress();
                // Success needs no error and a reply whose res equals 1; every other outcome falls
                // to the branches below.
                if (error == null && data != null && data.res == 1) {
                    showToast(data.msg);
                    EventBus.getDefault().post(new RefreshOrdersEvent());
                    setResult(RESULT_OK);
                    finish();
                } else if (error != null) {
                    showToast(error.getMessage());
                } else {
                    // A reply with no error but another res shows its msg, or shows the fallback
                    // string when msg is empty or no reply came.
                    showToast(data != null && !TextUtils.isEmpty(data.msg) ? data.msg
                            : getString(R.string.pingjia_failed));
                }
            }
        });
    }
}
