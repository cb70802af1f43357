package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;

import java.util.ArrayList;

/**
 * What one change did to the player's data: the currencies and items it touched, with their new
 * balances and signed deltas, and the gacha it opened.
 */
public class UpdatedUserData {
    /**
     * Each list starts empty rather than null, so an untouched kind still reads as an empty list.
     */
    public ArrayList<PlayerCurrency> currencies = new ArrayList<>();
    public ArrayList<PlayerItem> items = new ArrayList<>();
    public ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
    /**
     * gachaId and gachaPosition stay 0 unless the data sets them.
     */
    public int gachaId;
    public int gachaPosition;
    public String transactionId;
}
