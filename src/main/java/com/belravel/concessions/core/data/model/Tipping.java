/*
 * Serializable tip settings: a title, preset amounts, whether a custom amount is allowed, and the
 * prompt for it. All fields are read-only through getters.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;
import java.util.List;

public class Tipping implements Serializable {
    private String title;
    private List<Preset> presets;
    private boolean allowsCustom;
    private String customAmountPrompt;

    public String getTitle() {
        return title;
    }

    public List<Preset> getPresets() {
        return presets;
    }

    public boolean isAllowsCustom() {
        return allowsCustom;
    }

    public String getCustomAmountPrompt() {
        return customAmountPrompt;
    }

    /**
     * A named preset amount. It is static nested, so it can exist without a Tipping instance.
     */
    public static class Preset implements Serializable {
        private String name;
        private float amount;

        public String getName() {
            return name;
        }

        /**
         * Primitive, so the checkout's {@code mTip == preset.getAmount()} compares values.
         */
        public float getAmount() {
            return amount;
        }
    }
}
