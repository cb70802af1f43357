package io.pelradex.sdk.models.gamedata.perk;

/**
 * Something granted on top of a bundle's content: a currency or an item, and how much of it.
 */
public class PerkItem {
    public int id;
    /**
     * The type tells whether id names a currency or an item.
     */
    public String type;
    public int amount;
}
