/*
 * Holds container and mission progress records in two lists, loaded from storage on first use as
 * Gson JSON and written back after each change. Updates and claims replace records by id, save,
 * then send an updateMissionData event carrying only the records passed in. Claims also grant each
 * configuration's rewards through the SDK's wallet and inventory calls. Server data replaces both
 * lists wholesale. The methods that touch the lists are synchronized on the instance.
 */
package io.pelradex.sdk.userdata.missiondata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The player's progress on mission containers and missions, kept on the device and sent to the
 * server with every change. Claiming grants the rewards of the mission configuration.
 */
public class MissionDataManager {

    /**
     * A progress status; NULL stands for any status when reading progress.
     */
    public enum Status {
        /**
         * Statuses are compared by name with the records' status strings, so a record whose status
         * is null or unknown only shows up under NULL.
         */
        NULL,
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED,
        CLAIMED
    }

    private static final String MISSION_DATA_KEY = "missionData";

    private final Context context;
    private final Gson gson = new Gson();
    /**
     * Null until data() first loads it; reset methods replace it with empty lists.
     */
    private MissionData missionData;

    /**
     * Shape of both the stored JSON and the server's missionData: Gson uses the field names as
     * JSON keys, so renaming a field breaks reading stored and server data.
     */
    private static class MissionData {
        ArrayList<ContainerProgress> containers = new ArrayList<>();
        ArrayList<MissionProgress> missions = new ArrayList<>();
    }

    public MissionDataManager(Context context) {
        this.context = context;
    }

    /**
     * Absent or unreadable stored text gives empty lists, so callers never get null.
     */
    private synchronized MissionData data() {
        if (missionData == null) {
            String stored = PelradexSDK.getInstance(context).getStorageUtil().getString(MISSION_DATA_KEY, null);

            try {
                missionData = stored != null ? gson.fromJson(stored, MissionData.class) : null;
            } catch (JsonSyntaxException e) {
                LoggingUtil.e("The stored mission progress could not be read");
            }

            if (missionData == null) {
                missionData = new MissionData();
            }
        }

        return missionData;
    }

    private synchronized void save() {
        PelradexSDK.getInstance(context).getStorageUtil().putString(MISSION_DATA_KEY, gson.toJson(data()));
    }

    /**
     * The list is new, but its records are the held objects, so changing one changes the progress
     * in memory; it is not stored until the next save.
     */
    public synchronized ArrayList<ContainerProgress> getUserAllContainerProgress(Status status) {
        ArrayList<ContainerProgress> result = new ArrayList<>();

        for (ContainerProgress container : data().containers) {
            if (status == Status.NULL || status.name().equals(container.status)) {
                result.add(container);
            }
        }

        return result;
    }

    public synchronized ArrayList<MissionProgress> getUserAllMissionProgress(Status status) {
        ArrayList<MissionProgress> result = new ArrayList<>();

        for (MissionProgress mission : data().missions) {
            if (status == Status.NULL || status.name().equals(mission.status)) {
                result.add(mission);
            }
        }

        return result;
    }

    public void updateContainerProgress(ArrayList<ContainerProgress> containersProgressList, String transactionId, String transactionType, String tag, String description) {
        updateContainerAndMissionProgress(containersProgressList, null, transactionId, transactionType, tag, description);
    }

    public void updateMissionProgress(ArrayList<MissionProgress> missionsProgressList, String transactionId, String transactionType, String tag, String description) {
        updateContainerAndMissionProgress(null, missionsProgressList, transactionId, transactionType, tag, description);
    }

