// Stand-in for the Branch SDK link properties (io.branch.referral.util.LinkProperties).
package io.branch.referral.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the Branch SDK class, this has no getters.
 */
public class LinkProperties {
    private String feature;
    private final Map<String, String> controlParams = new HashMap<>();

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }
}
