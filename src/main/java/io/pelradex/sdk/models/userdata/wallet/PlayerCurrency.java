package io.pelradex.sdk.models.userdata.wallet;

/**
 * A currency the player holds, with its balance and the last change to it.
 */
public class PlayerCurrency {

    /**
     * The id is the key this currency has in the wallet's map.
     */
    private int id;
    private int currentBalance;
    /**
     * This is the last change to the balance. Like the balance, it is 0 until set.
     */
    private int delta;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }
}
