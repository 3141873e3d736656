// Stand-in for the phone's OAID service: answers with the device's ANDROID_ID, or an error when it has none.
package com.melvilia.oaid.api;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            getter.onOAIDGetError(new IllegalStateException("no device id"));
        } else {
            getter.onOAIDGetComplete(id);
        }
    }
}
