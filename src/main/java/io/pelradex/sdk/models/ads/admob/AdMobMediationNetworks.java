package io.pelradex.sdk.models.ads.admob;

/**
 * The mediation networks AdMob may fill from, as the server configures them.
 */
public class AdMobMediationNetworks {
}
