package io.pelradex.sdk.utils.agegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.storage.StorageUtil;

/**
 * Asks the player's age bracket. A player at least the required age passes; one under it is kept
 * out of the game when the gate blocks, and otherwise goes on without passing.
 */
public class AgeGateActivity extends Activity {

    public static final String UNDER_13 = "0-12";
    public static final String FROM_13_TO_15 = "13-15";
    public static final String FROM_16 = "16+";

    private int requiredAge;
    private boolean shouldBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_gate);

        // Without extras the required age is 12 and nothing blocks, so only "0-12" fails.
        requiredAge = getIntent().getIntExtra("ageGateRequirement", 12);
        shouldBlock = getIntent().getBooleanExtra("ageGateShouldBlock", false);

        // Set flag that the age gate is being shown, so it opens again if the app pauses.
        PelradexSDK.getInstance(this).getStorageUtil().putBoolean("ageGateWasShowing", true);

        bind(R.id.ageGateUnder13, UNDER_13);
        bind(R.id.ageGate13To15, FROM_13_TO_15);
        bind(R.id.ageGate16Plus, FROM_16);
    }

    private void bind(int buttonId, final String age) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgeChosen(age);
            }
        });
    }

    /**
     * The youngest age of each bracket decides whether it meets the requirement.
     */
    static boolean passes(String age, int requiredAge) {
        // Any other string counts as 0. With requiredAge 13, "13-15" and "16+" pass. With 16, only
        // "16+" passes. With 0 or less, every bracket passes.
        int youngest = FROM_16.equals(age) ? 16 : FROM_13_TO_15.equals(age) ? 13 : 0;

        return youngest >= requiredAge;
    }

    private void onAgeChosen(String age) {
        PelradexSDK sdk = PelradexSDK.getInstance(this);
        StorageUtil storageUtil = sdk.getStorageUtil();
        boolean passed = passes(age, requiredAge);

        // Saved before the blocking check, so a blocked player's answer is stored too.
        storageUtil.putBoolean("ageGatePassed", passed);
        storageUtil.putString("ageGateAge", age);

        if (!passed && shouldBlock) {
            // The answer is not kept as asked, so the gate shows again at every start.
            findViewById(R.id.ageGateButtons).setVisibility(View.GONE);
            findViewById(R.id.ageGateBlocked).setVisibility(View.VISIBLE);

            if (storageUtil.getBoolean("ageGateShouldTriggerCallback", false)) {
                // The last argument is whether the bracket is "16+". It can be true here when more
                // than 16 is required.
                sdk.getAgeGateCallbacks().ageGateStatus(false, age, FROM_16.equals(age));
            }

            return;
        }

        storageUtil.putBoolean("ageGateAsked", true);
        storageUtil.putBoolean("ageGateWasShowing", false);
        // Cleared before checkAgeGate runs. In the call below, stored options take precedence over
        // the intent's, which only fill in missing ones.
        sdk.isShowingAgeGate = false;

        // The stored answer now takes checkAgeGate's other branch, which reports the status and
        // goes on with init as the options ask.
        sdk.checkAgeGate(storageUtil.getBoolean("ageGateShouldBlock", shouldBlock), storageUtil.getInt("ageGateRequiredAge", requiredAge),
                storageUtil.getBoolean("ageGateShouldTriggerCallback", false));

        finish();
    }

    @Override
    public void onBackPressed() {
        // The gate can only be left by answering it.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs when the player was blocked, while ageGateWasShowing stays true.
        PelradexSDK.getInstance(this).isShowingAgeGate = false;
    }
}
