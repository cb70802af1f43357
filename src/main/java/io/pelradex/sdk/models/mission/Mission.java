package io.pelradex.sdk.models.mission;

import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * A mission of the mission configuration. It is open once every mission in its prerequisites is
 * completed.
 */
public class Mission {
    public String missionId;
    /**
     * Matches Container.containerId of the container the mission belongs to.
     */
    public String containerId;
    public String name;
    /**
     * Mission ids, matched against missionId; an empty list means the mission needs none.
     */
    public ArrayList<String> prerequisites = new ArrayList<>();
    public ArrayList<Reward> rewards = new ArrayList<>();
}
