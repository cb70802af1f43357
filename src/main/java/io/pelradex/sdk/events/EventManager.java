/*
 * Keeps two event stores in StorageUtil as Gson JSON lists. The first is a rolling list of the
 * last 50 events, loaded at construction and written back only by saveRecentEvents. The second is
 * a queue split into numbered lists, with their count kept under a separate key. addToPersistence
 * appends to the highest-numbered list, and takePersistedEvents drains every list in order and
 * sets the count back to zero. Every method that touches either store is synchronized on the
 * instance, so appends and drains do not interleave.
 */
package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.utils.storage.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keeps the recently sent events and the events queued while the server could not be reached.
 * Queued events are stored in numbered lists, from 1, of at most PERSISTENCE_LIST_CAPACITY events.
 */
public class EventManager {

    private static final int RECENT_EVENTS_CAPACITY = 50;
    private static final int PERSISTENCE_LIST_CAPACITY = 50;
    private static final String RECENT_EVENTS_KEY = "recentEvents";
    private static final String PERSISTENCE_SIZE_KEY = "persistenceListSize";
    /**
     * Each list is stored under this prefix followed by its number; for example, list 3 is
     * persistenceEventsList3.
     */
    private static final String PERSISTENCE_LIST_KEY = "persistenceEventsList";
    private static final Type EVENT_LIST_TYPE = new TypeToken<ArrayList<Event>>() {}.getType();

    private static volatile EventManager mInstance;

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * In-memory copy; changes reach storage only when saveRecentEvents runs.
     */
    private final ArrayList<Event> recentEvents = new ArrayList<>();

    private EventManager(Context context) {
        this.context = context.getApplicationContext();

        // Read from storage when the instance is first built; with nothing saved, the list starts
        // empty.
        ArrayList<Event> saved = gson.fromJson(StorageUtil.getInstance(context).getString(RECENT_EVENTS_KEY, "[]"), EVENT_LIST_TYPE);

        if (saved != null) {
            recentEvents.addAll(saved);
        }
    }

    public static EventManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EventManager.class) {
                if (mInstance == null) {
                    mInstance = new EventManager(context);
                }
            }
        }

        return mInstance;
    }

    public synchronized void addToRecentEvents(Event event) {
        recentEvents.add(event);

        // Drops the oldest events from the front until 50 remain; for example, adding a 51st event
        // removes the first.
        while (recentEvents.size() > RECENT_EVENTS_CAPACITY) {
            recentEvents.remove(0);
        }
    }

    public synchronized void saveRecentEvents() {
        StorageUtil.getInstance(context).putString(RECENT_EVENTS_KEY, gson.toJson(recentEvents, EVENT_LIST_TYPE));
    }

    /**
     * Adds the event to the last list, or to a new one when the last is full.
     */
    public synchronized void addToPersistence(Event event) {
        int size = getPersistenceListSize();
        // With a count of 0, no stored list is read.
        ArrayList<Event> list = size > 0 ? getPersistenceEventsList(size) : new ArrayList<Event>();

        // A new list starts when there is none yet or the last one is full. For example, with a
        // count of 2 and 50 events in list 2, the event goes alone into list 3 and the count
        // becomes 3.
        if (size == 0 || list.size() >= PERSISTENCE_LIST_CAPACITY) {
            list = new ArrayList<>();
            size++;
        }

        list.add(event);
        // The whole list is rewritten on every add.
        savePersistenceEventsList(list, size);
    }

    public synchronized int getPersistenceListSize() {
        return StorageUtil.getInstance(context).getInt(PERSISTENCE_SIZE_KEY, 0);
    }

    public synchronized ArrayList<Event> getPersistenceEventsList(int index) {
        ArrayList<Event> list = gson.fromJson(StorageUtil.getInstance(context).getString(PERSISTENCE_LIST_KEY + index, "[]"), EVENT_LIST_TYPE);

        return list != null ? list : new ArrayList<Event>();
    }

    public synchronized void savePersistenceEventsList(ArrayList<Event> list, int index) {
        StorageUtil storageUtil = StorageUtil.getInstance(context);
        storageUtil.putString(PERSISTENCE_LIST_KEY + index, gson.toJson(list, EVENT_LIST_TYPE));

        // The count only grows here, so saving an earlier list does not shrink it.
        if (index > getPersistenceListSize()) {
            storageUtil.putInt(PERSISTENCE_SIZE_KEY, index);
        }
    }

    /**
     * Takes every queued event out of storage, oldest first.
     */
    public synchronized ArrayList<Event> takePersistedEvents() {
        ArrayList<Event> events = new ArrayList<>();
        StorageUtil storageUtil = StorageUtil.getInstance(context);
        int size = getPersistenceListSize();

        // Lists are read from 1 up to the count, so events come out in the order they were queued.
        for (int i = 1; i <= size; i++) {
            events.addAll(getPersistenceEventsList(i));
            // Each list is removed after its events are copied, and the count is set to zero once
            // the loop ends.
            storageUtil.remove(PERSISTENCE_LIST_KEY + i);
        }

        // With the count at zero, the next addToPersistence starts again at list 1.
        storageUtil.putInt(PERSISTENCE_SIZE_KEY, 0);

        return events;
    }

    /**
     * Only drops the reference; stored events stay.
     */
    public void resetEventManager() {
        mInstance = null;
    }
}
