/*
 * Shows the dialog_no_available_games layout in a titleless dialog. newInstace stores a click
 * listener on the fragment, and the single button calls it, if set, then dismisses the dialog.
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
 * Tells the user no games are left. Its button runs the given listener (the reward video) and
 * closes the dialog.
 */
public class NoAvailableGamesDialogFragment extends DialogFragment {

    /**
     * Lost when the system recreates the fragment from its class, since it is not restored; the
     * button then only dismisses.
     */
    private View.OnClickListener onClickListener;
    private Button watchVideo;

    public static NoAvailableGamesDialogFragment newInstace(View.OnClickListener onClickListener) {
        NoAvailableGamesDialogFragment noAvailableGamesDialogFragment = new NoAvailableGamesDialogFragment();
        // The listener is held only in a field, not in the fragment's arguments.
        noAvailableGamesDialogFragment.setOnClickListener(onClickListener);
        return noAvailableGamesDialogFragment;
    }

    /**
     * Can be called after creation; the button reads the field at click time, so the latest
     * listener is used.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Done before the content view is set, as requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_no_available_games, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.watchVideo = view.findViewById(R.id.btn_watch_video);

        // The listener runs first, with the button as its view, and the dialog closes even when no
        // listener is set.
        watchVideo.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            dismiss();
        });
    }
}
