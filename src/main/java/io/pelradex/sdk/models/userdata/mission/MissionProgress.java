package io.pelradex.sdk.models.userdata.mission;

/**
 * The player's progress on a mission.
 */
public class MissionProgress {
    /**
     * Public fields are filled directly. Strings are null and progress is 0 until set.
     */
    public String missionId;
    public String status;
    public int progress;
}
