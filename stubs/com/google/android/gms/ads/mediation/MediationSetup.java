/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): the mediation that the ad
 * network's console would set up for an ad unit, read from mediation.properties beside this class
 * as "ad unit id = custom event class, its server parameter".
 */
package com.google.android.gms.ads.mediation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class MediationSetup {
    private static final Properties SETUPS = new Properties();

    static {
        try (InputStream in = MediationSetup.class.getResourceAsStream("mediation.properties")) {
            SETUPS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The mediation set-up cannot be read", e);
        }
    }

    public final String parameter;
    private final String className;

    private MediationSetup(String className, String parameter) {
        this.className = className;
        this.parameter = parameter;
    }

    /** The custom event set up for the ad unit, or null when the network fills it itself. */
    public static MediationSetup forAdUnit(String adUnitId) {
        String setup = adUnitId == null ? null : SETUPS.getProperty(adUnitId);
        if (setup == null)
            return null;
        int comma = setup.indexOf(',');
        return new MediationSetup(setup.substring(0, comma).trim(), setup.substring(comma + 1).trim());
    }

    /** Mediation loads the custom event by its class name, as a fresh instance for each request. */
    public Object createCustomEvent() {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Custom event " + className + " cannot be created", e);
        }
    }
}
