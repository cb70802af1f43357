/*
 * Holds the SDK's shared state and sends its events. The constructor starts a dedicated worker
 * HandlerThread, registers the job creator with the job scheduler and restores stored partner ids.
 * trackEvent builds a NetworkApi for each event and hands it to NetworkJob on that worker, and
 * trackSpecialEvent converts a JSON object into custom data before taking the same path. The
 * heartbeat runnable re-posts itself on the same worker. trackEventQueued stores an event and
 * schedules the persist job instead of sending it. Ids, the token and the flags live in fields or
 * in StorageUtil, so later calls see what earlier ones set.
 */
package io.pelradex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.network.NetworkApi;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.network.NetworkJobCreator;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The SDK's state and its event path: the worker thread, the ids, the environment, and sending
 * events to the server.
 */
public class PelradexSDKBase {

    /**
     * One minute in milliseconds: both the delay before the first heartbeat and the gap between
     * later ones.
     */
    private static final long HEARTBEAT_INTERVAL = 60000;
    private static final String TOKEN_KEY = "pelradexToken";

    /**
     * Runs once per process, so it outlives the instances that onDestroy drops.
     */
    protected static boolean sdkFeaturesInitialised = false;

    protected Context context;
    protected Handler handler;
    protected Handler mainThreadHandler;
    protected HandlerThread handlerThread;

    protected boolean sdkInitialised = false;
    protected boolean sdkComponentsInitialised = false;
    protected boolean firebaseInitialised = false;
    protected boolean coppaEnabled = false;
    protected boolean isAppRunning = false;
    protected boolean unitTesting = false;

    public boolean isShowingAgeGate = false;
    public boolean isShowingPrivacyPolicy = false;

    public InitializationOptions initializationOptions;
    public HashMap<String, String> externalIds = new HashMap<>();

    private final Gson gson = new Gson();
    private PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
    private String pluginName;
    private String pluginVersion;
    private String applicationPackageName;

