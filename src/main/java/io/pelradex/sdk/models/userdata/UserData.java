/*
 * Holds one player's user id, provider string, wallet and inventory as plain mutable fields with
 * getters and setters. Nothing is validated, and a getter hands back the same object the setter
 * stored.
 */
package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

/**
 * The player's identity with the game and what the player holds.
 */
public class UserData {

    private String userID;
    private String provider;
    /**
     * Both of these start as null, so a new UserData has no wallet and no inventory until the
     * setters are called.
     */
    private Wallet wallet;
    private Inventory inventory;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