    /**
     * Only the lists passed in are sent, not all stored progress. cause and comment go out as the
     * event's reason and description.
     */
    public synchronized void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containersProgressList, ArrayList<MissionProgress> missionsProgressList,
                                                               String transactionId, String cause, String tag, String comment) {
        if (containersProgressList != null) {
            for (ContainerProgress container : containersProgressList) {
                putContainer(container);
            }
        }

        if (missionsProgressList != null) {
            for (MissionProgress mission : missionsProgressList) {
                putMission(mission);
            }
        }

        save();
        send(containersProgressList, missionsProgressList, transactionId, cause, tag, comment);
    }

    /**
     * Records are matched by containerId, and the matching record is replaced by the passed
     * object; a stored record must have a non-null containerId, since equals is called on it.
     */
    private void putContainer(ContainerProgress container) {
        ArrayList<ContainerProgress> containers = data().containers;

        for (int i = 0; i < containers.size(); i++) {
            if (containers.get(i).containerId.equals(container.containerId)) {
                containers.set(i, container);

                return;
            }
        }

        containers.add(container);
    }

    private void putMission(MissionProgress mission) {
        ArrayList<MissionProgress> missions = data().missions;

        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).missionId.equals(mission.missionId)) {
                missions.set(i, mission);

                return;
            }
        }

        missions.add(mission);
    }

    /**
     * Marks the containers claimed and grants their configured rewards; a claimed one is not paid
     * again.
     */
    public synchronized void claimContainersReward(ArrayList<ContainerProgress> containersList, String transactionId, String transactionType, String tag, String description) {
        // A container without a configuration reports MissionOperation and ends the call at once.
        // Save and send are skipped, and containers earlier in the list keep their in-memory
        // changes and granted rewards.
        for (ContainerProgress container : containersList) {
            Container configuration = MissionConfigurationManager.getInstance(context).getContainerConfiguration(container.containerId);

            if (configuration == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);

                return;
            }

            boolean claimed = false;

            // The check reads the stored progress, which this loop updates. For a list [A, A], the
            // first A is claimed and paid, and the second finds A claimed and is skipped.
            for (ContainerProgress stored : getUserAllContainerProgress(Status.CLAIMED)) {
                claimed |= stored.containerId.equals(container.containerId);
            }

            if (claimed) {
                continue;
            }

            // The caller's own object is marked and stored.
            container.status = Status.CLAIMED.name();
            putContainer(container);
            grant(configuration.rewards, transactionId, transactionType, tag, description);
        }

        save();
        // The whole list is sent, skipped containers included.
        send(containersList, null, transactionId, transactionType, tag, description);
    }

    /**
     * Marks the missions claimed and grants their configured rewards; a claimed one is not paid
     * again.
     */
    public synchronized void claimMissionsReward(ArrayList<MissionProgress> missionsList, String transactionId, String transactionType, String tag, String description) {
        for (MissionProgress mission : missionsList) {
            Mission configuration = MissionConfigurationManager.getInstance(context).getMissionConfiguration(mission.missionId);

            if (configuration == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);

                return;
            }

            boolean claimed = false;

            for (MissionProgress stored : getUserAllMissionProgress(Status.CLAIMED)) {
                claimed |= stored.missionId.equals(mission.missionId);
            }

            if (claimed) {
                continue;
            }

            mission.status = Status.CLAIMED.name();
            putMission(mission);
            grant(configuration.rewards, transactionId, transactionType, tag, description);
        }

        save();
        send(null, missionsList, transactionId, transactionType, tag, description);
    }

    /**
     * Reward types are matched without regard to case; a reward of any other type grants nothing.
     */
    private void grant(ArrayList<Reward> rewards, String transactionId, String transactionType, String tag, String description) {
        PelradexSDK sdk = PelradexSDK.getInstance(context);

        for (Reward reward : rewards) {
            if ("CURRENCY".equalsIgnoreCase(reward.type)) {
                sdk.addCurrencyToWallet(reward.id, reward.amount, transactionId, transactionType, tag, description, false);
            } else if ("ITEM".equalsIgnoreCase(reward.type)) {
                sdk.addItemToInventory(reward.id, reward.amount, transactionId, transactionType, tag, description, false);
            }
        }
    }

    private void send(ArrayList<ContainerProgress> containers, ArrayList<MissionProgress> missions, String transactionId, String transactionType, String tag,
                      String description) {
        Event event = new Event(context);
        event.setName("updateMissionData");
        // A missing list is sent as an empty array, so the event always carries both arrays.
        event.addCustomData("containers", gson.toJsonTree(containers != null ? containers : new ArrayList<ContainerProgress>()).getAsJsonArray());
        event.addCustomData("missions", gson.toJsonTree(missions != null ? missions : new ArrayList<MissionProgress>()).getAsJsonArray());
        event.addCustomData("transactionId", transactionId);
        event.addCustomData("reason", transactionType);
        event.addCustomData("tag", tag);
        event.addCustomData("description", description);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The server's copy of the progress replaces the one held here.
     */
    public synchronized void processMissionData(JSONObject serverData) {
        try {
            // Gson builds MissionData through its no-argument constructor, so a key absent from
            // the server leaves that list empty. Unreadable data keeps the old progress.
            missionData = gson.fromJson(serverData.toString(), MissionData.class);
            save();
        } catch (JsonSyntaxException e) {
            LoggingUtil.e("The mission progress from the server could not be read");
        }
    }

    /**
     * Unlike resetLocalProgress, this also tells the server, with a reset flag and empty arrays.
     */
    public synchronized void resetMissionDataProgress() {
        resetLocalProgress();

        Event event = new Event(context);
        event.setName("updateMissionData");
        event.addCustomData("reset", true);
        event.addCustomData("containers", new com.google.gson.JsonArray());
        event.addCustomData("missions", new com.google.gson.JsonArray());
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Memory and storage only; UserDataManager.resetUserData uses this when the whole user is
     * reset.
     */
    public synchronized void resetLocalProgress() {
        missionData = new MissionData();
        PelradexSDK.getInstance(context).getStorageUtil().remove(MISSION_DATA_KEY);
    }
}
