package io.pelradex.sdk.models.mission;

import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * A group of missions of the mission configuration.
 */
public class Container {
    public String containerId;
    public String name;
    /**
     * Starts empty, so a container without rewards gives an empty list rather than null.
     */
    public ArrayList<Reward> rewards = new ArrayList<>();
}
