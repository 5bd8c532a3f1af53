package com.example.netradio;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Allow-list of the addresses a radio may store and play: absolute http or https URLs with a host.
 */
public final class RadioUrls {
    private RadioUrls() {}

    public static boolean isAllowed(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
