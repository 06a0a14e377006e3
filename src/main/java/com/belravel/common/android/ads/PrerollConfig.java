package com.belravel.common.android.ads;

import java.util.Map;

/**
 * Preroll ad rules (JSON from the content server). A default instance has an interval of 0,
 * which means no preroll.
 */
public class PrerollConfig {
    public String ad_unit_id;
    public String size;
    /** Plays between prerolls per ad channel; channels not listed use default_interval. */
    public Map<String, Integer> channel_interval;
    public int default_interval;
    /** Keep the play counter across app starts. */
    public boolean persist_counter;
    public int initial_grace_period;
}
