/*
 * Checks that RadioUrls.isAllowed accepts absolute http or https URLs with a host, even with the
 * scheme in capitals, and refuses other schemes, scheme-less or hostless URLs, a space and the
 * empty string.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RadioUrlsTest {
    @Test
    void onlyAbsoluteHttpUrlsWithAHostAreAllowed() {
        assertTrue(RadioUrls.isAllowed("http://127.0.0.1:8000/a.mp3"));
        assertTrue(RadioUrls.isAllowed("HTTPS://radio.example/live"));
        for (String url : new String[] {"file:///etc/passwd", "ftp://host/a.mp3", "javascript:alert(1)",
                "radio.example/live", "http:///a.mp3", "http://a b", ""}) {
            assertFalse(RadioUrls.isAllowed(url), url);
        }
    }
}
