/*
 * Runs a native game under Robolectric against a locally started game server. Building
 * GameActivity calls its onCreate, which initialises the SDK with listeners that print each
 * notification. The InitializationCompleted listener sets a shared static flag, and the test polls
 * that flag before it reads a config value and the wallet. The test then resets the SDK, and the
 * server is stopped whatever happens.
 */
import android.app.Activity;
import android.os.Bundle;

import gameserver.GameServer;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.SdkTestSupport;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.initialization.OnIntializationData;
import io.pelradex.sdk.userdata.UserDataCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A native game, hosted by Robolectric: its activity starts the SDK with listeners that print what
 * comes back from the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeExample {

    /**
     * The initialisation listener writes this flag and the polling test reads it, possibly on
     * different threads; volatile makes the write visible to the reader.
     */
    private static volatile boolean initialised;

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The options carry three listener groups: initialisation, config data and user data,
            // each printing what it receives.
            InitializationOptions options = new InitializationOptions.Builder()
                    .setInitializationCallbacks(new InitializationDataCallbacks(new OnIntializationData() {
                        @Override public void InitializationCompleted() {
                            System.out.println("InitializationCompleted");
                            initialised = true;
                        }

                        @Override public void UserIdChangeRequest(String userId) { System.out.println("UserIdChangeRequest " + userId); }

                        @Override public void UserIdChangeCompleted() { System.out.println("UserIdChangeCompleted"); }

                        @Override public void GameVersionStatus(String gameVersion) { System.out.println("GameVersionStatus " + gameVersion); }
                    }))
                    .setConfigDataCallbacks(new ConfigDataCallbacks() {
                        @Override public void configDataUpdated() { System.out.println("ConfigDataUpdated"); }
                    })
                    .setUserDataCallbacks(new UserDataCallbacks() {
                        @Override public void userDataAvailable() { System.out.println("UserDataAvailable"); }
                    })
                    .build();

            // Init is started from onCreate, so it runs as part of the activity setup in the test,
            // and its results arrive through the listeners in the options.
            PelradexSDK.getInstance(this).init(this, options);
        }
    }

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();

        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Blocks until the flag is true, so the config value and wallet are read only after
            // initialisation has completed.
            SdkTestSupport.await(() -> initialised);

            System.out.println("welcomeMessage = " + PelradexSDK.getInstance(game).getConfigValue("welcomeMessage"));
            System.out.println("wallet = " + PelradexSDK.getInstance(game).getWallet());
            // The reset sits inside the try, so it is skipped if an earlier step throws, while the
            // finally still stops the server.
            SdkTestSupport.resetSdk(game);
        } finally {
            server.stop();
        }
    }
}
