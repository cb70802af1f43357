package io.pelradex.sdk.models.userdata.mission;

/**
 * The player's progress on a mission container.
 */
public class ContainerProgress {
    /**
     * Public fields are filled directly. Strings are null and progress is 0 until set.
     */
    public String containerId;
    public String status;
    public int progress;
}
