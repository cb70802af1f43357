package io.pelradex.sdk.models.userdata.inventory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The player's items by id and unique items by unique id. Offset and logic come from the server:
 * the version of this data it holds and how a change of it is merged.
 */
public class Inventory {

    /**
     * Both maps start empty rather than null. The getters return the live maps, so callers edit
     * them in place; the concurrent maps allow that from several threads.
     */
    private ConcurrentHashMap<Integer, PlayerItem> itemsMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap = new ConcurrentHashMap<>();
    private long offset;
    /**
     * This is the default merge logic until the server sends another.
     */
    private String logic = "CSAS";

    public ConcurrentHashMap<Integer, PlayerItem> getItemsMap() {
        return itemsMap;
    }

    public void setItemsMap(ConcurrentHashMap<Integer, PlayerItem> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public ConcurrentHashMap<String, UniquePlayerItem> getUniqueItemsMap() {
        return uniqueItemsMap;
    }

    public void setUniqueItemsMap(ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap) {
        this.uniqueItemsMap = uniqueItemsMap;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
