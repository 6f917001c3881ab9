/*
 * Runs the login screen, where a Facebook or Google sign-in or a skip ends in a server call and
 * then the InitBranch session step, with a loading overlay shown meanwhile. Sign-in results reach
 * SigningManager through onActivityResult. Its SigningListener then sends the account name and
 * photo to the server, and a refused or failed update offers a retry dialog whose skip button
 * joins the skip path. Skipping registers the user with the auth token, then syncs the FCM token,
 * starts the session step and records that login was shown. startNextActivity, the
 * InitFlowInterface callback, opens the dashboard as a fresh task.
 */
package com.nortavel.game.revealgame.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.firebase.FirebaseAuthTokenSynchronizer;
import com.nortavel.game.revealgame.firebase.FirebaseFCMTokenSynchronizer;
import com.nortavel.game.revealgame.firebase.InitBranch;
import com.nortavel.game.revealgame.firebase.SigningManager;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.view.dialogfacotry.QuickDialogFactory;
import com.nortavel.game.revealgame.web.UserService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements InitBranch.InitFlowInterface {
    private static final String TAG="LoginActivity";
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Anchor view for every Snackbar shown by showMessage.
     */
    ConstraintLayout root;
    SigningManager signingManager;
    /**
     * Takes this activity both as context and as its InitFlowInterface, and is started only after
     * a successful profile update or registration.
     */
    InitBranch initFlow;
    //Views
    RelativeLayout logToServerLoading;
    Button facebookLogin;
    Button googleLogin;
    Button buttonSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_dark_blue)));
        root = findViewById(R.id.login_root);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this   );
        // The lambda reports connection results by showing the connection_not_resolved text;
        // sign-in outcomes go to SigningListener.
        signingManager=new SigningManager(this,connectionResult -> showMessage(getString(R.string.connection_not_resolved)),new SigningListener());
        initFlow=new InitBranch(this,this);

        logToServerLoading=findViewById(R.id.log_to_server_sync_progress);
        facebookLogin=findViewById(R.id.login_facebook);
        googleLogin=findViewById(R.id.login_google);
        buttonSkip=findViewById(R.id.btn_skip);
        facebookLogin.setOnClickListener((v) -> signingManager.signInFacebook());
        googleLogin.setOnClickListener((v) -> signingManager.signInGoolge());
        // Skipping bypasses SigningManager entirely and goes straight to server registration.
        buttonSkip.setOnClickListener((v) -> skipAndGoToNextActivity());

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen logs the event again.
        analiticsStartLoginScreen(mFirebaseAnalytics);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public UserService  getUserService(){
        return MyApplication.getUserService();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay goes up before the result is handled; the SigningListener failure paths hide
        // it, while success leaves it up until startNextActivity.
        showWaitingToSync();
        //przekazanie wyniku logowania do SigningManager.
        signingManager.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public void onNewIntent(Intent intent){
        // Only replaces the stored intent, so later getIntent calls return the newest one.
        setIntent(intent);
    }

    /**
     * photo_url is null for accounts without a photo; the reply goes to updateDataCallback.
     */
    private void updatePersonalInfo(String name, String photo_url){
        Call<User> call=getUserService().changeNameAndPhoto(name, photo_url);
        call.enqueue(updateDataCallback);
    }

    retrofit2.Callback<User> updateDataCallback =new retrofit2.Callback<User>() {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if(response.isSuccessful()){
                Log.d("Update","success");
                // Profile saved, so hand over to the session step; the overlay stays visible.
                initFlow.getInitBrnachSession();
            }else {
                Log.d("Update","fail "+response.code());
                FragmentManager fragmentManager=getSupportFragmentManager();
                TryAgainPersonalInfoDialogFragment tryAgainPersonalInfoDialogFragment=new TryAgainPersonalInfoDialogFragment();
                // A Retrofit Call can run only once, so the retry needs clone(). Here this is the
                // callback itself, so a retry lands back in this handler, and skip falls through
                // to the register path.
                tryAgainPersonalInfoDialogFragment.setupDialog(call.clone(), this,(dInterface,i)->skipAndGoToNextActivity());
                tryAgainPersonalInfoDialogFragment.show(fragmentManager,"tryAgainPersonalInfoDialogFragment");
            }
        }
        @Override
        public void onFailure(Call<User> call, Throwable t) {
            Log.d("Error",""+t.getMessage());
            // A failed request offers the same retry as a refused one.
            TryAgainPersonalInfoDialogFragment tryAgainPersonalInfoDialogFragment=new TryAgainPersonalInfoDialogFragment();
            tryAgainPersonalInfoDialogFragment.setupDialog(call.clone(), this,(dInterface,i)->skipAndGoToNextActivity());
            tryAgainPersonalInfoDialogFragment.show(getSupportFragmentManager(),"tryAgainPersonalInfoDialogFragment");
        }
    };

    /**
     * Static nested class so the framework can create the fragment without an outer activity
     * instance. setupDialog must run before show(); a recreated one has no setup and closes.
     */
    public static class TryAgainPersonalInfoDialogFragment extends DialogFragment {
        Call<User> userCall;
        retrofit2.Callback<User> updateDataCallback;
        DialogInterface.OnClickListener skipListner;
        public void setupDialog(Call<User> userCall,retrofit2.Callback<User> updateDataCallback,DialogInterface.OnClickListener skipListner){
            this.userCall=userCall;
            this.skipListner=skipListner;
            this.updateDataCallback=updateDataCallback;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The call and listeners are not saved, so a dialog the system recreates closes.
            if(userCall==null){
                dismiss();
            }
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_update_again_personal_info)
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sends the stored clone to the stored callback, which on another
                            // failure opens a new dialog with a fresh clone.
                            userCall.enqueue(updateDataCallback);
                        }
                    })
                    .setNegativeButton(R.string.skip, skipListner);

            return builder.create();
        }
    }


    @Override
    public void showMessage(String message){
        // With a null listener the action button is not shown.
        Snackbar snack= Snackbar.make(root,message,Snackbar.LENGTH_LONG).setAction("Action",null);
        View v=snack.getView();
        v.setBackgroundColor(getResources().getColor(R.color.snackbarColorBackground));
        snack.show();
    }

    /**
     * Reached from the skip button and from the retry dialog's skip. The overlay raised here is
     * hidden again only by a refused register or by startNextActivity.
     */
    public void skipAndGoToNextActivity(){
        analiticsSkipLogin(mFirebaseAnalytics);
        callRegisterUser();
        showWaitingToSync();
    }
    private void callRegisterUser(){
        // Registers with the current auth token from FirebaseAuthTokenSynchronizer.
        Call<User> call=getUserService().register(new FirebaseAuthTokenSynchronizer().getAuthToken());
        call.enqueue(registerCallback);
    }
    retrofit2.Callback<User> registerCallback=new retrofit2.Callback<User>() {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if(response.isSuccessful()){
                // Both login paths reach setLoginShowed, but only this one forces the FCM token
                // sync.
                synchronizeFCMtoken();
                initFlow.getInitBrnachSession();
                setLoginShowed();
            }else {
                showMessage("not succesfull: "+response.code());
                // A refused register hides the overlay and leaves the user here to try again.
                hideWaitingToSync();
            }
        }
        @Override
        public void onFailure(Call<User> call, Throwable t) {
            Log.d("Error",""+t.getMessage());
            // On network failure the dialog either retries the whole register call or closes the
            // activity, and the Snackbar is shown as well.
            QuickDialogFactory.getInternetConnectionProblemDialog(
                    (dialogInterface, i)->callRegisterUser(),
                    (dialogInterface, i)->finish())
                    .showDialog(LoginActivity.this,"internet_problem_dialog");
            showMessage(getResources().getString(R.string.error_network));
        }
    };
    private void synchronizeFCMtoken(){
        Log.d(TAG,"firebase fcm token force:"+FirebaseInstanceId.getInstance().getToken());
        // Forces a sync with whatever token FirebaseInstanceId returns at this moment.
        new FirebaseFCMTokenSynchronizer().forceSynchronizeToken(FirebaseInstanceId.getInstance().getToken());
    }
    private void showWaitingToSync(){
        logToServerLoading.setVisibility(View.VISIBLE);
    }
    private void hideWaitingToSync(){
        // INVISIBLE keeps the overlay's layout space.
        logToServerLoading.setVisibility(View.INVISIBLE);
    }
    @Override
    public void startNextActivity(boolean branch_session,String inviteCode) {
        hideWaitingToSync();
        startNextActivityWithDelay( branch_session,inviteCode);

    }
    private void startNextActivityWithDelay(boolean branch_session,String inviteCode){
        Intent intent=new Intent(this,DashboardActivity.class);
        intent.putExtra("branch_session",branch_session);
        intent.putExtra("invite_code",inviteCode);
        // CLEAR_TASK with NEW_TASK makes the dashboard the only activity in a new task, so back
        // does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        // Called after finish() so the fade animations apply to this exit.
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
    }
    class SigningListener implements SigningManager.OnSigningResultListener{

        @Override
        public void onSuccess(@Nullable FirebaseUser user) {
            // accounts without a profile photo have no photo url
            updatePersonalInfo(user.getDisplayName(),user.getPhotoUrl()!=null?user.getPhotoUrl().toString():null);
            // Marks login as shown right away, before the profile update has answered.
            setLoginShowed();
        }

        @Override
        public void onFailure(@NotNull String msg) {
            showMessage(msg);
            hideWaitingToSync();
        }

        @Override
        public void onServerError(@NotNull String msg) {
            showMessage(msg);
            hideWaitingToSync();

        }
    }
    public void setLoginShowed(){
        // Uses the application context and the default preferences file, keyed by the
        // login_view_show string resource.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putBoolean(MyApplication.getInstance().getString(R.string.login_view_show),true);
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();

    }
    private void analiticsStartLoginScreen(FirebaseAnalytics fa){
        fa.logEvent("login_activity",null);
    }
    private void analiticsSkipLogin(FirebaseAnalytics fa){
        fa.logEvent("skip_login",null);
    }


}
