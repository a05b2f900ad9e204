/*
 * Shows a DialogFragment under a tag through the activity's support FragmentManager.
 */
package com.fentelin.organ.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class UIHelper {

    /**
     * show() commits normally, so calling it after the activity has saved its state throws
     * IllegalStateException.
     */
    public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    // 页面状态已保存后也能显示
    public static void showDialogAllowingStateLoss(FragmentActivity activity, DialogFragment dialog,
            String tag) {
        activity.getSupportFragmentManager().beginTransaction().add(dialog, tag)
                .commitAllowingStateLoss();
    }
}
