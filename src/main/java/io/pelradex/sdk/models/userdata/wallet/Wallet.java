package io.pelradex.sdk.models.userdata.wallet;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The player's currencies by id. Offset and logic come from the server: the version of this data
 * it holds and how a change of it is merged.
 */
public class Wallet {

    /**
     * Starts empty. The getter returns the live map, which is concurrent so it can be read and
     * changed from several threads.
     */
    private ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap = new ConcurrentHashMap<>();
    private long offset;
    /**
     * This is the default merge logic until the server sends another.
     */
    private String logic = "CSAS";

    public ConcurrentHashMap<Integer, PlayerCurrency> getCurrenciesMap() {
        return currenciesMap;
    }

    public void setCurrenciesMap(ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap) {
        this.currenciesMap = currenciesMap;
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
