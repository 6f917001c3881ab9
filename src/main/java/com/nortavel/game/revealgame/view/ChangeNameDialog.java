/*
 * Lets the player edit their name in a dialog. The field starts with the current name, and the
 * input is checked locally before any request. A valid name is passed to the settings view model,
 * whose error and success LiveData then set the error text or close the dialog. The close button
 * dismisses without changes.
 */
package com.nortavel.game.revealgame.view;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.view.viewmodel.SettingsViewModel;

public class ChangeNameDialog extends DialogFragment {

    private SettingsViewModel settingsViewModel;
    private ImageButton closeButton;
    private EditText nameEditText;
    private TextView errorText;
    private Button update;
    private String startName;

    public static ChangeNameDialog newInstance(String name, SettingsViewModel settingsViewModel) {
        ChangeNameDialog changeNameDialog = new ChangeNameDialog();
        // Name and view model are held only in fields, not in the fragment's arguments. A fragment
        // the system recreates gets the settings screen's view model in onViewCreated, and the
        // name field keeps its own text.
        changeNameDialog.setStartName(name);
        changeNameDialog.setSettingsViewModel(settingsViewModel);
        return changeNameDialog;
    }

    public void setStartName(String name) {
        this.startName = name;
    }

    public void setSettingsViewModel(SettingsViewModel settingsViewModel) {
        this.settingsViewModel = settingsViewModel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_change_name, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.closeButton = view.findViewById(R.id.btn_close_change_name);
        this.nameEditText = view.findViewById(R.id.edit_player_name);
        nameEditText.setText(startName);
        this.errorText = view.findViewById(R.id.text_error);
        this.update = view.findViewById(R.id.btn_update);

        closeButton.setOnClickListener(v -> dismiss());

        if (settingsViewModel == null) {
            settingsViewModel = ViewModelProviders.of(getActivity()).get(SettingsViewModel.class);
        }
        // Both states are cleared before observing because LiveData hands a new observer its
        // latest value; a leftover success would otherwise close the dialog at once.
        settingsViewModel.cleanError();
        settingsViewModel.cleanSuccess();
        // The fragment is the lifecycle owner, so both observers stop when it is destroyed.
        settingsViewModel.getEditNameError().observe(this, this::showError);
        settingsViewModel.getUsernameChangeSuccess().observe(this, this::onUpdateName);
        update.setOnClickListener(v -> {
            Pair<String, String> pair = validateText(this.nameEditText.getText().toString());
            // A null name means validation failed, and the second value holds the message to show;
            // only a valid name reaches the view model.
            if (pair.first == null) {
                errorText.setText(pair.second);
            } else {
                settingsViewModel.changeName(pair.first);
            }
        });
    }

    private void onUpdateName(Boolean changed) {
        // False leaves the dialog open so the player can retry.
        if (changed) {
            dismiss();
        }
    }

    private void showError(String errorMsg) {
        errorText.setText(errorMsg);
    }

    /**
     * Returns (name, null) when the name is valid and (null, message) otherwise. A 29-character
     * name passes while a 30-character one fails, so 29 is the longest accepted; a name of spaces
     * only passes.
     */
    private Pair<String, String> validateText(String name) {
        if (name == null || name.length() == 0) {
            return new Pair<>(null, "There is no name to update");
        } else if (name.length() >= 30) {
            return new Pair<>(null, "To many characters max 30");
        }
        return new Pair<>(name, null);
    }
}
