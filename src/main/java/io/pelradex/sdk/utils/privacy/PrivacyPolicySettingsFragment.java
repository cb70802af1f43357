/*
 * Lets the player toggle personalised ads and personalised content and then save, reporting each
 * toggle and the save press to the hosting activity. newInstance stores the starting switch states
 * in the arguments bundle. onCreateView reads them back, sets the switches, and only then installs
 * the change listeners. Callbacks reach the host only if it implements
 * OnPrivacyPolicySettingsListener, and only between onAttach and onDetach. The fragment keeps no
 * settings of its own: OnSettingsSaved carries no values, so the host must remember the toggled
 * values it was sent.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;

import java.util.Locale;

/**
 * Two switches, for personalised ads and personalised content, and a button that saves them.
 */
public class PrivacyPolicySettingsFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreateView; the writer and the reader must use the
     * same strings.
     */
    private static final String WITH_PERSONALISED_ADS = "withPersonalisedAds";
    private static final String WITH_PERSONALISED_CONTENT = "withPersonalisedContent";

    private OnPrivacyPolicySettingsListener onPrivacyPolicySettingsListener;

    /**
     * Use this factory rather than the constructor, so the initial states travel in the arguments
     * bundle and are restored when the framework re-creates the fragment.
     */
    public static PrivacyPolicySettingsFragment newInstance(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(WITH_PERSONALISED_ADS, withPersonalisedAds);
        arguments.putBoolean(WITH_PERSONALISED_CONTENT, withPersonalisedContent);

        PrivacyPolicySettingsFragment fragment = new PrivacyPolicySettingsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPrivacyPolicySettingsListener) {
            onPrivacyPolicySettingsListener = (OnPrivacyPolicySettingsListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy_settings, container, false);
        Switch personalisedAds = view.findViewById(R.id.privacyPolicyPersonalisedAds);
        Switch personalisedContent = view.findViewById(R.id.privacyPolicyPersonalisedContent);
        Button save = view.findViewById(R.id.privacyPolicySave);
        // Localized texts for the device language. When settings is null, the layout's own labels
        // stay.
        PrivacyPolicy.Settings texts = PelradexConfigManager.getInstance(getContext()).spil.getPrivacyPolicy(Locale.getDefault().getLanguage()).settings;

        if (texts != null) {
            ((TextView) view.findViewById(R.id.privacyPolicySettingsTitle)).setText(texts.title);
            personalisedAds.setText(texts.personalisedAds);
            personalisedContent.setText(texts.personalisedContent);
            save.setText(texts.save);
        }

        // A fragment built without newInstance has no arguments. An empty bundle makes both
        // switches start off, because getBoolean defaults to false for a missing key.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        personalisedAds.setChecked(arguments.getBoolean(WITH_PERSONALISED_ADS));
        personalisedContent.setChecked(arguments.getBoolean(WITH_PERSONALISED_CONTENT));

        // The listeners are attached after the initial setChecked calls, so restoring the states
        // reports nothing to the host. Each later toggle sends its new value at once, before any
        // save.
        personalisedAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onPrivacyPolicySettingsListener != null) {
                    onPrivacyPolicySettingsListener.OnPersonalisedAdsSetting(isChecked);
                }
            }
        });

        personalisedContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onPrivacyPolicySettingsListener != null) {
                    onPrivacyPolicySettingsListener.OnPersonalisedContentSetting(isChecked);
                }
            }
        });

        // Save passes no values; the host combines the values it received from the two toggle
        // callbacks.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPrivacyPolicySettingsListener != null) {
                    onPrivacyPolicySettingsListener.OnSettingsSaved();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference stops toggles and the save press from calling a detached
        // activity.
        onPrivacyPolicySettingsListener = null;
    }

    public interface OnPrivacyPolicySettingsListener {
        void OnPersonalisedAdsSetting(boolean withPersonalisedAds);

        void OnPersonalisedContentSetting(boolean withPersonalisedContent);

        void OnSettingsSaved();
    }
}
