package hosts;

import android.os.Bundle;
import android.util.Xml;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Cordova app's activity: it registers the plug-in from the app's res/xml/config.xml and keeps
 * what the plug-ins send to the page's JavaScript, where cordova.js would deliver it.
 */
public class CordovaHostActivity extends CordovaActivity {

    /**
     * Synchronized because plug-in results can be added from other threads while the test scans
     * the list.
     */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window created there uses this theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
        // launchUrl was filled by loadConfig, which super.onCreate calls. Loading it also sets up
        // appView, which exec needs.
        loadUrl(launchUrl);
    }

    /**
     * The config is the app's own file rather than a resource of the SDK's package.
     */
    @Override
    protected void loadConfig() {
        // A relative path, resolved against the process's working directory.
        try (FileReader reader = new FileReader("examples/cordova/res/xml/config.xml")) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(reader);
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(xml);
            preferences = parser.getPreferences();
            // Intent extras are layered over the preferences read from config.xml.
            preferences.setPreferencesBundle(getIntent().getExtras());
            launchUrl = parser.getLaunchUrl();
            pluginEntries = parser.getPluginEntries();
        } catch (Exception e) {
            // Any read or parse failure stops the activity from starting instead of running with
            // no plug-ins.
            throw new IllegalStateException("The app's config.xml could not be read", e);
        }
    }

    @Override
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine()) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                // Recorded before delivery as "callbackId status message", the form the examples
                // print and search.
                messages.add(callbackId + " " + result.getStatus() + " " + result.getMessage());
                super.sendPluginResult(result, callbackId);
            }
        };
    }

    /**
     * A call as cordova.exec makes it from the page.
     */
    public void exec(String action, String callbackId, String rawArgs) {
        // The service name has to match a plug-in entry from config.xml. rawArgs is a JSON array
        // string.
        appView.getPluginManager().exec("PelradexSDKCordova", action, callbackId, rawArgs);
    }
}
