package io.pelradex.sdk.models.gamedata.items;

import java.util.ArrayList;

/**
 * An item of the game data. A gacha is an item whose content is drawn from when it is opened.
 */
public class Item {

    protected int id;
    protected String name;
    protected boolean isGacha;
    protected boolean isUnique;
    protected String imageUrl;
    /**
     * Starts empty, but parsed data may leave it null.
     */
    protected ArrayList<Content> content = new ArrayList<>();

    /**
     * One thing a gacha can give, with its weight among the others.
     */
    public static class Content {
        public int id;
        public String type;
        public int amount;
        public int weight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isGacha() {
        return isGacha;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<Content> getContent() {
        // Never returns null: a null list gives a new empty one, which is not stored back.
        return content != null ? content : new ArrayList<Content>();
    }
}
