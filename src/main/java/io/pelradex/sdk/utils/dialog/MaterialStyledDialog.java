/*
 * The builder collects texts and callbacks in arrays indexed by DialogAction ordinal. show()
 * creates the MaterialDialog, adds a button only for each action that has text, shows it, and then
 * replaces each button's click handling so the action's callback runs and closing depends on
 * autoDismiss. Callbacks receive the dialog itself, so with autoDismiss off they can close it.
 */
package io.pelradex.sdk.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

/**
 * A dialog with a header picture, a title, a description and up to three buttons.
 */
public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private String title;
        private String description;
        /**
         * Zero means no header picture, since show() only adds the image view for a non-zero
         * resource id.
         */
        private int headerDrawable;
        private boolean autoDismiss = true;
        private boolean withDialogAnimation;
        /**
         * Sized by the enum, so each action has one slot; a new DialogAction also needs a matching
         * entry in show()'s buttons table.
         */
        private final String[] texts = new String[DialogAction.values().length];
        private final MaterialDialog.SingleButtonCallback[] callbacks = new MaterialDialog.SingleButtonCallback[DialogAction.values().length];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;

            return this;
        }

        public Builder setHeaderDrawable(int headerDrawable) {
            this.headerDrawable = headerDrawable;

            return this;
        }

        /**
         * Whether a button press closes the dialog; when it does not, the callback has to.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;

            return this;
        }

        public Builder withDialogAnimation(boolean withDialogAnimation) {
            this.withDialogAnimation = withDialogAnimation;

            return this;
        }

        public Builder setPositiveText(String text) {
            texts[DialogAction.POSITIVE.ordinal()] = text;

            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            callbacks[DialogAction.POSITIVE.ordinal()] = callback;

            return this;
        }

        public Builder setNeutralText(String text) {
            texts[DialogAction.NEUTRAL.ordinal()] = text;

            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            callbacks[DialogAction.NEUTRAL.ordinal()] = callback;

            return this;
        }

        public Builder setNegativeText(String text) {
            texts[DialogAction.NEGATIVE.ordinal()] = text;

            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            callbacks[DialogAction.NEGATIVE.ordinal()] = callback;

            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(description);

            // The header image is set as the dialog's custom view, sized to keep its aspect ratio.
            if (headerDrawable != 0) {
                ImageView header = new ImageView(context);
                header.setImageResource(headerDrawable);
                header.setAdjustViewBounds(true);
                dialog.setView(header);
            }

            // The window can be null, in which case the animation is skipped.
            if (withDialogAnimation && dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            }

            // Indexed by ordinal, so the order must match DialogAction's: POSITIVE, NEUTRAL,
            // NEGATIVE.
            int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};

            for (DialogAction action : DialogAction.values()) {
                if (texts[action.ordinal()] != null) {
                    // The cast picks setButton's listener overload; null creates the button with a
                    // placeholder handler that is replaced after show().
                    dialog.setButton(buttons[action.ordinal()], texts[action.ordinal()], (DialogInterface.OnClickListener) null);
                }
            }

            // AlertDialog creates its button views only when shown, so getButton below returns
            // null before this call.
            dialog.show();

            // The buttons' own listeners would always close the dialog, so the clicks are taken
            // over once the buttons exist.
            for (final DialogAction action : DialogAction.values()) {
                Button button = dialog.getButton(buttons[action.ordinal()]);

                // Actions without text got no button, so there is nothing to rewire.
                if (button == null || texts[action.ordinal()] == null) {
                    continue;
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An action without a callback still closes the dialog when autoDismiss is
                        // on.
                        if (callbacks[action.ordinal()] != null) {
                            callbacks[action.ordinal()].onClick(dialog, action);
                        }

                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            return dialog;
        }
    }
}
