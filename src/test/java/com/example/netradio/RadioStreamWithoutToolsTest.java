package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Runs with a PATH that holds neither ffmpeg nor yt-dlp (see pom.xml). */
@Tag("no-tools")
class RadioStreamWithoutToolsTest {
    @Test
    void onlyMp3PlaysAndTheRestReportTheMissingTool() throws Exception {
        try (Station station = new Station().live("/untyped", null).live("/octet", "application/octet-stream")) {
            station.live("/live.ogg", "audio/ogg").file("/live.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n")
                    .file("/page.html", "text/html", "<html></html>");
            assertEquals("Playing", Game.settledStatus(station.url("/untyped")));
            assertEquals("Playing", Game.settledStatus(station.url("/octet")));
            assertEquals("Error: needs ffmpeg: audio/ogg", Game.settledStatus(station.url("/live.ogg")));
            assertEquals("Error: no ffmpeg", Game.settledStatus(station.url("/live.m3u8")));
            assertEquals("Error: not a stream", Game.settledStatus(station.url("/page.html")));
            assertEquals("Error: no yt-dlp/ffmpeg", Game.settledStatus("https://www.youtube.com/watch?v=radio"));
        }
    }
}
