package io.pelradex.sdk.models.reward;

/**
 * A reward from the server: a currency, an item, or something external to the SDK.
 */
public class Reward {
    /**
     * id names a currency or item; externalId names something outside the SDK.
     */
    public int id;
    public String externalId;
    public String type;
    public int amount;
}
