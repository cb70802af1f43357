import gameserver.GameServer;

import hosts.CordovaHostActivity;

import io.pelradex.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A Cordova game, hosted by Robolectric: the app's activity loads the plug-in, and the page's calls
 * go through Cordova's plug-in manager; what comes back to the page is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaExample {

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();

        try {
            CordovaHostActivity app = Robolectric.buildActivity(CordovaHostActivity.class).setup().get();

            app.exec("initialise", "events", "[{\"withPrivacyPolicy\":false}]");
            // The remaining calls are sent only after a plug-in result mentioning
            // InitializationCompleted has been recorded.
            SdkTestSupport.await(() -> app.messages.stream().anyMatch(m -> m.contains("InitializationCompleted")));
            // Arguments are a JSON array string holding one object, the form in which cordova.exec
            // passes them.
            app.exec("trackEvent", "track", "[{\"eventName\":\"levelComplete\",\"parameters\":{\"level\":1}}]");
            app.exec("getPelradexUserId", "uid", "[{}]");
            app.exec("getConfig", "config", "[{}]");

            for (String message : app.messages) {
                System.out.println(message);
            }

            // The reset stays inside the try, so finally still stops the server when the run or
            // the reset throws.
            SdkTestSupport.resetSdk(app);
        } finally {
            server.stop();
        }
    }
}
