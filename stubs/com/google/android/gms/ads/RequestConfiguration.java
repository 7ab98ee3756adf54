// Stand-in for Google Mobile Ads (an ad service, not rebuilt): it never has an ad to show, so every
// load reports "no fill".
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final int tagForChildDirectedTreatment;
    private final String maxAdContentRating;
    private final List<String> testDeviceIds;

    private RequestConfiguration(int tag, String rating, List<String> ids) {
        tagForChildDirectedTreatment = tag;
        maxAdContentRating = rating;
        testDeviceIds = ids;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setMaxAdContentRating(maxAdContentRating).setTestDeviceIds(testDeviceIds);
    }

    public static class Builder {
        private int tag = -1;
        private String rating = "";
        private List<String> ids = new ArrayList<>();

        /**
         * These setters store any value, unlike the Mobile Ads SDK, which rejects a tag other than
         * -1, 0 or 1 and a rating other than G, PG, T, MA or empty.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            this.rating = rating;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            this.ids = ids;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tag, rating, ids);
        }
    }
}
