/*
 * Lists the members of the current app box, lets the user swipe to delete one, and opens the
 * invite screen from the menu. onCreate reads the box id from the account, wires the adapter and
 * swipe menu, and calls loadMembers. loadMembers fills the shared members list and switches the
 * loading holder between content, empty and error states. A swipe delete passes through a
 * confirmation dialog to deleteMember, which drops the row by position once the server reports
 * success. The adapter reads the same list the callbacks change, so each change is followed by
 * notifyDataSetChanged.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.UserInfo;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.base.widget.LoadingViewHolder;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RspMemberList;
import com.fentelin.organ.ui.feed.InviteAttentionActivity;

import java.util.LinkedList;

public class MemberListActivity extends BaseCompatActivity implements View.OnClickListener {
    private SwipeMenuListView listView;
    private MemberAdapter adapter;
    /**
     * Shared by the adapter and the network callbacks. The adapter constructor replaces this
     * instance with its own empty list, so that list is the one in use.
     */
    private LinkedList<UserInfo> members = new LinkedList<UserInfo>();
    private LoadingViewHolder loadingHolder;
    /**
     * Id of the current app box; while it is 0, deleting and inviting do nothing.
     */
    private long boxId;

    public static void start(Context context) {
        Intent intent = new Intent(context, MemberListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);

        listView = (SwipeMenuListView) findViewById(R.id.listView);
        adapter = new MemberAdapter(this);
        listView.setAdapter(adapter);
        // Each row gets a single delete item, so onMenuItemClick only acts on index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem
                        .setBackground(R.color.text_light);
                deleteItem.setWidth(dpToPx(90));
                deleteItem.setTitle(R.string.feeds_list_delete);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(
                        Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        showDeleteDialog(position);
                        break;
                }
                // Returning false lets the swipe list close the opened menu after the click.
                return false;
            }
        });

        View loadingView = findViewById(R.id.loading_container);
        // The activity is also passed as a click listener; its onClick reloads for the reload and
        // empty-action buttons.
        loadingHolder = new LoadingViewHolder(listView, loadingView, this, this);

        // Read once; a later change of the current app is not seen until the screen is created
        // again.
        boxId = AccountManager.getUserInfo2().getCurrentApplication().appboxid;

        loadMembers();

    }

    /**
     * Before confirming, it checks the position is in range, the user is not null and the box id
     * is not 0. It also refuses the signed-in user's own entry with a toast. The name prefers
     * realname, then username, then an empty string. The pronoun depends on gender 1, gender 2 or
     * any other value. Only the positive button calls deleteMember.
     */
    private void showDeleteDialog(final int position) {
        if (position < members.size()) {
            final UserInfo user = members.get(position);
            final CommonAlertDialog dialog;
            if (user != null && boxId != 0) {
                final long uid = user.uid;
                if (uid == AccountManager.getUserInfo2().uid) {
                    showToast("不能删除自己");
                } else {

                    dialog = new CommonAlertDialog(this);
                    String username = TextUtils.isEmpty(user.realname) ? TextUtils.isEmpty(user.username)
                            ? "" : user.username : user.realname;
                    String pronoun = user.gender == 1 ? "他" : user.gender == 2 ? "她" : "TA";
                    dialog.setTitle(" ");
                    dialog.setMessage(String.format("删除\"%s\"后，%s将不能进入您的专属应用", username, pronoun));

                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The uid and position captured when the dialog opened are used
                            // unchanged when the server replies.
                            deleteMember(boxId, uid, position);
                        }
                    });

                    dialog.show();
                }
            }
        }
    }

    /**
     * Removes the member on the server, then drops the row at the same position locally. On error
     * the list stays as it was, and the message is toasted through the application context.
     */
    private void deleteMember(long boxId, final long uid, final int position) {
        showProgress(R.string.main_processing);
        OrganApi.removeAppMember(boxId, uid, true, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError error) {
                handleDelete((ObjectCode) response, error);
            }

            public void handleDelete(ObjectCode response, ServerError error) {
                hideProgress();
                if (error == null) {
                    members.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    XLTToast.makeText(OrganApplication.getAppContext(), error.getMessage()).show();
                }
            }
        });
    }

    /**
     * Scales by the display density and truncates through the int cast; for example, 90 dp at
     * density 2.0 gives 180 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Shows the loading state, then fetches the box's members. A non-empty list replaces the
     * current rows and shows the content. An error shows the error state. A reply with no error
     * but a null or empty list shows the empty state and leaves the old rows in the list.
     */
    private void loadMembers() {
        loadingHolder.showView(LoadingViewHolder.STATE_LOADING);
        OrganApi.getAppMembers(boxId, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError error) {
                handleMembers((RspMemberList) response, error);
            }

            public void handleMembers(final RspMemberList response, ServerError error) {
                if (error == null && response != null && response.memberlist != null &&
                        response.memberlist.size() > 0) {
                    if (members != null) {
                        members.clear();
                        members.addAll(response.memberlist);
                        adapter.notifyDataSetChanged();
                    }
                    loadingHolder.showView(LoadingViewHolder.STATE_CONTENT);
                } else if (error != null) {
                    loadingHolder.showView(LoadingViewHolder.STATE_ERROR);
                } else {
                    loadingHolder.showView(LoadingViewHolder.STATE_EMPTY);
                }
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_text_member;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_invite;
    }

    /**
     * Opens the invite screen for this box; it does nothing while boxId is 0.
     */
    @Override
    protected void onMenuItemClicked(MenuItem menu) {
        if (boxId != 0) {
            InviteAttentionActivity.start(this, boxId);
        }
    }

    /**
     * The error state's reload button and the empty state's action both retry the same load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
            case R.id.empty_action:
                loadMembers();
                break;
            default:
        }
    }

    /**
     * Builds rows from the outer members list. Item ids are just positions, so they change when a
     * row before them is removed.
     */
    private class MemberAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public MemberAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Runs during construction in onCreate, before loadMembers first fills the list.
            members = new LinkedList<UserInfo>();
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public UserInfo getUser(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and tagged with a new holder only when convertView is null;
            // recycled rows reuse the stored holder.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_user_member_list, parent, false);
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.user_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserInfo user = getUser(position);
            // The avatar loads asynchronously with the shared default-user display options; the
            // name falls back to username when realname is empty.
            ImageLoader.getInstance().displayImage(user.avartar, holder.avatarView,
                    ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
            if (TextUtils.isEmpty(user.realname)) {
                holder.nameView.setText(user.username);
            } else {
                holder.nameView.setText(user.realname);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
    }
}