    /**
     * Each run tracks one heartBeat event and then re-posts itself, so beats repeat every
     * HEARTBEAT_INTERVAL on the worker until stopHeartbeatSession removes the runnable.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            Event heartBeat = new Event(context);
            heartBeat.setName("heartBeat");
            trackEvent(heartBeat, null);

            handler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    protected PelradexSDKBase(Context context) {
        this.context = context;

        // The thread is started before the Handler is made, because getLooper needs a running
        // thread to hand back its looper.
        handlerThread = new HandlerThread("PelradexSDKWorker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        mainThreadHandler = new Handler(Looper.getMainLooper());

        // Queued events are sent by the job scheduler, which needs to know the SDK's jobs.
        try {
            // A failure here is only logged, and construction carries on.
            JobManager.create(context).addJobCreator(new NetworkJobCreator());
        } catch (Exception e) {
            LoggingUtil.w("The job scheduler could not be set up: " + e.getMessage());
        }

        // Queued events may be sent again before init, and they carry the stored partner ids too.
        String storedIds = getStorageUtil().getString("externalPartnersIds", null);

        if (storedIds != null) {
            // Replaces the empty default map with the stored JSON object; with no stored string,
            // the empty map stays.
            externalIds = gson.fromJson(storedIds, new TypeToken<HashMap<String, String>>() {}.getType());
        }
    }

    public StorageUtil getStorageUtil() {
        return StorageUtil.getInstance(context);
    }

    public Gson getGson() {
        return gson;
    }

    public String getPelradexUID() {
        return UserIDGenerator.getPelradexUserId(context);
    }

    public String getPelradexToken() {
        return getStorageUtil().getString(TOKEN_KEY, null);
    }

    public void setPelradexToken(String token) {
        // A null token deletes the stored key rather than storing null, so getPelradexToken then
        // returns null through its default.
        if (token == null) {
            getStorageUtil().remove(TOKEN_KEY);
        } else {
            getStorageUtil().putString(TOKEN_KEY, token);
        }
    }

    public boolean isUnitTesting() {
        return unitTesting;
    }

    public boolean isCoppaEnabled() {
        return coppaEnabled;
    }

    public void setCoppaEnabled(boolean coppaEnabled) {
        this.coppaEnabled = coppaEnabled;
    }

    public boolean isAppRunning() {
        return isAppRunning;
    }

    public PelradexEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(PelradexEnvironment environment) {
        // A null argument resets the value to PRODUCTION, so getEnvironment never returns null.
        this.environment = environment != null ? environment : PelradexEnvironment.PRODUCTION;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginInformation(String pluginName, String pluginVersion) {
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
    }

    public String getApplicationPackageName() {
        // A package name set by the host takes precedence; until one is set, the context's own
        // package name is returned.
        return applicationPackageName != null ? applicationPackageName : context.getPackageName();
    }

    public void setApplicationPackageName(String applicationPackageName) {
        this.applicationPackageName = applicationPackageName;
    }

    public long getFeatureVersionId(String featureName) {
        return FeaturesUtil.getFeatureVersionId(featureName);
    }

    public String getFirebaseInstanceId() {
        return UserIDGenerator.getFirebaseInstanceId(context);
    }

    public String getLog() {
        return LoggingUtil.getLog();
    }

    public void clearLog() {
        LoggingUtil.clearLog();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    public void startHeartbeatSession() {
        if (handler != null) {
            // Removing first keeps a repeated start from running two heartbeat chains; the first
            // beat comes one interval after the start, not at once.
            handler.removeCallbacks(heartbeat);
            handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL);
        }
    }

    public void stopHeartbeatSession() {
        if (handler != null) {
            handler.removeCallbacks(heartbeat);
        }
    }

    public void startPerformanceTracking() {
        PerformanceUtil.getInstance(context).startTracking();
    }

    public void stopPerformanceTracking() {
        PerformanceUtil.getInstance(context).stopTracking();
    }

    /**
     * Sends the event on the worker thread; its reply reaches the event's response handler and
     * then the listener.
     */
    public void trackEvent(final Event event, final EventActionListener listener) {
        // Null or nameless events are logged and dropped, and the listener is not called.
        if (event == null || event.getName() == null) {
            LoggingUtil.e("Event not tracked: it has no name!");

            return;
        }

        // An id of 0 counts as unset and is replaced by the event's timestamp, so an event tracked
        // without an id still gets one.
        if (event.getEventId() == 0) {
            event.setEventId(event.getTimestamp());
        }

        // Copied into a final local so that the runnable sends with the context held when the
        // event was tracked.
        final Context sendContext = context;
        // Made now, so the event carries the session it was tracked in (a stop ends it at once).
        final NetworkApi networkApi = new NetworkApi(sendContext, event, listener);
        Runnable send = new Runnable() {
            @Override
            public void run() {
                NetworkJob.send(sendContext, networkApi);
            }
        };

        // When there is no handler or the worker thread has ended, the send runs on a fresh
        // thread, so the event is still sent.
        if (handler != null && handlerThread.isAlive()) {
            handler.post(send);
        } else {
            new Thread(send).start();
        }
    }

    /**
     * Keeps an event the server could not take, to be sent again by the job scheduler.
     */
    public void trackEventQueued(Event event, EventActionListener listener) {
        // The event is marked queued before it is persisted, so the stored copy carries the flag;
        // the listener is not used on this path.
        event.setQueued(true);
        EventManager.getInstance(context).addToPersistence(event);
        NetworkJob.schedulePersistJob();
    }

    public void trackSpecialEvent(String eventName, JSONObject parameters, EventActionListener listener) {
        Event event = new Event(context);
        event.setName(eventName);

        if (parameters != null) {
            Iterator<String> keys = parameters.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = parameters.opt(key);

                // The order matters: Integer and Long are tested before the general Number case,
                // so {"level":1} is added as the integer 1, while 1.5 is added as a double.
                if (value instanceof JSONObject) {
                    event.addCustomData(key, (JSONObject) value);
                } else if (value instanceof org.json.JSONArray) {
                    event.addCustomData(key, (org.json.JSONArray) value);
                } else if (value instanceof Boolean) {
                    event.addCustomData(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    event.addCustomData(key, (Integer) value);
                } else if (value instanceof Long) {
                    event.addCustomData(key, (Long) value);
                } else if (value instanceof Number) {
                    event.addCustomData(key, ((Number) value).doubleValue());
                } else if (value != null) {
                    // Any other value, such as a String or org.json's JSONObject.NULL for an
                    // explicit JSON null, is added through String.valueOf, which gives the text
                    // "null" for the latter.
                    event.addCustomData(key, String.valueOf(value));
                }
            }
        }

        trackEvent(event, listener);
    }
}
