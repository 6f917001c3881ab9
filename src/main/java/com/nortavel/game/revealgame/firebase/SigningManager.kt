/*
 * Signs a user into Firebase Authentication through Facebook login or Google Sign-In, then calls
 * the auth token synchronizer and resyncs the FCM token before reporting success. Both flows
 * launch an external activity, so the hosting activity must forward its onActivityResult here,
 * where Facebook results go to the callback manager and Google results are turned into a
 * credential. Both providers meet in signInCredentials, whose outcome passes through
 * OnTokenRefreshSettingsListener to the optional OnSigningResultListener. Sign-out clears the
 * Firebase session, removes the stored auth token, logs out of the provider and forces an FCM
 * token sync.
 */
package com.nortavel.game.revealgame.firebase

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.nortavel.game.revealgame.R
import java.util.Arrays

/**
 * The activity must be a FragmentActivity because enableAutoManage binds the Google client to its
 * lifecycle; with a null onSigningResultListener every outcome is silently dropped.
 */
class SigningManager(val activity: FragmentActivity,
                     onConnectionFailedListener: GoogleApiClient.OnConnectionFailedListener,
                     private val onSigningResultListener: OnSigningResultListener?) {
    private val TAG = "SigningManager"
    private val mCallbackManager = CallbackManager.Factory.create()
    private val firebaseAuthTokenSynchronizer = FirebaseAuthTokenSynchronizer()
    private val mAuth: FirebaseAuth
    private val mGoogleApiClient: GoogleApiClient
    /**
     * Request code for the Google sign-in intent; onActivityResult checks Facebook request codes
     * first, then this one.
     */
    private val RC_SIGN_IN = 9001

    init {
        mAuth = FirebaseAuth.getInstance()
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        // enableAutoManage connects and disconnects the client with the activity, so no manual
        // connect call appears in this class.
        mGoogleApiClient = GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, onConnectionFailedListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
    }

    /**
     * The login result arrives only after onActivityResult passes the Facebook request code on to
     * mCallbackManager, which then invokes this callback.
     */
    fun signInFacebook() {
        val facebookLoginManager = LoginManager.getInstance()
        facebookLoginManager.registerCallback(mCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        Log.d(TAG, "facebook:onSuccess:" + loginResult)
                        firebaseAuthWithFacebook(loginResult.accessToken, onSigningResultListener)
                    }

                    override fun onCancel() {
                        Log.d(TAG, "facebook:onCancel")
                        onSigningResultListener?.onFailure("Canceled")
                    }

                    override fun onError(error: FacebookException) {
                        Log.d(TAG, "facebook:onError", error)
                        onSigningResultListener?.onFailure("Problem with sign in, sorry")
                    }
                })
        facebookLoginManager.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"))
    }

    /**
     * The listener runs synchronously, right after the local sign-out steps, without waiting on
     * any network result.
     */
    fun signOutFacebook(listener: () -> Unit) {
        mAuth.signOut()
        FirebaseAuthTokenSynchronizer().removeAuthToken()
        LoginManager.getInstance().logOut()
        synchronizeFCMtoken()
        listener.invoke()
    }

    fun signInGoolge() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        activity.startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * The listener receives the Status once Google sign-out completes, which may happen after
     * synchronizeFCMtoken has already run.
     */
    fun signOutGoogle(listener: (Status) -> Unit) {
        mAuth.signOut()
        FirebaseAuthTokenSynchronizer().removeAuthToken()
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback({ listener(it) })
        synchronizeFCMtoken()
    }

    /**
     * Request codes that match neither Facebook nor RC_SIGN_IN are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // Pass the activity result back to the Facebook SDK
            mCallbackManager.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == RC_SIGN_IN) { // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);

            // A null result gives a generic failure; a result with no account is reported as a
            // cancel or an error depending on its status.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result == null) {
                onSigningResultListener?.onFailure("Problem with sign in, sorry")
            } else if (result.signInAccount == null) {
                if (result.status.isCanceled) {
                    onSigningResultListener?.onFailure("Sign in canceled")
                } else {
                    onSigningResultListener?.onFailure("Problem with sign in, sorry")
                }
            } else {
                // signInAccount was checked as non-null in the preceding branch, so the assertion
                // cannot throw here.
                firebaseAuthWithGoogle(result.signInAccount!!, onSigningResultListener)
            }
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount
                                       , onSigningResultListener: OnSigningResultListener?) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id)

        // Only the ID token is used to build the credential; the access-token argument is passed
        // as null.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        signInCredentials(credential, onSigningResultListener)
    }

    private fun firebaseAuthWithFacebook(token: AccessToken, onSigningResultListener: OnSigningResultListener?) {
        Log.d(TAG, "handleFacebookAccessToken:" + token)

        val credential = FacebookAuthProvider.getCredential(token.token)
        signInCredentials(credential, onSigningResultListener)
    }

    /**
     * The completion listener is scoped to the activity, so it is removed if the activity stops
     * before sign-in finishes.
     */
    private fun signInCredentials(credential: AuthCredential, listener: OnSigningResultListener?) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        Log.d(TAG, "signInWithCredential:success")
                        val user = mAuth.currentUser
                        // Success is not reported yet; it is deferred until the token refresh
                        // calls back, and user may be null.
                        firebaseAuthTokenSynchronizer.refreshToken(OnTokenRefreshSettingsListener(user
                                , listener))
                    } else {
                        Log.w(TAG, "signInWithCredential:failure", task.exception)
                        listener?.onFailure("Authentication failure")
                    }
                }
    }

    /**
     * Forwards the current FCM registration token, which may be null if none has been issued yet,
     * to a new FirebaseFCMTokenSynchronizer.
     */
    private fun synchronizeFCMtoken() {
        Log.d(TAG, "firebase fcm token force")
        FirebaseFCMTokenSynchronizer().forceSynchronizeToken(FirebaseInstanceId.getInstance().token)
    }

    /**
     * Inner class so it can call synchronizeFCMtoken; it maps the token-refresh outcomes onto the
     * three signing callbacks.
     */
    inner class OnTokenRefreshSettingsListener(var user: FirebaseUser?, var signingListener: OnSigningResultListener?) : FirebaseAuthTokenSynchronizer.OnTokenRefreshedListener {

        override fun onTokenRefreshed() {
            synchronizeFCMtoken()
            signingListener?.onSuccess(user)
        }

        override fun onError(message: String) {
            signingListener?.onServerError(message)
        }

        /**
         * The incoming message is discarded and a fixed failure text is sent instead.
         */
        override fun onEmptyAuthUser(message: String) {
            signingListener?.onFailure("It is not possible to get auth user")
        }
    }

    /**
     * Callbacks may fire on the main thread from the Firebase task listener or from the Facebook
     * and Google result paths.
     */
    interface OnSigningResultListener {
        fun onSuccess(user: FirebaseUser?)
        fun onServerError(msg: String)
        fun onFailure(msg: String)
    }
}
