/*
 * Tags the Ogury SDK as running under Google mediation, and skips that when the installed SDK
 * lacks setMediationName(String).
 */
package com.admob.mobileads.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.presage.common.PresageSdk;
import io.presage.common.SdkType;

import java.lang.reflect.Method;

public class OguryMediationUtils {

    public static void configureMediation(Context context) {


        try {
            // getMethod throws when the method is absent, so the catch logs and returns; when
            // found, its name is never empty, so the tagging always runs.
            Method method = PresageSdk.class.getMethod("setMediationName", String.class);
            String name = method.getName();

            if (!TextUtils.isEmpty(name)) {
                PresageSdk.setMediationName("Google");
                SdkType.create(context).setType(8);
            }

        } catch (Exception e) {
            Log.d("ADMOB", "method not found setMediationName");
        }

    }

}
