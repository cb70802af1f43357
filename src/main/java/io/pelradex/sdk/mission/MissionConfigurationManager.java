/*
 * Holds one process-wide mission configuration: requestMissionConfig sends an event asking the
 * server for it, processMissionConfig stores the reply's JSON and tells the game, and the lookup
 * methods read it. The stored text is parsed with Gson on the first lookup after a store or reset
 * and then kept in memory, so each reply replaces the whole configuration. Stored text that is
 * absent or unreadable yields an empty configuration rather than an error.
 */
package io.pelradex.sdk.mission;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The game's mission configuration: mission containers and the missions in them, with the
 * missions each one requires.
 */
public class MissionConfigurationManager {

    private static final String MISSION_CONFIG_KEY = "missionConfig";

    /**
     * Volatile, together with the double check in getInstance, so the singleton is made once even
     * when threads race.
     */
    private static volatile MissionConfigurationManager mInstance;

    private final Context context;
    private final Gson gson = new Gson();
    private MissionConfiguration configuration;

    /**
     * Gson fills this by field name from the stored JSON; a list missing from the JSON keeps its
     * empty default.
     */
    private static class MissionConfiguration {
        ArrayList<Container> containers = new ArrayList<>();
        ArrayList<Mission> missions = new ArrayList<>();
    }

    private MissionConfigurationManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the first caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static MissionConfigurationManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MissionConfigurationManager.class) {
                if (mInstance == null) {
                    mInstance = new MissionConfigurationManager(context);
                }
            }
        }

        return mInstance;
    }

    public void requestMissionConfig() {
        Event event = new Event(context);
        event.setName("requestMissionConfig");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public synchronized void processMissionConfig(JSONObject data) {
        PelradexSDK.getInstance(context).getStorageUtil().putString(MISSION_CONFIG_KEY, data.toString());
        // Clearing the cache makes the next lookup parse the text just stored, so lookups see the
        // new configuration.
        configuration = null;
        PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationAvailable();
    }

    /**
     * Shares the instance lock with processMissionConfig and resetMissionConfiguration, so parsing
     * and clearing the cache do not interleave.
     */
    private synchronized MissionConfiguration configuration() {
        if (configuration == null) {
            String stored = PelradexSDK.getInstance(context).getStorageUtil().getString(MISSION_CONFIG_KEY, null);

            try {
                // A stored JSON literal null also makes Gson return null, which then falls to the
                // empty configuration below.
                configuration = stored != null ? gson.fromJson(stored, MissionConfiguration.class) : null;
            } catch (JsonSyntaxException e) {
                LoggingUtil.e("The stored mission configuration could not be read");
            }

            if (configuration == null) {
                configuration = new MissionConfiguration();
            }
        }

        return configuration;
    }

    public ArrayList<Container> getContainersConfiguration() {
        // A copy of the list, so callers can change it without touching the cache; the Container
        // objects themselves are shared.
        return new ArrayList<>(configuration().containers);
    }

    public Container getContainerConfiguration(String containerId) {
        for (Container container : configuration().containers) {
            // Returns the first match, so with duplicate ids the later entries are never found;
            // returns null when none match.
            if (container.containerId.equals(containerId)) {
                return container;
            }
        }

        return null;
    }

    public Mission getMissionConfiguration(String missionId) {
        for (Mission mission : configuration().missions) {
            if (mission.missionId.equals(missionId)) {
                return mission;
            }
        }

        return null;
    }

    /**
     * The missions of a container, or every mission for a null container.
     */
    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        ArrayList<Mission> missions = new ArrayList<>();

        for (Mission mission : configuration().missions) {
            // Calling equals on the argument skips missions that have no containerId.
            if (containerId == null || containerId.equals(mission.containerId)) {
                missions.add(mission);
            }
        }

        return missions;
    }

    /**
     * The missions that require every one of the given missions.
     */
    public ArrayList<Mission> getMissionsConfigurationWithPrerequisites(ArrayList<String> requiredMissionIds) {
        ArrayList<Mission> missions = new ArrayList<>();

        for (Mission mission : configuration().missions) {
            // An empty list of required ids returns nothing rather than every mission. Example:
            // with required [A, B], a mission needing A, B and C is returned, while one needing
            // only A is not.
            if (!requiredMissionIds.isEmpty() && mission.prerequisites.containsAll(requiredMissionIds)) {
                missions.add(mission);
            }
        }

        return missions;
    }

    /**
     * The missions, not completed yet, whose prerequisites are all among the completed missions and
     * that need at least one of them.
     */
    public ArrayList<Mission> getMissionsConfigurationWithUnlocks(ArrayList<String> completedMissionIds) {
        ArrayList<Mission> missions = new ArrayList<>();

        for (Mission mission : configuration().missions) {
            // Example: with completed [A], a mission needing only A and not done yet is returned;
            // one needing A and B, one with no prerequisites, or A itself is not.
            if (!mission.prerequisites.isEmpty() && completedMissionIds.containsAll(mission.prerequisites)
                    && !completedMissionIds.contains(mission.missionId)) {
                missions.add(mission);
            }
        }

        return missions;
    }

    /**
     * Drops both the cached and the stored copy, so lookups see an empty configuration until a new
     * reply is processed.
     */
    public synchronized void resetMissionConfiguration() {
        configuration = null;
        PelradexSDK.getInstance(context).getStorageUtil().remove(MISSION_CONFIG_KEY);
    }
}
