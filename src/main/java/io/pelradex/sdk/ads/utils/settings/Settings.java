/*
 * Mutable holder for the ads options: COPPA, debug mode, test mode and user-consent flags plus a
 * GDPR consent string, each with a plain getter and setter that store the value with no checks or
 * side effects. Every flag starts as false and the consent string as null until its setter is
 * called.
 */
package io.pelradex.sdk.ads.utils.settings;

public class Settings {
    private boolean isCOPPACompliant;
    private boolean isDebugModeEnabled;
    private boolean isTestModeEnabled;
    private boolean withUserConsent;

    private String gdprConsentString;

    public String getGdprConsentString() {
        return gdprConsentString;
    }

    public boolean isCOPPACompliant() {
        return isCOPPACompliant;
    }

    public boolean isDebugModeEnabled() {
        return isDebugModeEnabled;
    }

    public boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }

    public boolean isWithUserConsent() {
        return withUserConsent;
    }

    public void setCOPPACompliant(boolean COPPACompliant) {
        isCOPPACompliant = COPPACompliant;
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        isDebugModeEnabled = debugModeEnabled;
    }

    public void setGdprConsentString(String gdprConsentString) {
        this.gdprConsentString = gdprConsentString;
    }

    public void setTestModeEnabled(boolean testModeEnabled) {
        isTestModeEnabled = testModeEnabled;
    }

    public void setWithUserConsent(boolean withUserConsent) {
        this.withUserConsent = withUserConsent;
    }
}
