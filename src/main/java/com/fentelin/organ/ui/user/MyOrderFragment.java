/*
 * Shows order-status shortcuts for one order category and opens the matching order list filtered
 * by status. newInstance stores the category in the arguments, and onCreate copies it into
 * orderType. onCreateView hides the shortcuts the category does not use and wires every shortcut
 * to onClick. onClick turns the category and the tapped view into a target activity and a status
 * code.
 */
package com.fentelin.organ.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentelin.organ.BaseCompatFragment;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.user.myOrders.BookOrdersActivity;
import com.fentelin.organ.ui.user.myOrders.ClassOrdersActivity;
import com.fentelin.organ.ui.user.myOrders.ShopOrdersActivity;

public class MyOrderFragment extends BaseCompatFragment implements View.OnClickListener {

    private LinearLayout allOrdersLayout, payingLayout, sendingLayout, receivingLayout, expressLayout;

    /**
     * Defaults to 0 when the argument is missing, and 0 falls into the shop branch in onClick.
     */
    int orderType;

    public static MyOrderFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        MyOrderFragment fragment = new MyOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle set by newInstance. A fragment created without arguments
        // gets null from getArguments here.
        orderType = getArguments().getInt("type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment uses the activity_order layout for its own view.
        View view = inflater.inflate(R.layout.activity_order, container, false);


        allOrdersLayout = (LinearLayout) view.findViewById(R.id.layout_allOrders);
        payingLayout = (LinearLayout) view.findViewById(R.id.layout_paying);
        sendingLayout = (LinearLayout) view.findViewById(R.id.layout_sending);
        receivingLayout = (LinearLayout) view.findViewById(R.id.layout_receiving);
        expressLayout = (LinearLayout) view.findViewById(R.id.layout_express);

        //课程订单只保留全部订单，图书订单隐藏物流单
        if (orderType == 1) {
            // INVISIBLE rather than GONE keeps the hidden entries' space, so the remaining entries
            // stay in their usual places. Invisible views receive no clicks, even though listeners
            // are still attached below.
            payingLayout.setVisibility(View.INVISIBLE);
            sendingLayout.setVisibility(View.INVISIBLE);
            receivingLayout.setVisibility(View.INVISIBLE);
            expressLayout.setVisibility(View.INVISIBLE);
        } else if (orderType == 2) {
            // Book orders keep every shortcut except the last one.
            expressLayout.setVisibility(View.INVISIBLE);
        }


        // All five listeners are attached whatever the category. onClick simply ignores ids that
        // have no branch for the current category.
        allOrdersLayout.setOnClickListener(this);
        payingLayout.setOnClickListener(this);
        sendingLayout.setOnClickListener(this);
        receivingLayout.setOnClickListener(this);
        expressLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 1 opens class orders, 2 opens book orders, and every other value opens shop orders. The
        // status passed along is 5 for all, 1 for awaiting payment, 2 for awaiting shipment, 3 for
        // awaiting receipt and 4 for awaiting review.
        if (orderType == 1) {
            // The start methods receive the application context rather than this fragment's
            // activity.
            if (id == R.id.layout_allOrders) {
                // 全部订单
                ClassOrdersActivity.start(OrganApplication.getAppContext(),5);
            } else if (id == R.id.layout_paying) {
                // 待付款
                ClassOrdersActivity.start(OrganApplication.getAppContext(),1);

            } else if (id == R.id.layout_sending) {
                // 待发货
                ClassOrdersActivity.start(OrganApplication.getAppContext(),2);

            } else if (id == R.id.layout_receiving) {
                // 待收货
                ClassOrdersActivity.start(OrganApplication.getAppContext(),3);

            }
        } else if (orderType == 2) {
            if (id == R.id.layout_allOrders) {
                // 全部订单
                BookOrdersActivity.start(OrganApplication.getAppContext(),5);
            } else if (id == R.id.layout_paying) {
                // 待付款
                BookOrdersActivity.start(OrganApplication.getAppContext(),1);

            } else if (id == R.id.layout_sending) {
                // 待发货
                BookOrdersActivity.start(OrganApplication.getAppContext(),2);

            } else if (id == R.id.layout_receiving) {
                // 待收货
                BookOrdersActivity.start(OrganApplication.getAppContext(),3);

            }
        } else {
            // Only the shop branch handles the review entry (layout_express), which matches the
            // other types hiding it.
            if (id == R.id.layout_allOrders) {
                // 全部订单
                ShopOrdersActivity.start(OrganApplication.getAppContext(),5);
            } else if (id == R.id.layout_paying) {
                // 待付款
                ShopOrdersActivity.start(OrganApplication.getAppContext(),1);

            } else if (id == R.id.layout_sending) {
                // 待发货
                ShopOrdersActivity.start(OrganApplication.getAppContext(),2);

            } else if (id == R.id.layout_receiving) {
                // 待收货
                ShopOrdersActivity.start(OrganApplication.getAppContext(),3);

            } else if (id == R.id.layout_express) {
                // 待评价
                ShopOrdersActivity.start(OrganApplication.getAppContext(),4);
            }
        }
    }

    /**
     * Supplies the title resource that the base fragment asks for.
     */
    @Override
    protected int getTitleResId() {
        return R.string.order_title;
    }


}
