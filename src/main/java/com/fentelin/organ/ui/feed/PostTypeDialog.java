/*
 * A fixed dialog that lets the user choose what kind of post to create, then opens the matching
 * screen with the PostToParam passed to newInstance(). onCreate reads the params from the
 * arguments, clears their tid and guid, and dismisses at once if none were given. Every choice
 * sets mediaType on the params before starting FeedsPostActivity, or AllPicBrowserActivity for the
 * gallery. Every click ends by dismissing the dialog.
 */
package com.fentelin.organ.ui.feed;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.ui.feed.image.AllPicBrowserActivity;

public class PostTypeDialog extends DialogFragment implements View.OnClickListener {
    private PostToParam postParams;

    public static PostTypeDialog newInstance(PostToParam param) {
        PostTypeDialog dialog = new PostTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_post_params", param);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments and a missing key are treated alike: both leave postParams null.
        boolean hasParams = getArguments() != null && getArguments().containsKey("key_post_params");
        postParams = hasParams ? (PostToParam) getArguments().getParcelable("key_post_params")
                : null;
        if (postParams == null) {
            dismiss();
            return;
        }
        // The params handed on always carry tid 0 and an empty guid, whatever the caller put in
        // them.
        postParams.tid = 0;
        postParams.guid = "";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity(), R.style.common_dialog);
        dlg.setContentView(R.layout.dialog_main_post_type);
        // With back press and outside taps disabled, the back and close views or a post choice are
        // the only ways to leave.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.findViewById(R.id.back).setOnClickListener(this);
        dlg.findViewById(R.id.main_feeds_photo).setOnClickListener(this);
        dlg.findViewById(R.id.main_feeds_video).setOnClickListener(this);
        TextView galleryView=(TextView)dlg.findViewById(R.id.main_feeds_gallery);
        // The gallery option is offered only for circleType 0. For any other type it is hidden and
        // gets no click listener.
        if(postParams != null && postParams.circleType==0){
            galleryView.setOnClickListener(this);
            galleryView.setVisibility(View.VISIBLE);
        }else{
            galleryView.setVisibility(View.GONE);
        }
        dlg.findViewById(R.id.main_feeds_text).setOnClickListener(this);
        ((ImageView) dlg.findViewById(R.id.main_feeds_close)).setOnClickListener(this);
        // A transparent window background lets the layout draw its own shape without the default
        // dialog frame behind it.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dlg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.main_feeds_close:
                dismiss();
                break;
            case R.id.main_feeds_photo:
                // The photo, video and text choices share one target screen and differ only in the
                // mediaType they set: 0, 1 and 4. The gallery choice sets 3.
                postParams.mediaType = 0;
                FeedsPostActivity.start(getActivity(), postParams);
                break;
            case R.id.main_feeds_video:
                postParams.mediaType = 1;
                FeedsPostActivity.start(getActivity(), postParams);
                break;
            case R.id.main_feeds_text:
                postParams.mediaType = 4;
                FeedsPostActivity.start(getActivity(), postParams);
                break;
            case R.id.main_feeds_gallery:
                postParams.mediaType = 3;
                AllPicBrowserActivity.start(getActivity(), postParams);
                break;
        }
        // Reached by every branch, including the ones that start a new screen and any unmatched
        // id.
        dismiss();
    }

}
