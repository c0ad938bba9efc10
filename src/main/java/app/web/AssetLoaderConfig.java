/*
 * Collects path rules under one fixed authority through a Builder, and hands the list to
 * AssetLoaderConfig for serving the page's requests.
 */
package app.web;

import java.util.ArrayList;
import java.util.List;

/** The path rules AssetWebViewClient serves the page's requests by. */
public final class AssetLoaderConfig {
    public final List<PathRule> rules;

    public AssetLoaderConfig(List<PathRule> rules) {
        this.rules = rules;
    }

    public static final class Builder {
        private final String authority = "appassets.androidplatform.net";
        /**
         * Rules keep the order they were added in. build passes this same list without copying it,
         * so later addPathHandler calls on the Builder also change an already built config.
         */
        private final List<PathRule> rules = new ArrayList<>();

        public Builder addPathHandler(String pathPrefix, AssetSource handler) {
            rules.add(new PathRule(authority, pathPrefix, handler));
            return this;
        }

        public AssetLoaderConfig build() {
            return new AssetLoaderConfig(rules);
        }
    }
}
