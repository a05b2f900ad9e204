/*
 * Lists requests to join a school and lets the user accept or reject each one. A row's accept or
 * refuse text stores its position. A tap saves that position in clickedPosition and opens a shared
 * confirm dialog, and the dialog's right button calls submitApproval with status 1 or 2. On a
 * successful reply the item's flag is set to that status and the list redraws, so updateStatusView
 * swaps the buttons for the result text. One TipsDialog and one ProgressDialog are created lazily
 * and reused for every row.
 */
package com.fentelin.organ.ui.user.adapter;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.DateUtil;
import com.fentelin.base.util.ImageLoaderManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CircleImageView;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.MyApprovalData;
import com.fentelin.organ.server.bean.user.ReqPostApproval;
import com.fentelin.organ.util.QiNiuUtil;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;
import com.fentelin.organ.widget.dialog.TipsDialog;

import java.util.List;

public class ApprovalAdapter extends LSGBaseAdapter<MyApprovalData> {

	private FragmentManager fragmentManager;
	private TipsDialog tipsDialog;
	/**
	 * Position of the row whose button was last tapped. submitApproval reads it, so it must be set
	 * before the dialog is shown.
	 */
	private int clickedPosition;
	private ProgressDialog progressDialog;

	public ApprovalAdapter(BaseCompatActivity context,
			List<MyApprovalData> dataList) {
		super(context, dataList);
		// A BaseCompatActivity is needed here to get the support FragmentManager that the confirm
		// dialog is shown with.
		fragmentManager = context.getSupportFragmentManager();
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (null == converView) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_approval, parent, false);
			holder = new ViewHolder();
			holder.avatarView = (CircleImageView) converView
					.findViewById(R.id.iv_avatar);
			holder.nameText = (TextView) converView.findViewById(R.id.tv_name);
			holder.acceptText = (TextView) converView
					.findViewById(R.id.tv_accept);
			holder.applyText = (TextView) converView
					.findViewById(R.id.tv_apply);
			holder.classInfoText = (TextView) converView
					.findViewById(R.id.tv_class_info);
			holder.refuseText = (TextView) converView
					.findViewById(R.id.tv_refuse);
			holder.resultText = (TextView) converView
					.findViewById(R.id.tv_result);
			holder.timeText = (TextView) converView.findViewById(R.id.tv_time);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		bindItem(holder, position);
		return converView;
	}

	private void bindItem(ViewHolder holder, final int position) {
		final MyApprovalData approvalData = getItem(position);
		updateStatusView(holder, approvalData.getFlag());
		ImageLoaderManager.getInstance().displayImage(
				QiNiuUtil.getThumbailUrl(approvalData.getAvartar(),
						holder.avatarView), holder.avatarView,
				ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null,
				null);
		// Tagging the buttons with the bound position lets the click handler read which row was
		// tapped.
		holder.acceptText.setTag(position);
		holder.refuseText.setTag(position);
		holder.acceptText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				clickedPosition = (Integer) v.getTag();
				showConfirmDialog("确定同意该学生加入学校?",
						new TipsDialog.OnClickRightBtnListener() {
							@Override
							public void onClick(View view) {
								// Status 1 means accepted, matching flag value 1 in
								// updateStatusView. The refuse path sends 2.
								submitApproval(v, 1);
							}
						}).show(fragmentManager, "agree");
			}
		});
		holder.refuseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				clickedPosition = (Integer) v.getTag();
				showConfirmDialog("确定拒绝该学生加入学校?",
						new TipsDialog.OnClickRightBtnListener() {
							@Override
							public void onClick(View view) {
								submitApproval(v, 2);
							}
						}).show(fragmentManager, "refuse");
			}
		});
		holder.nameText.setText(approvalData.getBaobaorealname());
		holder.timeText.setText(DateUtil.parseTime(context,
				approvalData.getDateline()));
		holder.classInfoText.setText(approvalData.getMessage());
		holder.applyText.setText(String.format(context
				.getString(R.string.mine_text_apply_join_school),
				approvalData.getSchoolname()));
	}

	private void submitApproval(View view, final int status) {
		AppLogger.d("position==" + clickedPosition);
		// The item is fetched by clickedPosition when the request starts and held by the callback.
		// The flag update therefore lands on that object even if another row is tapped meanwhile.
		final MyApprovalData approvalData = getItem(clickedPosition);
		showProgress("正在提交数据中...");
		OrganApi.postApproval(new ReqPostApproval(status, approvalData), new ResponseCallback() {
			@Override
			public void onResponse(Object responseObject, ServerError error) {
				handleResult((ObjectCode) responseObject, error);
			}

			public void handleResult(ObjectCode resultData, ServerError error) {
				if (null == error) {
					// Only a reply with no error changes the flag. On error the row keeps its
					// accept and refuse buttons, and a toast shows the error message.
					approvalData.setFlag(status);
					notifyDataSetChanged();
				} else {
					XLTToast.makeText(context, error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				// The progress dialog is dismissed on both branches, so a failed request does not
				// leave it showing.
				dismissProgress();
			}
		});
	}

	private void updateStatusView(ViewHolder holder, int flag) {
		// Flag 0 is pending and shows both buttons, 1 shows the accepted text, and any other value
		// shows the refused text. INVISIBLE keeps the hidden buttons' layout space.
		if (flag == 0) {
			holder.acceptText.setVisibility(View.VISIBLE);
			holder.refuseText.setVisibility(View.VISIBLE);
			holder.resultText.setVisibility(View.GONE);
		} else if (flag == 1) {
			holder.acceptText.setVisibility(View.INVISIBLE);
			holder.refuseText.setVisibility(View.INVISIBLE);
			holder.resultText.setVisibility(View.VISIBLE);
			holder.resultText.setText(context.getString(R.string.mine_text_accepted));
		} else {
			holder.acceptText.setVisibility(View.INVISIBLE);
			holder.refuseText.setVisibility(View.INVISIBLE);
			holder.resultText.setVisibility(View.VISIBLE);
			holder.resultText.setText(context.getString(R.string.mine_text_refused));
		}
	}

	private TipsDialog showConfirmDialog(String msg,
			TipsDialog.OnClickRightBtnListener listener) {
		if (null == tipsDialog) {
			tipsDialog = new TipsDialog();
		}
		// The single dialog instance gets the new listener and message each time, replacing those
		// of the previous row.
		tipsDialog.setOnClickRightBtnListener(listener);
		tipsDialog.setMsg(msg);
		return tipsDialog;
	}

	private void showProgress(String msg) {
		// The message is set only when the dialog is first built. Later calls reuse it with its
		// first message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	static class ViewHolder {
		public CircleImageView avatarView;
		public TextView nameText;
		public TextView classInfoText;
		public TextView applyText;
		public TextView acceptText;
		public TextView refuseText;
		public TextView resultText;
		public TextView timeText;
	}
}
