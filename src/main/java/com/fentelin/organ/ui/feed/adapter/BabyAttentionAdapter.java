/*
 * Lists babies as rows with a follow button and turns a tap on that button into a follow or
 * unfollow request for the baby's circle. setBabies copies the caller's list and refreshes the
 * rows. getView fills each recycled row according to the role given at construction and stores the
 * row position on the button. A tap goes through onClick to toggleAttention, which reads the
 * circle data and then shows a toast, asks for confirmation before unfollowing, or calls
 * requestAttention directly. requestAttention shows a progress indicator when the context is a
 * BaseCompatActivity, and its callback hides it, updates the matching baby after an unfollow and
 * reports the result.
 */
package com.fentelin.organ.ui.feed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.FlagHolder;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.user.SchoolBabyData;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;

public class BabyAttentionAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    /**
     * Rows owned by the adapter; setBabies replaces the contents, so later changes to the caller's
     * list do not reach the adapter.
     */
    LinkedList<SchoolBabyData> babies = new LinkedList<SchoolBabyData>();
    LayoutInflater inflater;
    /**
     * Decides what getView shows: 1 shows the parent's real name and the baby's avatar, and any
     * other value shows the school name and the circle photo. It is also passed unchanged to
     * CircleApi.requestAttention.
     */
    int userRole;

    public BabyAttentionAdapter(Context context, int userRole) {
        this.inflater = LayoutInflater.from(context);
        this.userRole = userRole;
        this.context = context;
    }

    public void setBabies(LinkedList<SchoolBabyData> babies) {
        // A null argument is ignored and the current rows stay; an empty list clears them.
        if (babies != null) {
            this.babies.clear();
            this.babies.addAll(babies);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return babies.size();
    }

    public SchoolBabyData getBaby(int position) {
        return babies.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBaby(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning after each setBabies call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BabyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feed_attention_age, parent, false);
            holder = new BabyViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.circle_photo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_circle_name);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_circle_description);
            holder.hiddenAttentionText = (TextView) convertView.findViewById(R.id.tv_attention);
            holder.attentionButton = (TextView) convertView.findViewById(R.id.tv_attention_2);
            // These visibilities are set only when a row is inflated, and recycled rows carry them
            // from then on.
            holder.hiddenAttentionText.setVisibility(View.GONE);
            holder.attentionButton.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (BabyViewHolder) convertView.getTag();
        }
        SchoolBabyData baby = getBaby(position);
        holder.nameText.setText(baby.name);

        if (userRole == 1) {
            // A missing real name becomes an empty string, so the text is just the prefix and a
            // space.
            String realname = TextUtils.isEmpty(baby.realname) ? "" : baby.realname;
            holder.descText.setText(String.format("家长 %s", realname));
            ImageLoader.getInstance().displayImage(baby.avartar, holder.avatar,
                    ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        } else {
            holder.descText.setText(baby.getSchooldata().name);
            ImageLoader.getInstance().displayImage(baby.getCircledata().circle_photo, holder.avatar,
                    ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        }
        // The style follows isattention and toggleAttention decides from the circle's
        // ext_is_attented flag; a successful unfollow updates both.
        if (baby.isattention == 1) {
            holder.attentionButton.setBackgroundResource(R.drawable.btn_main_bg_selector);
            holder.attentionButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.attentionButton.setBackgroundResource(R.drawable.btn_blue_conner_stroke_selector);
            holder.attentionButton.setTextColor(Color.parseColor("#0082C8"));
        }
        // onClick reads this tag back, so it has to be refreshed on every bind; otherwise a
        // recycled button would keep the position of the row it showed before.
        holder.attentionButton.setTag(position);
        holder.attentionButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Only the follow button is registered with this listener; any other id falls through and
        // nothing happens.
        switch (view.getId()) {
            case R.id.tv_attention_2:
                toggleAttention((Integer) view.getTag());
                break;
            default:
                break;
        }
    }

    private void toggleAttention(int position) {
        if (position <= babies.size()) {
            SchoolBabyData baby = babies.get(position);
            // The values are copied into finals before branching because the dialog listener runs
            // later and needs them; the decision uses the flag as it was at tap time.
            final long babyUid = baby.baobaouid;
            final long circleId = baby.getCircledata().circle_id;
            final boolean attented = baby.getCircledata().ext_is_attented;
            // A circle_id of 0 means there is no circle to follow or leave, so only a toast is
            // shown.
            if (baby.getCircledata().circle_id == 0) {
                XLTToast.makeText(context, "该宝宝没有创建圈子，不能关注或取消").show();
            } else if (attented == true) {
                // The baby is already followed, so unfollowing needs confirmation; only the
                // confirm button sends the request, with attend false.
                final CommonAlertDialog dialog = new CommonAlertDialog(context);
                dialog.setTitle(R.string.main_prompt);
                dialog.setCancelable(false);
                dialog.setNegativeButton(context.getString(R.string.main_cancel),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.setPositiveButton(context.getString(R.string.main_confirm),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                requestAttention(babyUid, circleId, !attented);
                            }
                        });
                dialog.setMessage(R.string.circle_prompt_attention);
                dialog.show();
            } else {
                // The baby is not followed yet: an ext_attent_status of 0 shows a pending-approval
                // toast instead of sending, and any other status sends a follow request with
                // attend true.
                if (baby.getCircledata().ext_attent_status == 0) {
                    XLTToast.makeText(context, "该宝宝圈已经关注过，正在等待对方审批！").show();
                } else {
                    requestAttention(babyUid, circleId, !attented);
                }
            }
        }
    }

    private void requestAttention(final long babyUid, final long circleId, final boolean attend) {
        // Only a BaseCompatActivity has the progress indicator; with other contexts the request is
        // sent without it.
        if (context != null && context instanceof BaseCompatActivity) {
            ((BaseCompatActivity) context).showProgress(R.string.main_processing);
        }
        CircleApi.requestAttention(circleId, 0L, userRole, attend,
                new ResponseCallback() {

                    @Override
                    public void onResponse(Object object,
                                           ServerError error) {
                        // The response is cast to ObjectCode, but handleResponse does not read it;
                        // only the error decides the outcome.
                        handleResponse((ObjectCode) object, error);
                    }

                    public void handleResponse(ObjectCode code, ServerError error) {
                        // Progress is hidden first so that it closes on success and on error
                        // alike.
                        if (context != null && context instanceof BaseCompatActivity) {
                            ((BaseCompatActivity) context).hideProgress();
                        }
                        if (error == null) {
                            // Only an unfollow changes local state. The first baby with the same
                            // baobaouid gets isattention 0 and ext_is_attented false, so getView
                            // switches to the outlined style and the next tap follows again, and a
                            // FlagHolder(true) event goes to the default EventBus. A successful
                            // follow only shows the waiting message.
                            if (babies != null && !attend) {
                                for (SchoolBabyData baby : babies) {
                                    if (baby.baobaouid == babyUid) {
                                        baby.isattention = attend ? 1 : 0;
                                        baby.getCircledata().ext_is_attented = attend;
                                        notifyDataSetChanged();
                                        EventBus.getDefault().post(new FlagHolder(true));
                                        break;
                                    }
                                }
                            }
                            int messageId = attend ? R.string.circle_prompt_attention_success_wait
                                    : R.string.circle_prompt_cancel_attention;
                            XLTToast.makeText(context, messageId).show();
                        } else {
                            // An error without message text falls back to the generic
                            // request-failure string.
                            if (TextUtils.isEmpty(error.getMessage())) {
                                XLTToast.makeText(context, R.string.main_request_fail).show();
                            } else {
                                XLTToast.makeText(context, error.getMessage()).show();
                            }
                        }
                    }
                });
    }

    /**
     * Views found once per inflated row and kept in the row's tag, so that getView does not repeat
     * findViewById on recycled rows.
     */
    private class BabyViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public TextView descText;
        public TextView hiddenAttentionText;
        public TextView attentionButton;
    }
}
