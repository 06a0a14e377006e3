package com.belravel.common.android.ads;

/**
 * Ad placement data (JSON field names).
 */
public class AdsData {

    /** One inline ad: its ad unit and size (e.g. "320x50"). */
    public static class InlineAd {
        public String ad_unit_id;
        public String size;
    }

    /** Inline ads in a list: the first at row starting_index, then every frequency rows. */
    public static class InlineAds {
        public int starting_index;
        public int frequency;
        public InlineAd[] ads;
    }
}
