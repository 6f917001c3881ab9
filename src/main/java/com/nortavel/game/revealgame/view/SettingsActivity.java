/*
 * Shows the settings screen: three toggles saved through SettingsSharedPreferences, a player name
 * fed by a SettingsViewModel, and sign-in and sign-out buttons in LoginSettingsView that hand off
 * to SigningManager. Sign-in results come back through onActivityResult. That method shows a
 * progress overlay and locks the up button, then forwards the result to SigningManager. The nested
 * SigningListener then shows a message or, on success, pushes the name and photo to the server
 * through UserService and refreshes the screen. Each of its outcomes unlocks the screen again.
 * Sign-out runs only after a confirmation dialog and restarts the app at LoginActivity in a
 * cleared task. Music plays between onStart and onStop.
 */
package com.nortavel.game.revealgame.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.firebase.SettingsSharedPreferences;
import com.nortavel.game.revealgame.firebase.SigningManager;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.view.dialogfacotry.QuickDialogFactory;
import com.nortavel.game.revealgame.view.music.MusicManager;
import com.nortavel.game.revealgame.view.viewmodel.SettingsViewModel;
import com.nortavel.game.revealgame.view.widget.LoginSettingsView;
import com.nortavel.game.revealgame.web.UserService;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The connection-failure callback declared by this interface only logs. The SigningManager gets
 * its own lambda, which shows a snackbar instead.
 */
