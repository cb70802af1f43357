/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package io.presage.common;

import android.content.Context;

public class SdkType {
    private int type;

    public static SdkType create(Context context) {
        return new SdkType();
    }

    public void setType(int type) {
        this.type = type;
    }
}
