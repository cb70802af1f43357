/*
 * Builds the first consent screen. It shows a background image chosen by orientation, policy texts
 * picked by device language from the config, an always-ticked disabled checkbox, and an accept
 * button whose width grows with its label. Accept and settings taps are forwarded to the host
 * activity, which is taken as the listener in onAttach and dropped in onDetach. The constructor
 * flag decides whether the accept label reads accept or accept all.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.utils.views.checkbox.SmoothCheckBox;

import java.util.Locale;

/**
 * Fragment that contains the main Privacy Policy UI.
 */
public class PrivacyPolicyMainFragment extends Fragment {

    /**
     * These view references are set again on each onCreateView call.
     */
    private ImageView privacyPolicyImage;
    private TextView privacyPolicyDescription;
    private LinearLayout privacyPolicyAcceptButtonLayout;
    private SmoothCheckBox privacyPolicyAcceptCheckBox;
    private Button privacyPolicyAcceptButton;
    private Button privacyPolicySettings;

    private boolean openedSettings;
    private OnPrivacyPolicyMainListener onPrivacyPolicyMainListener;

    /**
     * The constructor argument chooses which accept label is shown. It is not kept in arguments,
     * so a fragment recreated by the system through the constructor below shows accept all.
     */
    public PrivacyPolicyMainFragment(boolean openedSettings) {
        this.openedSettings = openedSettings;
    }

    /**
     * Leaves openedSettings false, so the accept all label is used.
     */
    public PrivacyPolicyMainFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, the field stays null.
        if (context instanceof OnPrivacyPolicyMainListener) {
            onPrivacyPolicyMainListener = (OnPrivacyPolicyMainListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View privacyPolicyView = inflater.inflate(R.layout.fragment_privacy_policy_main, container, false);
        privacyPolicyImage = privacyPolicyView.findViewById(R.id.privacyPolicyImage);
        privacyPolicyDescription = privacyPolicyView.findViewById(R.id.privacyPolicyDescription);
        privacyPolicyAcceptButtonLayout = privacyPolicyView.findViewById(R.id.privacyPolicyAcceptButtonLayout);
        privacyPolicyAcceptCheckBox = privacyPolicyView.findViewById(R.id.privacyPolicyAcceptCheckBox);
        privacyPolicyAcceptButton = privacyPolicyView.findViewById(R.id.privacyPolicyAcceptButton);
        privacyPolicySettings = privacyPolicyView.findViewById(R.id.privacyPolicySettings);

        // Custom background drawables are looked up by name in the app package at runtime.
        // getIdentifier returns 0 when no such drawable exists, and the layout's own background is
        // then kept. Any exception is printed and the screen still builds.
        try {
            if (getContext() != null) {
                int layoutDrawable;
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutDrawable = getResources().getIdentifier("privacy_policy_portrait_custom", "drawable", getContext().getPackageName());

                } else {
                    layoutDrawable = getResources().getIdentifier("privacy_policy_landscape_custom", "drawable", getContext().getPackageName());
                }

                if (layoutDrawable != 0) {
                    privacyPolicyImage.setBackgroundResource(layoutDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Locale locale;
        // From Android N the configuration holds a locale list, whose first entry is the primary
        // locale. Older versions fall back to the single deprecated field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = this.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = this.getResources().getConfiguration().locale;
        }

        // Only the language code is compared. A region variant such as en-GB therefore matches an
        // entry whose locale is the bare code en.
        String lang = locale.getLanguage();

        // Pick the texts matching the device language, falling back to the default English policy.
        boolean localeFound = false;
        // The texts start empty. If no entry matches and no default is found, the views show empty
        // strings.
        String tempDescription = "";
        String tempAcceptDescription = "";
        String tempAcceptAllDescription = "";
        String tempSettingsDescription = "";
        for (PrivacyPolicy spilPrivacyPolicy : PelradexConfigManager.getInstance(this.getContext()).spil.privacyPolicies) {
            // The first entry whose locale equals the language wins, and later matches are
            // ignored.
            if (!spilPrivacyPolicy.locale.equals(lang))
                continue;

            tempDescription = spilPrivacyPolicy.main.description;

            tempAcceptDescription = spilPrivacyPolicy.main.accept;
            tempAcceptAllDescription = spilPrivacyPolicy.main.acceptAll;
            tempSettingsDescription = spilPrivacyPolicy.main.settings;

            localeFound = true;
            break;
        }

        if (!localeFound) {
            // When no default English entry exists, this returns null and the empty texts stay.
            PrivacyPolicy spilPrivacyPolicy = PelradexConfigManager.getInstance(this.getContext()).spil.getDefaultEnglishPrivacyPolicy();
            if (spilPrivacyPolicy != null) {
                tempDescription = spilPrivacyPolicy.main.description;

                tempAcceptDescription = spilPrivacyPolicy.main.accept;
                tempAcceptAllDescription = spilPrivacyPolicy.main.acceptAll;
                tempSettingsDescription = spilPrivacyPolicy.main.settings;
            }
        }

        privacyPolicyDescription.setText(tempDescription);

        privacyPolicySettings.setText(tempSettingsDescription);

        if (openedSettings){
            privacyPolicyAcceptButton.setText(tempAcceptDescription);
        } else {
            privacyPolicyAcceptButton.setText(tempAcceptAllDescription);
        }

        float scale = getResources().getDisplayMetrics().density;
        // Width estimate of 18 dp per character of the shown accept label, with a minimum of 110
        // dp. For example, 8 characters give 144 dp, which at density 2 is (int)(288 + 0.5) = 288
        // px. The +0.5f rounds to the nearest pixel.
        if (privacyPolicyAcceptButton.getText().length() * 18 < 110) {
            privacyPolicyAcceptButtonLayout.getLayoutParams().width = (int) (110 * scale + 0.5f);
        } else {
            privacyPolicyAcceptButtonLayout.getLayoutParams().width = (int) (privacyPolicyAcceptButton.getText().length() * 18 * scale + 0.5f);
        }

        // The checkbox only displays consent as ticked. Clicks and enabling are turned off so the
        // user cannot untick it.
        privacyPolicyAcceptCheckBox.setChecked(true, true);
        privacyPolicyAcceptCheckBox.setClickable(false);
        privacyPolicyAcceptCheckBox.setEnabled(false);

        privacyPolicyAcceptButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN is what lets ACTION_UP arrive here. The click then fires
                // through performClick on release, which also keeps accessibility click handling.
                // A cancelled gesture drops the highlight without a click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackground(getResources().getDrawable(R.drawable.accept_button_highlight));
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackground(getResources().getDrawable(R.drawable.accept_button));
                    v.performClick();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackground(getResources().getDrawable(R.drawable.accept_button));
                    return false;
                } else {
                    return false;
                }
            }
        });

        privacyPolicyAcceptButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host saves consent, tracks the event and finishes the activity.
                onPrivacyPolicyMainListener.OnPrivacyPolicyAccepted();
            }
        });

        privacyPolicySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host marks settings as opened and replaces this fragment with the settings
                // fragment.
                onPrivacyPolicyMainListener.OnShowSettingsScreen();
            }
        });

        return privacyPolicyView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to the activity after it is
        // detached.
        onPrivacyPolicyMainListener = null;
    }

    /**
     * Main Privacy Policy interface.
     * Implemented by {@link PrivacyPolicyActivity}
     */
    public interface OnPrivacyPolicyMainListener {
        /**
         * Invoked by the click on the accept button layout, which the touch listener triggers on
         * release.
         */
        void OnPrivacyPolicyAccepted();

        void OnShowSettingsScreen();
    }
}
