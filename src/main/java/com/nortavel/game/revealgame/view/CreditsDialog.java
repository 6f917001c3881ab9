/*
 * Builds a titleless dialog around the dialog_credits layout and closes it when btn_ok is tapped.
 */
package com.nortavel.game.revealgame.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.nortavel.game.revealgame.R;

/**
 * Shows the credits with a single OK button.
 */
public class CreditsDialog extends DialogFragment {

    private Button ok;

    public static CreditsDialog newInstance() {
        return new CreditsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window gets content, so it is done here, before the
        // view from onCreateView is placed in it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout's root becomes the dialog's content.
        return inflater.inflate(R.layout.dialog_credits, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.ok = view.findViewById(R.id.btn_ok);

        // dismiss removes the fragment, so the dialog is not shown again after a configuration
        // change.
        ok.setOnClickListener(v -> dismiss());
    }
}
