// Stand-in for the ticketing SDK's (Presence SDK) experience configuration: the account service's app keys. No registry serves the SDK.
package com.dranotix.presencesdk;

public class ExperienceConfiguration {
    final String subDomain, appId, appName, appSource;
    String apiKey, ssoSigningKey, apiVersion;

    private ExperienceConfiguration(String subDomain, String appId, String appName, String appSource) {
        this.subDomain = subDomain;
        this.appId = appId;
        this.appName = appName;
        this.appSource = appSource;
    }

    public static class Builder {
        private final ExperienceConfiguration config;

        public Builder(String subDomain, String appId, String appName, String appSource) {
            config = new ExperienceConfiguration(subDomain, appId, appName, appSource);
        }

        public Builder setApiKey(String apiKey) {
            config.apiKey = apiKey;
            return this;
        }

        public Builder setSsoSigningKey(String ssoSigningKey) {
            config.ssoSigningKey = ssoSigningKey;
            return this;
        }

        public Builder setApiVersion(String apiVersion) {
            config.apiVersion = apiVersion;
            return this;
        }

        public ExperienceConfiguration build() {
            return config;
        }
    }
}
