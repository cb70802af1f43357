/*
 * Each constant carries a fixed numeric id, its own constant name and a message. The message is a
 * non-final field on the single enum instance, so setMessage changes it for every later use of
 * that constant until it is set again; it returns the constant so a caller can set and report in
 * one expression.
 */
package io.pelradex.sdk.utils.error;

/**
 * Errors reported to the game through the callbacks. The message can be replaced with the
 * server's own text before the error is reported.
 */
public enum ErrorCodes {
    /**
     * Ids are fixed per constant and are not ordinals: NotEnoughCurrency has ordinal 4 but id 7,
     * so code matching errors must use getId.
     */
    LoadFailed(1, "Data container is empty!"),
    ItemNotFound(2, "Item does not exist!"),
    CurrencyNotFound(3, "Currency does not exist!"),
    BundleNotFound(4, "Bundle does not exist!"),
    NotEnoughCurrency(7, "Not enough balance for currency!"),
    ItemAmountToLow(8, "Could not remove item as amount is too low!"),
    CurrencyOperation(9, "Error updating wallet!"),
    ItemOperation(10, "Error updating item to player inventory!"),
    BundleOperation(11, "Error adding bundle to player inventory!"),
    ServerTimeRequestError(15, "Error requesting the server time!"),
    GachaOperation(17, "Error opening gacha!"),
    TransactionOperation(18, "Error processing the user data transaction!"),
    UserDataResetError(19, "Error resetting the user data!"),
    GameDataResetError(20, "Error resetting the game data!"),
    ConfigResetError(21, "Error resetting the game config!"),
    ConfigServerError(22, "Error retrieving the game config from the server!"),
    UserDataServerError(24, "Error processing the user data on the server!"),
    RewardServerError(25, "Error processing the reward!"),
    DailyBonusServerError(26, "Error processing the daily bonus!"),
    DailyBonusLoadError(27, "Error loading the daily bonus page!"),
    SplashScreenLoadError(28, "Error loading the splash screen page!"),
    TieredEventUpdateProgressError(29, "Error updating the tiered event progress!"),
    TieredEventClaimTierError(30, "Error claiming the tier reward!"),
    TieredEventShowProgressError(31, "Error showing the tiered event progress!"),
    InvalidSpilTokenError(32, "Invalid or expired token!"),
    RequiresLoginError(33, "The action requires a logged in user!"),
    PelradexLoginServerError(34, "Error processing the login on the server!"),
    InvalidSocialTokenError(35, "The social token could not be validated!"),
    UserAlreadyLinkedError(36, "The user is already linked to another social account!"),
    SocialIdAlreadyLinkedError(37, "The social account is already linked to another user!"),
    MissionOperation(38, "Error processing the mission progress!"),
    IAPServerError(39, "Error validating the purchase!");

    private final int id;
    private final String name;
    /**
     * Not final, unlike id and name, so setMessage can replace the default text.
     */
    private String message;

    ErrorCodes(int id, String message) {
        this.id = id;
        // name() gives the constant's identifier, e.g. "LoadFailed".
        this.name = name();
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCodes setMessage(String message) {
        this.message = message;

        return this;
    }
}
