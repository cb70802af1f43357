/*
 * Hosts the privacy policy screens and acts as the listener for the main, settings and info
 * fragments, swapping them inside one container. The openId extra picks the flow: 0 starts on the
 * main consent screen, while 1 and 2 start directly on settings. Checkbox choices live in two
 * flags. savePrivValue encodes them as content 1 plus ads 2 and hands the result to the SDK.
 * onCreate decodes the stored value back into the flags. On accept or save, events are tracked and
 * the activity either finishes or shows the info screen. Back presses are ignored, so the user
 * leaves only through these callbacks.
 */
package io.pelradex.sdk.utils.privacy;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Activity that contains 3 different Fragments for the Privacy Policy UI.
 */
public class PrivacyPolicyActivity extends FragmentActivity implements PrivacyPolicyInfoFragment.OnPrivacyPolicyInfoListener, PrivacyPolicyMainFragment.OnPrivacyPolicyMainListener, PrivacyPolicySettingsFragment.OnPrivacyPolicySettingsListener {

    /**
     * Set to this in onCreate and cleared in onDestroy. Callbacks that finish through it skip
     * finishing when it is null.
     */
    public PrivacyPolicyActivity activity;
    /**
     * Becomes true once the settings screen is shown. Until then, savePrivValue treats consent as
     * full.
     */
    private boolean openedSettings = false;
    /**
     * Entry flow read from the openId extra. It stays 0 when the intent carries no extras.
     */
    private int openId = 0;

    private boolean withPersonalisedAds;
    private boolean withPersonalisedContent;

    /**
     * Save GDPR setting from checkboxes. Return integer value of setting.
     */
    private int savePrivValue() {
        // If the settings screen was never shown, accepting means full personalisation and
        // overrides the flags loaded in onCreate. For example, a stored value of 1 accepted from
        // the main screen without opening settings becomes 3.
        if (!openedSettings) {
            withPersonalisedContent = true;
            withPersonalisedAds = true;
        }

        int toSavePrivValue;

        // Content alone gives 1, ads alone gives 2, both give 3 and neither gives 0.
        if (withPersonalisedContent && !withPersonalisedAds) {
            toSavePrivValue = 1;
        } else if (!withPersonalisedContent && withPersonalisedAds) {
            toSavePrivValue = 2;
        } else if (withPersonalisedContent && withPersonalisedAds) {
            toSavePrivValue = 3;
        } else {
            toSavePrivValue = 0;
        }

        PelradexSDK.getInstance(activity).savePrivValue(toSavePrivValue);

        return toSavePrivValue;
    }

