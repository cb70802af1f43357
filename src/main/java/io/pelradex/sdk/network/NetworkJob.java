package io.pelradex.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Sends events and hands the server's replies to their response events.
 */
public class NetworkJob {

    static final String PERSIST_JOB_TAG = "pelradexEvents";

    /**
     * Sends one event on the calling thread. The reply is processed on the main thread, where its
     * handlers may show screens, and then the listener hears of it.
     *
     * @return whether the server answered with a verified reply
     */
    public static boolean send(final Context context, NetworkApi networkApi) {
        String body = NetworkCall.makeNetworkCall(context, networkApi);
        final EventActionListener listener = networkApi.getActionListener();

        // A missing or empty body counts as failure. The listener hears onFailure at once on the
        // calling thread, and the event is not recorded as recent.
        if (body == null || body.isEmpty()) {
            if (listener != null) {
                listener.onFailure();
            }

            return false;
        }

        // Only events the server answered are added to the recent events.
        networkApi.addToRecentEvents();

        // The response event may be null. The listener still hears of success.
        final ResponseEvent responseEvent = ResponseEvent.Build(body);

        // Posted to the main thread so that response handlers can touch the UI. send returns true
        // before this runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (responseEvent != null) {
                    responseEvent.processData(context);
                }

                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });

        return true;
    }

    /**
     * Asks the job scheduler to send the queued events once the device is online.
     */
    public static void schedulePersistJob() {
        try {
            // setUpdateCurrent replaces a pending job with the same tag, so repeated calls keep a
            // single job. It runs 10 to 60 seconds from now, once a network is connected.
            new JobRequest.Builder(PERSIST_JOB_TAG)
                    .setExecutionWindow(10000, 60000)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } catch (Exception e) {
            // A scheduling failure is only logged and does not reach the caller.
            LoggingUtil.w("Queued events could not be scheduled: " + e.getMessage());
        }
    }

    /**
     * Sends the queued events. Those the server still does not take are queued again and the job
     * runs later.
     */
    public static class PersistJob extends Job {

        @Override
        protected Result onRunJob(Params params) {
            return sendPersistedEvents(getContext()) ? Result.SUCCESS : Result.RESCHEDULE;
        }
    }

    /**
     * @return whether every queued event was sent
     */
    public static boolean sendPersistedEvents(Context context) {
        EventManager eventManager = EventManager.getInstance(context);
        // Each event that fails is added back to persistence, and the result becomes false.
        ArrayList<Event> events = eventManager.takePersistedEvents();
        boolean allSent = true;

        for (Event event : events) {
            // Marks the event as coming from the queue. The payload reports this as queued.
            event.setQueued(true);

            // Events are sent one at a time on this thread, with no listener. One failure does not
            // stop the rest.
            if (!send(context, new NetworkApi(context, event, null))) {
                eventManager.addToPersistence(event);
                allSent = false;
            }
        }

        return allSent;
    }
}
