/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage instance = new Presage();
    private String assetKey;

    public static Presage getInstance() {
        return instance;
    }

    /**
     * Only stores the key here; the real SDK initializes on start.
     */
    public void start(String assetKey, Context context) {
        this.assetKey = assetKey;
    }
}
