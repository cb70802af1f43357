/*
 * Callback that receives the collected provider statuses once initialization completes.
 */
package io.pelradex.sdk.ads.providers.init;

import java.util.ArrayList;

public interface OnPelradexAdsInitializationCompleted {

    void onInitializationCompleted(ArrayList<InitializationStatus> status);

}