    @Override
    public void OnInfoAccepted() {
        // In the ads flow, leaving the info screen reports the reward video as not available to
        // the ad callbacks before the activity finishes.
        if (openId == 2) {
            PelradexSDK.getInstance(this).getAdCallbacks().AdNotAvailable("rewardVideo");
        }

        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void OnPersonalisedAdsSetting(boolean withPersonalisedAds) {
        this.withPersonalisedAds = withPersonalisedAds;
    }

    @Override
    public void OnPersonalisedContentSetting(boolean withPersonalisedContent) {
        this.withPersonalisedContent = withPersonalisedContent;
    }

    @Override
    public void OnPrivacyPolicyAccepted() {
        PelradexSDK.getInstance(activity).getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        PelradexSDK.getInstance(activity).getStorageUtil().putBoolean("privacyPolicyPopupAsked2", true);

        savePrivValue();

        // Initialize the SDK when the privacy policy is processed automatically.
        if (PelradexSDK.getInstance(activity).initializationOptions != null && PelradexSDK.getInstance(activity).initializationOptions.isWithAutoProcessPrivacyPolicy()) {
            PelradexSDK.getInstance(activity).init(true, PelradexSDK.getInstance(this).isCoppaEnabled());
        }

        PelradexSDK.getInstance(activity).getPrivacyPolicyCallbacks().privacyPolicyStatus(true);

        // The event reads the flags after savePrivValue has run. An accept from the main screen
        // without opening settings therefore reports both as true.
        Event privacyChangedEvent = new Event(this);
        privacyChangedEvent.setName("privacyChanged");
        privacyChangedEvent.addCustomData("acceptGDPR", true);
        privacyChangedEvent.addCustomData("personalizedAds", withPersonalisedAds);
        privacyChangedEvent.addCustomData("personalizedContents", withPersonalisedContent);
        privacyChangedEvent.addCustomData("location", "StartScreen");
        PelradexSDK.getInstance(this).trackEvent(privacyChangedEvent, null);

        // Since the user accepted the privacy, we don't need this flag anymore.
        PelradexSDK.getInstance(this).getStorageUtil().putBoolean("privacyPolicyWasShowing", false);

        finish();
    }

    @Override
    public void OnSettingsSaved() {
        FragmentTransaction fragmentTransaction;
        // Flow 0 returns from settings to a new main fragment built with openedSettings already
        // true, so it shows the plain accept label instead of accept all.
        if (openId == 0) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.privacyPolicyContainer, new PrivacyPolicyMainFragment(openedSettings)).commitAllowingStateLoss();
        } else if (openId == 1) {
            try {
                // Removes every persisted advertisementInit event from each stored list,
                // addressing the lists from 1 up to the persistence list size. After a removal the
                // index steps back, so the element that shifts into that slot is checked too. For
                // [a, ad, ad], removing at 1 re-checks index 1 and catches the second ad. Any
                // exception stops the cleanup and is only logged.
                for (int j = 0; j < EventManager.getInstance(this).getPersistenceListSize(); j++) {
                    ArrayList<Event> persistedEvents = EventManager.getInstance(this).getPersistenceEventsList(j + 1);
                    for (int i = 0; i < persistedEvents.size(); i++) {
                        Event persistedEvent = persistedEvents.get(i);

                        if (persistedEvent.getName().equals("advertisementInit")) {
                            persistedEvents.remove(i);
                            i--;
                        }
                    }

                    EventManager.getInstance(this).savePersistenceEventsList(persistedEvents, j + 1);
                }
            } catch (Exception e) {
                LoggingUtil.d("Error occurred while removing offline advertisement event.");
            }

            // The stored value is read before savePrivValue overwrites it, which is what lets the
            // comparison below see a change. For example, stored 3 with ads unchecked saves 1, so
            // an event is tracked and the info screen is shown. If the value is unchanged, the
            // activity simply finishes.
            int curPrivValue = PelradexSDK.getInstance(activity).getStorageUtil().getInt("gdprStatus", -1);
            int toSavePrivValue = savePrivValue();

            // Apply settings when user settings saved.
            if (withPersonalisedAds) {
                PelradexSDK.getInstance(this).requestAdvertisementInit();
            }

            if (curPrivValue == toSavePrivValue) {
                if (activity != null) {
                    activity.finish();
                }
            } else {
                Event privacyChangedEvent = new Event(this);
                privacyChangedEvent.setName("privacyChanged");
                privacyChangedEvent.addCustomData("personalizedAds", withPersonalisedAds);
                privacyChangedEvent.addCustomData("personalizedContents", withPersonalisedContent);
                privacyChangedEvent.addCustomData("location", "GeneralSettingsScreen");
                PelradexSDK.getInstance(this).trackEvent(privacyChangedEvent, null);

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.privacyPolicyContainer, new PrivacyPolicyInfoFragment()).commitAllowingStateLoss();
            }
        } else if (openId == 2) {
            // Same steps as flow 1 without the persisted event cleanup, with the event tagged by a
            // different location.
            int curPrivValue = PelradexSDK.getInstance(activity).getStorageUtil().getInt("gdprStatus", -1);
            int toSavePrivValue = savePrivValue();

            // Apply settings when user settings saved.
            if (withPersonalisedAds) {
                PelradexSDK.getInstance(this).requestAdvertisementInit();
            }

            if (curPrivValue == toSavePrivValue) {
                if (activity != null) {
                    activity.finish();
                }
            } else {
                Event privacyChangedEvent = new Event(this);
                privacyChangedEvent.setName("privacyChanged");
                privacyChangedEvent.addCustomData("personalizedAds", withPersonalisedAds);
                privacyChangedEvent.addCustomData("personalizedContents", withPersonalisedContent);
                privacyChangedEvent.addCustomData("location", "AdsSettingsScreen");
                PelradexSDK.getInstance(this).trackEvent(privacyChangedEvent, null);

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.privacyPolicyContainer, new PrivacyPolicyInfoFragment()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void OnShowSettingsScreen() {
        // Set before the fragment is built, so a later accept or save keeps the chosen flags
        // instead of forcing full consent.
        openedSettings = true;
        // The settings fragment starts from the current flags.
        getSupportFragmentManager().beginTransaction().replace(R.id.privacyPolicyContainer, PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent)).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Disable back button when the privacy policy activity is started.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        try {
            // Failures from the transition call are swallowed so they cannot stop the screen from
            // opening.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception e) {
        }

        activity = this;

        // Decodes the stored value into the two flags. -1 (nothing stored) and 0 both mean no
        // personalisation. Any value outside -1 to 3 leaves both flags at their default of false.
        int loadPrivValue = PelradexSDK.getInstance(this).getStorageUtil().getInt("gdprStatus", -1);
        if (loadPrivValue == -1 || loadPrivValue == 0) {
            withPersonalisedContent = false;
            withPersonalisedAds = false;
        } else if (loadPrivValue == 1) {
            withPersonalisedAds = false;
            withPersonalisedContent = true;
        } else if (loadPrivValue == 2) {
            withPersonalisedAds = true;
            withPersonalisedContent = false;
        } else if (loadPrivValue == 3) {
            withPersonalisedAds = true;
            withPersonalisedContent = true;
        }

        // Without extras, no fragment is added and openId stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openId = bundle.getInt("openId", 0);

            FragmentTransaction fragmentTransaction;
            if (openId == 0) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // openedSettings is still false here, so the main fragment shows the accept all
                // label.
                fragmentTransaction.replace(R.id.privacyPolicyContainer, new PrivacyPolicyMainFragment(openedSettings)).commitAllowingStateLoss();

                // Set flag that privacy policy is being shown.
                PelradexSDK.getInstance(this).getStorageUtil().putBoolean("privacyPolicyWasShowing", true);
            } else if (openId == 1 || openId == 2) {
                // openId 1 and 2 (the ads flow) open directly on settings, so the current choices
                // count as explicit.
                openedSettings = true;
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.privacyPolicyContainer, PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent)).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This flag is cleared on every destroy, whichever flow finished the activity.
        PelradexSDK.getInstance(this).isShowingPrivacyPolicy = false;

        boolean hasUnityActivity = false;
        // The Unity class may be absent at runtime. Catching NoClassDefFoundError turns that case
        // into "no Unity activity" instead of a crash.
        try {
            if (UnityPlayer.currentActivity != null) {
                // User was in a Unity activity.
                hasUnityActivity = true;
            }
        } catch (Exception | NoClassDefFoundError e) {
        }

        if (openId == 0 && hasUnityActivity) {
            // Check if privacy policy should be shown again on Unity side after ended.
            PelradexSDK.getInstance(activity).checkPrivacyPolicy(false);
        }

        // Cleared last, because the recheck above still passes this field to getInstance.
        activity = null;
    }
}
