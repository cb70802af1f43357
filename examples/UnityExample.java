import gameserver.GameServer;

import io.pelradex.sdk.SdkTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A Unity game, hosted by Robolectric: the engine launches the bridge activity and the game's
 * scripts call it; what the SDK sends to the scripts is printed as the engine receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        // Robolectric's log goes to standard output, so messages sent to the game's scripts get
        // printed. The awaits below read the same log under the "Unity" tag.
        ShadowLog.stream = System.out;

        try {
            PelradexUnityActivityWithAN bridge = Robolectric.buildActivity(PelradexUnityActivityWithAN.class).setup().get();

            bridge.init(false, false);
            // Tracking waits for the InitializationCompleted message.
            SdkTestSupport.await(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains("InitializationCompleted")));
            bridge.trackEvent("levelComplete", "{\"level\":1}");
            bridge.requestServerTime();
            // The server time arrives asynchronously, so the wallet is read only after its success
            // message is logged.
            SdkTestSupport.await(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains("ServerTimeRequestSuccess")));

            System.out.println("getWallet() = " + bridge.getWallet());
            SdkTestSupport.resetSdk(bridge);
        } finally {
            server.stop();
        }
    }
}
