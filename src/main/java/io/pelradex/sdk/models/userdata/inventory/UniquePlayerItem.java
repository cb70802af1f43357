package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.items.Item;

/**
 * One instance of an item, told apart from the others by its unique id and carrying its own
 * properties.
 */
public class UniquePlayerItem extends PlayerItem {

    private String uniqueId;
    /**
     * Starts as an empty object, so properties can be added without a null check.
     */
    private JsonObject uniqueProperties = new JsonObject();

    public UniquePlayerItem() {
    }

    public UniquePlayerItem(Item item) {
        super(item);
        // Each instance is a single copy, so a new one counts 1. Its unique id stays null until
        // set.
        amount = 1;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public JsonObject getUniqueProperties() {
        return uniqueProperties;
    }

    public void setUniqueProperties(JsonObject uniqueProperties) {
        this.uniqueProperties = uniqueProperties;
    }
}
