/*
 * Keeps at most one progress dialog, which the user cannot cancel: showing dismisses any earlier
 * dialog first, and hiding when none is shown does nothing.
 */
package com.melvilia.tianxingjian.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class LoadingUtils {
    private static Dialog dialog;

    public static void showLoading(Activity activity) {
        hideLoading();
        dialog = ProgressDialog.show(activity, null, "加载中...", true, false);
    }

    public static void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
