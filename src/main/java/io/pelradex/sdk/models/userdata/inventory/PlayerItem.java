/*
 * Extends the game's Item with an amount held and a delta for the last change, and can be built
 * from an existing Item.
 */
package io.pelradex.sdk.models.userdata.inventory;

import io.pelradex.sdk.models.gamedata.items.Item;

/**
 * An item the player holds, with its amount and the last change to it.
 */
public class PlayerItem extends Item {

    protected int amount;
    protected int delta;

    public PlayerItem() {
    }

    /**
     * Takes the id, name, gacha and unique flags, image url and content from the given item, while
     * amount and delta stay 0.
     */
    public PlayerItem(Item item) {
        id = item.getId();
        name = item.getName();
        isGacha = item.isGacha();
        isUnique = item.isUnique();
        imageUrl = item.getImageUrl();
        content = item.getContent();
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }
}
