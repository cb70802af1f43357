/*
 * Plain text holder for one locale's consent screens, split into main, info and settings screens;
 * every field is public and stays null until filled.
 */
package io.pelradex.sdk.models.config;

/**
 * The consent screens' texts for one language.
 */
public class PrivacyPolicy {
    /**
     * Names the language these texts belong to; nothing here checks its format.
     */
    public String locale;
    public Main main;
    public Info info;
    public Settings settings;

    public static class Main {
        public String description;
        public String accept;
        public String acceptAll;
        public String settings;
    }

    public static class Info {
        public String title;
        public String description;
        public String back;
    }

    public static class Settings {
        public String title;
        public String personalisedAds;
        public String personalisedContent;
        public String save;
    }
}
