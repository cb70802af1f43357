/*
 * For a request or update reply, stores the whole reply as game data and then, if the reply
 * carries packages, hands them on separately to the package manager.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Hands the game data, and the packages that come with it, to their managers.
 */
public class GameDataResponseEvent extends ResponseEvent {

    GameDataResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for GameDataResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "request":
            case "update":
                // The whole reply object is passed, packages included, so the stored game data
                // holds them too.
                PelradexGameDataManager.getInstance(context).processGameData(responseData);

                // Without the key, the stored package list is left as it was.
                if (responseData.has("packages")) {
                    PackageManager.getInstance(context).processPackages(responseData.optJSONArray("packages"));
                }
                break;
        }
    }
}
