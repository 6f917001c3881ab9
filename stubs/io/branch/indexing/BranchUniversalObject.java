// Stand-in for the Branch SDK content object (io.branch.indexing.BranchUniversalObject):
// generateShortUrl builds the share link locally, carrying the custom metadata as query values.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE {
        PUBLIC
    }

    private String title;
    private String description;
    private String imageUrl;
    private CONTENT_INDEX_MODE indexMode;
    private final ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.addCustomMetadata(key, value);
        return this;
    }

    public ContentMetadata getContentMetadata() {
        return metadata;
    }

    /**
     * Unlike the Branch SDK, the callback runs synchronously, and the title, description, image,
     * index mode and linkProperties never shape the link.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority("revealgame.link").path("invite");
        for (Map.Entry<String, String> entry : metadata.getCustomMetadata().entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        callback.onLinkCreate(link.build().toString(), null);
    }
}
