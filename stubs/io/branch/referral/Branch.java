// Stand-in for the Branch SDK session (io.branch.referral.Branch): the session's referring object
// carries the opening link's "code" query value as custom metadata; no Branch server is asked.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {
    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance;
    }

    /**
     * Unlike the Branch SDK, the listener runs synchronously before this returns, and its error is
     * always null.
     */
    public boolean initSession(BranchUniversalReferralInitListener listener, Uri data, Activity activity) {
        BranchUniversalObject referring = new BranchUniversalObject();
        String code = data == null ? null : data.getQueryParameter("code");
        if (code != null) {
            referring.addContentMetadata("code", code);
        }
        listener.onInitFinished(referring, new LinkProperties(), null);
        return true;
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties,
                            BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
