package com.fentelin.organ.ui.user.myOrders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * This screen only resolves the title from orderType and requests no orders.
 */
public class ClassOrdersActivity extends BaseCompatActivity {
    public int orderType;
    private String title;

    public static void start(Context context, int orderType) {
        Intent intent = new Intent(context, ClassOrdersActivity.class);
        intent.putExtra("type", orderType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.all_orders_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_orders);
        // Same mapping as the other order screens: a missing extra means 5, and values outside 1
        // to 5 leave title null.
        orderType = getIntent().getIntExtra("type", 5);
        if (orderType == 1) {
            title = "待付款";
        } else if (orderType == 2) {
            title = "待发货";
        } else if (orderType == 3) {
            title = "待收货";
        } else if (orderType == 4) {
            title = "待评价";
        } else if (orderType == 5) {
            title = "全部订单";
        }
        if (titleView != null)
            titleView.setText(title);

    }
}
