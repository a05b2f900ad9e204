/*
 * Edits one family member of a circle: their relation to the child, their role if the viewer owns
 * the circle, and deletion from the menu. The member arrives as a parcelable extra and is changed
 * in place as the relation and role pickers return through onActivityResult; nothing is sent until
 * save. Saving first calls setManagerStatus if the role differs from the saved one, then calls
 * modifyGx for the relation, and on success posts a RelationUpdateEvent. Deleting calls
 * removeMember and posts an IdHolder with the member id. Role 2 is labelled owner, 1 manager, and
 * any other value a plain relative.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.XLTToast;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.model.IdHolder;
import com.fentelin.organ.model.RelationUpdateEvent;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.FamilyData;

import org.greenrobot.eventbus.EventBus;

public class ModifyFamilyActivity extends BaseCompatActivity implements View.OnClickListener {
	private EditText nameEdit;
	private TextView relationText;
	private TextView attentionText;
	/**
	 * Request codes that let onActivityResult tell the relation picker's result from the role
	 * picker's.
	 */
	private final static int REQUEST_RELATION = 201;
	private final static int REQUEST_ATTENTION = 202;
	private FamilyData family;
	private int originalAttentionType;// 已保存的管理员状态

	public static void start(Context context, FamilyData family) {
		// A null family starts nothing.
		if (family != null) {
			Intent intent = new Intent(context, ModifyFamilyActivity.class);
			intent.putExtra("family", family);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		family = getIntent().getParcelableExtra("family");
		setContentView(R.layout.activity_modify_family);
		// Compared with family.attentionType at save time, because the role picker changes only
		// the latter.
		originalAttentionType = family.attentionType;
		nameEdit = (EditText) findViewById(R.id.name);
		relationText = (TextView) findViewById(R.id.relation);
		attentionText = (TextView) findViewById(R.id.attentionType);

		nameEdit.setText(family.relname);
		relationText.setText(family.gxName);
		findViewById(R.id.save_ok).setOnClickListener(this);
		findViewById(R.id.layout_relation).setOnClickListener(this);
		// Only a viewer whose own role in this circle is 2 can open the role picker; the lookup
		// uses the circle id cast to int.
		if (AccountManager.getUserInfo2().attentionType.get((int) family.circleId) == 2) {
			// 圈主可以对管理员设置
			findViewById(R.id.layout_attention).setOnClickListener(this);
		}
		// This comes after the listener above so that, when the member is the owner, the row stays
		// inert even for an owner viewer.
		if (family.attentionType == 2) {
			attentionText.setText("圈主");
			// 圈主不能自己撤销
			findViewById(R.id.layout_attention).setOnClickListener(null);
		} else if (family.attentionType == 1) {
			attentionText.setText("管理员");
		} else {
			attentionText.setText("普通亲友");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_ok:
			final String relation = relationText.getText().toString();
			// The relation label must not be empty before anything is sent.
			if (TextUtils.isEmpty(relation)) {
				XLTToast.makeText(this, R.string.family_with_baby_relation_hint).show();
			} else {
				showProgress(R.string.main_processing);
				// Final step for both save paths: it hides progress, and on success records the
				// new role as saved so a later save skips setManagerStatus.
				final ResponseCallback gxCallback = new ResponseCallback() {

					@Override
					public void onResponse(Object resp, ServerError error) {
						handleResult((ObjectCode) resp, error);
					}

					public void handleResult(ObjectCode resp, ServerError error) {
						hideProgress();
						if (error == null && resp != null) {
							originalAttentionType = family.attentionType;
							EventBus.getDefault().post(
									new RelationUpdateEvent(family.memberId, family.attentionType, family.gxid,
											relation));
							XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_modify_success).show();
						} else {
							XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_modify_fail).show();
						}
					}
				};
				// 如果管理员状态有变化，先修改管理员状态，成功后再改变关系
				if (originalAttentionType != family.attentionType) {
					// If setManagerStatus fails, its result goes straight to gxCallback, so the
					// fail toast shows and modifyGx is skipped. If it succeeds but modifyGx then
					// fails, the saved role stays old and the next save calls setManagerStatus
					// again.
					OrganApi.setManagerStatus(family.circleId, family.uid, family.attentionType, new ResponseCallback() {

						@Override
						public void onResponse(Object resp, ServerError error) {
							if (error == null && resp != null) {
								OrganApi.modifyGx(family.uid, family.babyid, family.gxid, relation, gxCallback);
							} else {
								gxCallback.onResponse(resp, error);
							}
						}
					});
				} else {
					OrganApi.modifyGx(family.uid, family.babyid, family.gxid, relation, gxCallback);
				}
			}
			break;
		case R.id.layout_relation:
			Intent intent = new Intent(this, SelectRelationActivity.class);
			intent.putExtra("gxid", family.gxid);
			intent.putExtra("gxname", family.gxName);
			startActivityForResult(intent, REQUEST_RELATION);
			break;
		case R.id.layout_attention:
			intent = new Intent(this, AttentionTypeActivity.class);
			intent.putExtra("attentionType", family.attentionType);
			startActivityForResult(intent, REQUEST_ATTENTION);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RELATION:
			if (data != null && resultCode == RESULT_OK) {
				// Picker results change only the in-memory family and the labels; a missing
				// relationId becomes 0.
				family.gxid = data.getIntExtra("relationId", 0);
				relationText.setText(data.getStringExtra("relationName"));
			}
			break;
		case REQUEST_ATTENTION:
			if (data != null && resultCode == RESULT_OK) {
				// The label comes from the picker's authorityName, and a missing attentionType
				// becomes 0, which is shown as a plain relative.
				family.attentionType = data.getIntExtra("attentionType", 0);
				attentionText.setText(data.getStringExtra("authorityName"));
			}
			break;
		}
	}

	@Override
	protected void onMenuItemClicked(MenuItem item) {
		// Checks the saved, not the edited, role. A manager must be saved as a plain relative
		// before removal.
		if (originalAttentionType == 1) {
			XLTToast.makeText(this, "不能删除管理员，请先把亲友设置为普通亲友，然后保存，再删除").show();
			return;
		}
		// This runs for any menu item, and getMenuResId only ever supplies menu_delete. The dialog
		// cannot be cancelled except through its buttons.
		final CommonAlertDialog dialog = new CommonAlertDialog(this);
		dialog.setTitle(R.string.main_prompt);
		dialog.setCancelable(false);
		dialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setMessage(R.string.alter_family_delete);
		dialog.setPositiveButton(getString(android.R.string.yes), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress(R.string.main_processing);
				CircleApi.removeMember(family.circleId, family.uid, 0, false, new ResponseCallback() {

					@Override
					public void onResponse(Object resp, ServerError error) {
						handleResult((ObjectCode) resp, error);
					}

					public void handleResult(ObjectCode resp, ServerError error) {
						hideProgress();
						// Success here needs only a null error; the IdHolder with the member id is
						// posted before the screen closes.
						if (error == null) {
							EventBus.getDefault().post(new IdHolder(family.memberId));
							XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_delete_success).show();
							finish();
						} else {
							XLTToast.makeText(ModifyFamilyActivity.this, R.string.main_delete_fail).show();
						}
					}
				});
			}
		});
		dialog.show();
	}

	@Override
	protected int getTitleResId() {
		return R.string.fill_relation_modify;
	}

	@Override
	protected int getMenuResId() {
		// Both checks read the current account from AccountManager, while family.uid is the member
		// being edited.
		if (family.uid != AccountManager.getUserInfo2().uid) {// 不是自己，才能删掉亲友
			int attentionType = AccountManager.getUserInfo2().attentionType.get((int) family.circleId);
			if (attentionType == 2 || attentionType == 1) {// 管理员或者圈主才能删除
				return R.menu.menu_delete;
			}
		}
		return 0;
	}
}