public class SettingsActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /* ------------------- */
    /*  view items         */
    /* ------------------- */
    FirebaseAnalytics mFirebaseAnalytics;
    TextView syncTextView;
    ToggleButton notificationsCheckBox;
    ToggleButton musicCheckBox;
    ToggleButton soundCheckBox;
    RelativeLayout logToServerLoading;

    ImageButton btnUp;
    ImageButton editName;

    Menu menu;
    TextView nameValue;

    private static final String TAG = "SignInActivity";
    private FirebaseAuth mAuth;

    LoginSettingsView loginSettingsView;

    MusicManager musicManager;
    SigningManager signingManager;

    SettingsViewModel settingsViewModel;

    SigningListener signingListener;

    /* ------------------- */
    /*  end of view items  */
    /* ------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Slide-in animation for opening the screen; onBackPressed and afterLogout apply the
        // matching exit animations.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        signingListener = new SigningListener();
        // The listener field is set just before this line so SigningManager receives a real
        // instance; a connection failure there only shows an "error !" snackbar.
        signingManager = new SigningManager(this, connectionResult -> showMessage("error !"), signingListener);

        syncTextView = findViewById(R.id.sync_text_view);

        nameValue = findViewById(R.id.name_value);
        editName = findViewById(R.id.btn_edit_name);

        notificationsCheckBox = findViewById(R.id.switch_notifications);
        musicCheckBox = findViewById(R.id.switch_music);
        soundCheckBox = findViewById(R.id.switch_sound_effects);

        logToServerLoading = findViewById(R.id.log_to_server_sync_progress);

        btnUp = findViewById(R.id.btn_up);
        // This is the normal up action; enableBackHome swaps it for a no-op during sync and
        // restores it afterwards.
        btnUp.setOnClickListener(v -> onBackPressed());


        // This must run after the three toggles are looked up above, because it reads and wires
        // all three, not just notifications.
        switchNotificationsSetup();
        loginSettingsView = findViewById(R.id.sign_in_view);
        // Each login button starts the provider flow and logs the analytics event at once, so the
        // event records the attempt, not whether sign-in worked.
        loginSettingsView.setFacebookLoginListener(v -> {
            signingManager.signInFacebook();
            analiticsLogin(mFirebaseAnalytics);
        });
        loginSettingsView.setGoogleLoginListener(v -> {
            signingManager.signInGoolge();
            analiticsLogin(mFirebaseAnalytics);
        });
        loginSettingsView.setFacebookLogoutListener(v -> {
            // Nothing is signed out until the dialog's positive handler runs; both providers end
            // in afterLogout.
            QuickDialogFactory
                    .getLogoutConfirmationDialog(
                            (dialog, which) -> {
                                // signOutFacebook takes a function returning Kotlin Unit, so the
                                // Java lambda has to return null.
                                signingManager.signOutFacebook(() -> {
                                    afterLogout();
                                    return null;
                                });
                                analiticsLogout(mFirebaseAnalytics);
                            }
                    ).showDialog(this, "logutconfirm");
        });
        loginSettingsView.setGoogleLogoutListener(v -> {
            QuickDialogFactory
                    .getLogoutConfirmationDialog(
                            (dialog, which) -> {
                                // The Google sign-out callback receives a Status, which
                                // afterLogoutGoogle ignores.
                                signingManager.signOutGoogle(this::afterLogoutGoogle);
                                analiticsLogout(mFirebaseAnalytics);
                            }
                    ).showDialog(this, "logutconfirm");
        });

        Button backToTutorial = findViewById(R.id.btn_tutorial);
        backToTutorial.setOnClickListener(v -> {
            startActivity(GameTutorialActivity.getInetent(this, null));
        });

        Button btnCredists = findViewById(R.id.btn_credits);
        btnCredists.setOnClickListener(v -> {
            creditsClick();
        });


        mAuth = FirebaseAuth.getInstance();

        // musicManager has to exist before onStart calls startMusic and before a music toggle
        // change calls restartMusic.
        musicManager = new MusicManager(this, "default");

        // This runs last, after nameValue and editName are found, because the observer writes to
        // them. It must also happen before onStart, whose updateUI call uses settingsViewModel.
        setUpViewModel();
    }


    private void setUpViewModel() {
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        settingsViewModel.init();

        // Each new username value from the LiveData rebinds the name text and the edit button.
        settingsViewModel.getUsername().observe(this, this::updateName);
    }

    private void updateName(String name) {
        nameValue.setText(name);
        // The edit button appears only once a name has arrived. Its listener is replaced on every
        // update, so the dialog always opens with the latest name.
        editName.setVisibility(View.VISIBLE);
        editName.setOnClickListener(v -> {
            startEditNameDialog(name, settingsViewModel);
        });
    }


    private void startEditNameDialog(String name, SettingsViewModel settingsViewModel) {
        ChangeNameDialog dialog = ChangeNameDialog.newInstance(name, settingsViewModel);
        // newInstance can return null; in that case no dialog is shown.
        if (dialog != null) {
            FragmentManager fm = getSupportFragmentManager();
            dialog.show(fm, "fragment_edit_name");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        musicManager.endMusic();
    }

    @Override
    protected void onStart() {
        super.onStart();
        analiticsStartSettings(mFirebaseAnalytics);
        musicManager.startMusic();

        // getCurrentUser is null when nobody is signed in; that null drives the "logged out" text
        // and the login view's state.
        FirebaseUser currentUser = mAuth.getCurrentUser();

        loginSettingsView.setState(currentUser);

        updateUI(currentUser);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is only stored and nothing is inflated; returning true still lets it be
        // displayed.
        this.menu = menu;

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super so it applies to the finishing transition.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    private void switchNotificationsSetup() {
        // Each toggle gets its stored value before its listener is attached, so the initial
        // setChecked neither writes the value back nor restarts the music.
        notificationsCheckBox.setChecked(SettingsSharedPreferences.isNotificationsOn());
        notificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsSharedPreferences.setNotificationsOn(isChecked);
            }
        });

        musicCheckBox.setChecked(SettingsSharedPreferences.isSettingsMusicOn());
        musicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsSharedPreferences.setSettingsMusicOn(isChecked);
                // The new value is stored before restartMusic runs, so any read of the setting
                // during the restart gets the new value.
                musicManager.restartMusic();
            }
        });

        soundCheckBox.setChecked(SettingsSharedPreferences.isSettingsSoundOn());
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsSharedPreferences.setSettingsSoundOn(isChecked);
            }
        });
    }

    private UserService getUserService() {
        return MyApplication.getUserService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for every returned result, whatever its request code. The overlay and locked
        // up button are undone only by one of the SigningListener callbacks.
        super.onActivityResult(requestCode, resultCode, data);

        // do not allow go back during sync
        showWaitingToSync();
        enableBackHome(false);

        signingManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the outcome of a sign-in started from the login buttons. Every one of its three
     * callbacks hides the overlay and re-enables the up button.
     */
    class SigningListener implements SigningManager.OnSigningResultListener {
        @Override
        public void onSuccess(@Nullable FirebaseUser user) {
            // update user personal info; accounts without a profile photo have no photo url
            updatePersonalInfro(user.getDisplayName(), user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null);
            // The server update above is only enqueued, so the screen refreshes without waiting
            // for it.
            updateUI(user);
            hideWaitingToSync();

            enableBackHome(true);
        }

        @Override
        public void onFailure(@NotNull String msg) {
            showMessage(msg);
            hideWaitingToSync();
            enableBackHome(true);
        }

        @Override
        public void onServerError(@NotNull String msg) {
            showMessage(msg);
            hideWaitingToSync();
            enableBackHome(true);
        }
    }

    private void updatePersonalInfro(String name, String photo_url) {
        // The call is asynchronous and its result is only logged through updateDataCallback; the
        // user sees no message either way.
        Call<User> call = getUserService().changeNameAndPhoto(name, photo_url);
        call.enqueue(updateDataCallback);
    }

    Callback<User> updateDataCallback = new Callback<User>() {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if (response.isSuccessful()) {
                Log.d("Update", "success");
            } else {
                // Logs the HTTP status, e.g. "fail 401" for an unauthorized response.
                Log.d("Update", ("fail " + response.code()));
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            // The "" + concatenation turns a null exception message into the text "null".
            Log.d("Error", "" + t.getMessage());
        }
    };

    /**
     * A null user means logged out. loginSettingsView.setState is called here as well as in
     * onStart, so sign-in results also update the login view.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            syncTextView.setText("logged in");
        } else {
            syncTextView.setText("logged out");
        }
        loginSettingsView.setState(user);
        // Asks the view model to reload the name; the new value reaches updateName through the
        // LiveData observer.
        settingsViewModel.refreshUserName();

    }

    /**
     * after log out - reset GUI
     */
    public void afterLogout() {
        // The UI is reset first. LoginActivity is then started with NEW_TASK and CLEAR_TASK, which
        // drops the whole back stack so back cannot return to settings.
        updateUI(null);
        Intent mStartActivity = new Intent(SettingsActivity.this, LoginActivity.class);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
        finish();
        // Set after finish so the animation applies to the closing transition.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Adapts signOutGoogle's callback type: it takes the Status, ignores it, and returns null for
     * Kotlin Unit.
     */
    private Unit afterLogoutGoogle(Status status) {
        afterLogout();
        return null;
    }

    /**
     * Joins provider ids with a trailing separator, e.g. ["google.com", "password"] gives
     * "google.com, password, ".
     */
    private String providers(FirebaseUser user) {
        StringBuilder sb = new StringBuilder();
        for (String p : user.getProviders()) {
            sb.append(p).append(", ");
        }
        return sb.toString();
    }

    // after changes - disable intface or reenable it

    private void enableBackHome(boolean enable) {
        // Enabling clears the tint and restores the back action. Disabling tints the button with
        // white at alpha 160 of 255 and installs an empty listener, so taps do nothing while the
        // button stays enabled.
        if (enable) {
            btnUp.setColorFilter(null);
            btnUp.setOnClickListener(v -> onBackPressed());
        } else {
            btnUp.setColorFilter(Color.argb(160, 255, 255, 255));
            btnUp.setOnClickListener(v -> {
            });
        }
    }

    private void showWaitingToSync() {
        // VISIBLE and INVISIBLE keep the overlay's layout space, so showing it does not shift
        // other views.
        logToServerLoading.setVisibility(View.VISIBLE);
    }

    private void hideWaitingToSync() {
        logToServerLoading.setVisibility(View.INVISIBLE);
    }

    void showMessage(String message) {
        // Snackbar.make finds a parent by walking up from btnUp. The "Action" label has a null
        // listener, so it only dismisses the snackbar.
        Snackbar snack = Snackbar.make(btnUp, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View view = snack.getView();
        view.setBackgroundColor(getResources().getColor(R.color.snackbarColorBackground));
        snack.show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }


    private void creditsClick() {
        FragmentManager fm = getSupportFragmentManager();
        CreditsDialog creditsDialog = CreditsDialog.newInstance();
        creditsDialog.show(fm, "fragment_new_friend");
    }

    private void analiticsStartSettings(FirebaseAnalytics fa) {
        // A null bundle logs the event with no parameters.
        fa.logEvent("settings_activity", null);
    }

    private void analiticsLogin(FirebaseAnalytics fa) {
        fa.logEvent("login_settings", null);
    }

    private void analiticsLogout(FirebaseAnalytics fa) {
        fa.logEvent("logout_settings", null);
    }
}
