/*
 * Serializable authentication system with a UUID, a list of type names and nested parameters. The
 * nested classes carry one subtitle each for the location and phone-number parameters. Its simple
 * name hides java.lang.System in this package and wherever it is imported, so code there must
 * write java.lang.System in full.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A system the user authenticates with; types are LOCATION, NAME, EMAIL and PHONE_NUMBER.
 */
public class System implements Serializable {
    private String uuid;
    private List<String> types;
    private Parameters parameters;

    public String getUUID() {
        return uuid;
    }

    public List<String> getTypes() {
        return types;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static class Parameters implements Serializable {
        private SubtitleParameters locationSystemParameters;
        private SubtitleParameters phoneNumberParameters;

        public SubtitleParameters getLocationSystemParameters() {
            return locationSystemParameters;
        }

        public SubtitleParameters getPhoneNumberParameters() {
            return phoneNumberParameters;
        }
    }

    public static class SubtitleParameters implements Serializable {
        private String subtitle;

        public String getSubtitle() {
            return subtitle;
        }
    }
}
