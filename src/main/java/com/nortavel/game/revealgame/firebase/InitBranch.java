/*
 * Starts a Branch session for the data URI of the launching intent and passes the result to
 * InitFlowInterface.startNextActivity. On success it passes true with the "code" entry from the
 * link's custom metadata. It passes an empty string when that entry or any object above it is
 * missing. On error it passes false with an empty string and logs the message.
 */
package com.nortavel.game.revealgame.firebase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import io.branch.referral.Branch;

public class InitBranch {

    Activity activity;
    InitFlowInterface initFlowInterface;

    public InitBranch(Activity activity, InitFlowInterface initFlowInterface) {
        this.initFlowInterface = initFlowInterface;
        this.activity = activity;
    }

    /**
     * getIntent is read when this is called, so it must already return the intent that launched
     * the activity.
     */
    public void getInitBrnachSession() {

        Branch branch = Branch.getInstance();

        branch.initSession((referringParams, linkProperties, error) -> {

            if (error == null) {
                if (referringParams != null) {
                    if (referringParams.getContentMetadata() != null) {
                        if (referringParams.getContentMetadata().getCustomMetadata() != null) {
                            String code = referringParams.getContentMetadata().getCustomMetadata().get("code");
                            if (code == null) {
                                code = "";
                            }
                            initFlowInterface.startNextActivity(true, code);
                            // This return skips the fallback call below, so startNextActivity runs
                            // once per callback.
                            return;
                        }
                    }
                }
                initFlowInterface.startNextActivity(true, "");
            } else {
                initFlowInterface.startNextActivity(false, "");
                Log.i("MyApp", error.getMessage());
            }
        }, initFlowInterface.getIntent().getData(), activity);

    }

    public interface InitFlowInterface {
        Intent getIntent();

        void showMessage(String message);

        void startNextActivity(boolean isSuccess, String myInviteCode);
    }
}
