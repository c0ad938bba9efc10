/*
 * Holds one immutable routing entry, created once for each addPathHandler call on
 * AssetLoaderConfig.Builder.
 */
package app.web;

/** Requests to https://authority/pathPrefix... go to handler. */
public final class PathRule {
    public final String authority;
    public final String pathPrefix;
    public final AssetSource handler;

    public PathRule(String authority, String pathPrefix, AssetSource handler) {
        this.authority = authority;
        this.pathPrefix = pathPrefix;
        this.handler = handler;
    }
}
