package io.pelradex.sdk.events;

/**
 * Tells the caller of trackEvent whether the server took the event.
 */
public interface EventActionListener {
    void onSuccess();

    /**
     * trackEvent also accepts null in place of a listener.
     */
    void onFailure();
}
