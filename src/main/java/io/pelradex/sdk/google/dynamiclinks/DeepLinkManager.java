package io.pelradex.sdk.google.dynamiclinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Deep links that open the game, from the launching intent or from Adjust's deferred links. Each
 * link is handled once; a link that carries a reward token claims it.
 */
public class DeepLinkManager {

    public static final String REWARD_TOKEN_PARAMETER = "rewardToken";

    /**
     * The last link handled; onDestroy clears it when the SDK's run ends.
     */
    public static String processedDeepLinkUrl;

    /**
     * Every url handled in the current run; it is emptied at the next link once
     * processedDeepLinkUrl is null.
     */
    private static final Set<String> processedDeepLinkUrls = new HashSet<>();

    /**
     * Handles the link the app was opened with.
     */
    public static void requestFirebaseDynamicLinkApi(Context context) {
        // Only an activity has a launching intent; its data is null when no link opened the app,
        // and processDeepLink drops a null uri.
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            processDeepLink(context, ((Activity) context).getIntent().getData());
        }
    }

    public static void requestAdjustDynamicLink(Context context, Uri uri) {
        processDeepLink(context, uri);
    }

    /**
     * Synchronized so a launching link and an Adjust link arriving together cannot both pass the
     * duplicate check.
     */
    private static synchronized void processDeepLink(Context context, Uri uri) {
        if (uri == null) {
            return;
        }

        String url = uri.toString();

        if (processedDeepLinkUrl == null) {
            // A new run of the SDK handles each link once again.
            processedDeepLinkUrls.clear();
        }

        // add returns false for a url already in the set, so a repeated link is neither reported
        // nor claimed again in this run.
        if (!processedDeepLinkUrls.add(url)) {
            LoggingUtil.d("Deep link already handled: " + url);

            return;
        }

        processedDeepLinkUrl = url;
        PelradexSDK.getInstance(context).getDeepLinkCallbacks().deepLinkReceived(url);

        // getQueryParameter throws on an opaque uri such as mailto:x, so only hierarchical links
        // are read.
        String token = uri.isHierarchical() ? uri.getQueryParameter(REWARD_TOKEN_PARAMETER) : null;

        // An empty value, as in ?rewardToken=&a=1, claims nothing.
        if (token != null && !token.isEmpty()) {
            RewardManager.claimToken(context, token, "deeplink");
        }
    }
}
