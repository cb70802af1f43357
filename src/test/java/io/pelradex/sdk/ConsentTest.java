/*
 * Tests the age gate and privacy policy screens that init can launch before the SDK starts, and
 * the settings screens a game can open later. Each test calls init or a show method and takes the
 * started intent with nextStarted. It then builds that screen with Robolectric and presses its
 * views with click. The checks cover the listener strings gathered in callbacks, the stored flags,
 * the privacy value and sdkInitialised. This class does not extend SdkTestSupport; it only uses
 * that class's static helpers. resetSdk in teardown clears state between tests.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.utils.agegate.AgeGateActivity;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.agegate.OnAgeGateListener;
import io.pelradex.sdk.utils.privacy.OnPrivacyPolicyListener;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyActivity;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The consent screens a game can put before the SDK starts: the age gate and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Status strings from the listeners set up in options(), for example "AgeGateStatus true 13-15
     * false". The ads settings test also records its ad callbacks here.
     */
    private final List<String> callbacks = new ArrayList<>();
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() {
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
    }

    /**
     * Returns a builder already fitted with listeners that append one string per call. Each test
     * adds its own gate and policy options before calling build(). The arguments are joined with
     * spaces so a whole call can be compared as one string.
     */
    private InitializationOptions.Builder options() {
        return new InitializationOptions.Builder()
                .setAgeGateCallbacks(new AgeGateCallbacks(new OnAgeGateListener() {
                    @Override
                    public void AgeGateStatus(boolean success, String age, boolean presentPrivacyPolicy) {
                        callbacks.add("AgeGateStatus " + success + " " + age + " " + presentPrivacyPolicy);
                    }
                }))
                .setPrivacyPolicyCallbacks(new PrivacyPolicyCallbacks(new OnPrivacyPolicyListener() {
                    @Override
                    public void PrivacyPolicyStatus(boolean accepted) {
                        callbacks.add("PrivacyPolicyStatus " + accepted);
                    }
                }));
    }

    /**
     * Takes the next recorded start intent and checks its target class. A second call returns the
     * intent after that one, so calls must follow launch order.
     */
    private Intent nextStarted(Class<?> activityClass) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());

        return intent;
    }

    /**
     * Clicks the view, then idles the main looper so handlers the click posted have run before
     * anything is asserted.
     */
    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlayerUnderTheBlockingAgeStaysOutAndAnOlderOneGoesOnToInit() {
        // With these gate options an under-13 answer shows the blocked view. Auto-processing lets
        // a passing answer continue into init.
        sdk.init(activity, options().setWithAgeGate(true, new InitializationOptions.AgeGateOptions(true, 13)).setAutoProcessAgeGate(true).build());
        Intent gate = nextStarted(AgeGateActivity.class);
        AgeGateActivity screen = Robolectric.buildActivity(AgeGateActivity.class, gate).setup().get();

        click(screen, R.id.ageGateUnder13);

        // The under-13 answer keeps the screen open on the blocked view and stores no ageGateAsked
        // flag. It reports failure with the range 0-12 and no policy to follow.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ageGateBlocked).getVisibility());
        assertFalse(screen.isFinishing());
        assertFalse(sdk.getStorageUtil().getBoolean("ageGateAsked", false));
        assertEquals(List.of("AgeGateStatus false 0-12 false"), callbacks);

        // The gate shows again at the next start; this time the player is old enough.
        screen = Robolectric.buildActivity(AgeGateActivity.class, gate).setup().get();
        // Reset by hand before the rebuilt screen's answer, for the fresh start described in the
        // comment above.
        sdk.isShowingAgeGate = false;
        click(screen, R.id.ageGate13To15);

        // The 13-15 answer passes: the screen finishes, the range is stored, COPPA turns on, and
        // with auto-processing the SDK initialises.
        assertTrue(screen.isFinishing());
        assertEquals("AgeGateStatus true 13-15 false", callbacks.get(1));
        assertEquals("13-15", sdk.getStorageUtil().getString("ageGateAge", null));
        assertTrue(sdk.isCoppaEnabled());
        assertTrue(sdk.sdkInitialised);
    }

    @Test
    public void anOldEnoughPlayerGoesOnToThePrivacyPolicyWhichStartsTheSdkOnAccept() {
        // The age gate at 16 and the privacy policy are both auto-processed. A 16+ answer
        // therefore launches the policy screen instead of initialising.
        sdk.init(activity, options().setWithAgeGate(true, new InitializationOptions.AgeGateOptions(false, 16)).setAutoProcessAgeGate(true)
                .setWithPrivacyPolicy(true).setAutoProcessPrivacyPolicy(true).build());
        AgeGateActivity gate = Robolectric.buildActivity(AgeGateActivity.class, nextStarted(AgeGateActivity.class)).setup().get();

        click(gate, R.id.ageGate16Plus);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, nextStarted(PrivacyPolicyActivity.class)).setup().get();
        // Idled so that work posted during setup runs before the policy texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((TextView) policy.findViewById(R.id.privacyPolicyDescription)).getText().toString().startsWith("We use your data"));
        assertEquals("Accept all", ((TextView) policy.findViewById(R.id.privacyPolicyAcceptButton)).getText().toString());
        // Init waits on the policy, so the SDK stays uninitialised until the player accepts.
        assertFalse(sdk.sdkInitialised);

        click(policy, R.id.privacyPolicyAcceptButtonLayout);

        assertEquals(List.of("AgeGateStatus true 16+ true", "PrivacyPolicyStatus true"), callbacks);
        assertTrue(sdk.getStorageUtil().getBoolean("privacyPolicyStatus2", false));
        // Accept all gives a privacy value of 3. Enabling only personalised ads in the settings
        // test gives 2.
        assertEquals(3, sdk.getPrivValue());
        assertTrue(sdk.sdkInitialised);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void settingsChosenOnTheFirstRunApplyOnAccept() {
        // Policy only, with no age gate, so the first started intent is the policy screen.
        sdk.init(activity, options().setWithPrivacyPolicy(true).setAutoProcessPrivacyPolicy(true).build());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, nextStarted(PrivacyPolicyActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening settings and saving a choice turns the main button from Accept all into Accept.
        // That button then applies the saved switches instead of granting everything, so ads stay
        // off and content stays on.
        click(policy, R.id.privacyPolicySettings);
        ((Switch) policy.findViewById(R.id.privacyPolicyPersonalisedContent)).setChecked(true);
        click(policy, R.id.privacyPolicySave);
        assertEquals("Accept", ((TextView) policy.findViewById(R.id.privacyPolicyAcceptButton)).getText().toString());
        click(policy, R.id.privacyPolicyAcceptButtonLayout);

        assertFalse(sdk.getGDPRSettings().get("withPersonalisedAds"));
        assertTrue(sdk.getGDPRSettings().get("withPersonalisedContent"));
    }

    @Test
    public void privacySettingsSaveTheChoiceAndConfirmAChange() {
        // Opened directly, outside init. After a save the screen shows a Settings saved message,
        // and its button closes the screen.
        sdk.showPrivacyPolicySettings();
        PrivacyPolicyActivity settings = Robolectric.buildActivity(PrivacyPolicyActivity.class, nextStarted(PrivacyPolicyActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((Switch) settings.findViewById(R.id.privacyPolicyPersonalisedAds)).setChecked(true);
        click(settings, R.id.privacyPolicySave);

        // Only personalised ads switched on gives a privacy value of 2.
        assertEquals(2, sdk.getPrivValue());
        assertTrue(sdk.getGDPRSettings().get("withPersonalisedAds"));
        assertEquals("Settings saved", ((TextView) settings.findViewById(R.id.privacyPolicyInfoTitle)).getText().toString());
        click(settings, R.id.privacyPolicyInfoButton);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adsSettingsConfirmAChangeAndReportTheRewardVideoAsUnavailable() {
        sdk.setAdCallbacks(SdkTestSupport.recordingAdCallbacks(callbacks));
        // Built from an explicit intent with openId set to 2 rather than through an SDK call.
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class).putExtra("openId", 2);
        PrivacyPolicyActivity settings = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((Switch) settings.findViewById(R.id.privacyPolicyPersonalisedAds)).setChecked(true);
        click(settings, R.id.privacyPolicySave);
        click(settings, R.id.privacyPolicyInfoButton);

        // The only ad callback recorded is the rewarded video reported as unavailable after the
        // change.
        assertEquals(List.of("notAvailable rewardVideo"), callbacks);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aConsentScreenLeftOpenWhenTheAppPausedOpensAgainOnResume() {
        // Starts the policy screen without going through init.
        sdk.checkPrivacyPolicy(true);
        ActivityController<PrivacyPolicyActivity> policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, nextStarted(PrivacyPolicyActivity.class)).setup();
        // A rotation makes the system rebuild the screen and its fragment.
        policy.recreate();
        // The recreated screen is destroyed without an answer, so the consent flow is still open.
        // onResume must then start a fresh policy screen.
        policy.pause().stop().destroy();

        sdk.onResume();

        nextStarted(PrivacyPolicyActivity.class);
        // With the policy still unanswered, the SDK reports the app as not running.
        assertFalse(sdk.isAppRunning());
    }
}
