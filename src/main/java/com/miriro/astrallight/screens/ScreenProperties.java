/*
 * Holds the band ratios that BaseScreen.refreshGroupsLayout uses to split the UI layer, plus the
 * UI fade-in time read by the BaseScreen constructor. Instances come only from the nested Builder,
 * which starts from defaults, lets callers override selected ratios through chained setters, and
 * has build copy them into a fresh object.
 */
package com.miriro.astrallight.screens;

class ScreenProperties {
    /**
     * Share of the available height (stage height minus the dynamic buffer) given to each band.
     */
    float TOP_GROUP_RATIO;
    float CENTER_GROUP_RATIO;
    float BOTTOM_GROUP_RATIO;
    /**
     * Share of the dynamic buffer, which includes any banner offset, added to each band.
     */
    float TOP_GROUP_EXTRA_HEIGHT_RATIO;
    float CENTER_GROUP_EXTRA_HEIGHT_RATIO;
    float BOTTOM_GROUP_EXTRA_HEIGHT_RATIO;
    float TOP_GROUP_BANNER_AD_OFFSET_RATIO;
    float CENTER_GROUP_BANNER_AD_OFFSET_RATIO;
    float BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO;
    /**
     * Seconds for the UI bands to fade in; zero or less means no fade.
     */
    float FADE_IN_TIME = 0f;

    /**
     * Private so instances can only be made through Builder.build.
     */
    private ScreenProperties() {}

    public static class Builder {
        /**
         * Defaults give the top and bottom bands 15% each and the center 70%, with the buffer
         * split the same way.
         */
        private float topGroupRatio = 0.15f;
        private float centerGroupRatio = 0.7f;
        private float bottomGroupRatio = 0.15f;
        private float topGroupExtraHeightRatio = 0.15f;
        private float centerGroupExtraHeightRatio = 0.7f;
        private float bottomGroupExtraHeightRatio = 0.15f;
        private float topGroupBannerAdOffsetRatio = 0.2f;
        private float centerGroupBannerAdOffsetRatio = 0.6f;
        private float bottomGroupBannerAdOffsetRatio = 0.2f;
        private float fadeInTime = 0f;

        /**
         * Each setter returns the same Builder so calls can be chained.
         */
        public Builder setTopGroupRatio(float topGroupRatio) {
            this.topGroupRatio = topGroupRatio;
            return this;
        }

        public Builder setCenterGroupRatio(float centerGroupRatio) {
            this.centerGroupRatio = centerGroupRatio;
            return this;
        }

        public Builder setBottomGroupRatio(float bottomGroupRatio) {
            this.bottomGroupRatio = bottomGroupRatio;
            return this;
        }

        public Builder setTopGroupExtraHeightRatio(float topGroupExtraHeightRatio) {
            this.topGroupExtraHeightRatio = topGroupExtraHeightRatio;
            return this;
        }

        public Builder setCenterGroupExtraHeightRatio(float centerGroupExtraHeightRatio) {
            this.centerGroupExtraHeightRatio = centerGroupExtraHeightRatio;
            return this;
        }

        public Builder setBottomGroupExtraHeightRatio(float bottomGroupExtraHeightRatio) {
            this.bottomGroupExtraHeightRatio = bottomGroupExtraHeightRatio;
            return this;
        }

        /**
         * Each call returns a new ScreenProperties, so one Builder can produce several independent
         * instances.
         */
        public ScreenProperties build() {
            ScreenProperties properties = new ScreenProperties();
            properties.TOP_GROUP_RATIO = topGroupRatio;
            properties.CENTER_GROUP_RATIO = centerGroupRatio;
            properties.BOTTOM_GROUP_RATIO = bottomGroupRatio;
            properties.TOP_GROUP_EXTRA_HEIGHT_RATIO = topGroupExtraHeightRatio;
            properties.CENTER_GROUP_EXTRA_HEIGHT_RATIO = centerGroupExtraHeightRatio;
            properties.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO = bottomGroupExtraHeightRatio;
            properties.TOP_GROUP_BANNER_AD_OFFSET_RATIO = topGroupBannerAdOffsetRatio;
            properties.CENTER_GROUP_BANNER_AD_OFFSET_RATIO = centerGroupBannerAdOffsetRatio;
            properties.BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO = bottomGroupBannerAdOffsetRatio;
            properties.FADE_IN_TIME = fadeInTime;
            return properties;
        }
    }
}
