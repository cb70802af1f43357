/*
 * Shows a title, a description and a back button filled from the localized privacy policy info
 * texts, and reports the button press to the hosting activity. The host gets the press only if the
 * context passed to onAttach implements OnPrivacyPolicyInfoListener. That reference is set in
 * onAttach and cleared in onDetach, so a click after detach does nothing.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;

import java.util.Locale;

/**
 * Confirms that the privacy settings changed; its button closes the privacy screen.
 */
public class PrivacyPolicyInfoFragment extends Fragment {

    /**
     * Null unless the attaching context implements the interface, so every use checks for null
     * first.
     */
    private OnPrivacyPolicyInfoListener onPrivacyPolicyInfoListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPrivacyPolicyInfoListener) {
            onPrivacyPolicyInfoListener = (OnPrivacyPolicyInfoListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy_info, container, false);
        // Texts are picked by the device's language code, such as "en". When info is null, the
        // layout's own texts stay in place.
        PrivacyPolicy.Info texts = PelradexConfigManager.getInstance(getContext()).spil.getPrivacyPolicy(Locale.getDefault().getLanguage()).info;

        if (texts != null) {
            ((TextView) view.findViewById(R.id.privacyPolicyInfoTitle)).setText(texts.title);
            ((TextView) view.findViewById(R.id.privacyPolicyInfoDescription)).setText(texts.description);
            ((Button) view.findViewById(R.id.privacyPolicyInfoButton)).setText(texts.back);
        }

        // The click listener is set even when no texts were found, so the button still works with
        // the layout's default label.
        view.findViewById(R.id.privacyPolicyInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPrivacyPolicyInfoListener != null) {
                    onPrivacyPolicyInfoListener.OnInfoAccepted();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from calling a host it is no longer attached
        // to.
        onPrivacyPolicyInfoListener = null;
    }

    public interface OnPrivacyPolicyInfoListener {
        void OnInfoAccepted();
    }
}
