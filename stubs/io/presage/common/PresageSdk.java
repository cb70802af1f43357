/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package io.presage.common;

public class PresageSdk {
    private static String mediationName;

    /**
     * Fixed string, not the bundled SDK's version.
     */
    public static String getAdsSdkVersion() {
        return "4.0.0";
    }

    public static void setMediationName(String name) {
        mediationName = name;
    }
}
