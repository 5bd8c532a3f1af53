/*
 * Runs RadioStream against a local Station. It checks that audio reaches the sound device, seen
 * through the file named by NETRADIO_SOUND_FILE, and stops within a second. It checks how many
 * redirects and nested playlists are followed and which targets are refused. It also checks that
 * formats other than MP3 and web pages play with the external tools present, and that a station
 * that ends is requested again.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.netradio.client.RadioStream;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RadioStreamTest {
    private static final Path SOUND = Path.of(System.getenv("NETRADIO_SOUND_FILE"));

    @Test
    void playsAnMp3StationToTheSoundDeviceUntilStopped() throws Exception {
        try (Station station = new Station().live("/live.mp3", "audio/mpeg")) {
            // The file is deleted first, so a non-zero length can only come from this stream.
            Files.deleteIfExists(SOUND);
            RadioStream stream = new RadioStream(station.url("/live.mp3"));
            stream.setVolume(1.0F);
            stream.start();
            Game.await("audio written", () -> stream.isPlayingAudio() && "Playing".equals(stream.getStatus().getString())
                    && SOUND.toFile().length() > 0);
            stream.stop();
            long stoppedAt = System.currentTimeMillis();
            Game.await("the stream to stop", () -> !stream.isPlayingAudio());
            assertTrue(System.currentTimeMillis() - stoppedAt < 1000);
        }
    }

    @Test
    void redirectsAndPlaylistsAreFollowedWithinTheirLimits() throws Exception {
        try (Station station = new Station().live("/live.mp3", "audio/mpeg")) {
            // /hop2 to /hop6 each redirect to the next and /hop7 to the live stream. So /hop3
            // needs five redirects and plays, while /hop2 needs six and fails.
            for (int hop = 2; hop <= 6; hop++) station.redirect("/hop" + hop, station.url("/hop" + (hop + 1)));
            station.redirect("/hop7", station.url("/live.mp3")).redirect("/escape", "file:///etc/passwd");
            // /c2.m3u leads to /b.pls, then /a.m3u, then live.mp3, and plays. /c.m3u adds one more
            // playlist level and fails as a bad playlist. A playlist with only a header has no
            // entries and fails too.
            station.file("/a.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Tone\nlive.mp3\n")
                    .file("/b.pls", "audio/x-scpls", "[playlist]\nTitle1=Tone\nFile1=a.m3u\n")
                    .file("/c.m3u", null, "c2.m3u\n").file("/c2.m3u", null, "b.pls\n")
                    .file("/empty.m3u", null, "#EXTM3U\n").file("/bad.m3u", null, "file:///etc/passwd\n");

            assertEquals("Playing", Game.settledStatus(station.url("/hop3")));
            assertEquals("Error: too many redirects", Game.settledStatus(station.url("/hop2")));
            // A redirect or a playlist entry pointing to a file URL ends as not allowed.
            assertEquals("Error: URL not allowed", Game.settledStatus(station.url("/escape")));
            assertEquals("Playing", Game.settledStatus(station.url("/c2.m3u")));
            assertEquals("Error: bad playlist", Game.settledStatus(station.url("/c.m3u")));
            assertEquals("Error: bad playlist", Game.settledStatus(station.url("/empty.m3u")));
            assertEquals("Error: URL not allowed", Game.settledStatus(station.url("/bad.m3u")));
        }
    }

    @Test
    void otherTypesPlayThroughFfmpegAndPagesThroughYtDlp() throws Exception {
        try (Station station = new Station().live("/live.mp3", "audio/mpeg").live("/live.ogg", "audio/ogg")) {
            // The m3u8 lists a finite tone file, and the HTML page embeds the live MP3 in an audio
            // tag.
            station.file("/tone.mp3", "audio/mpeg", Station.TONE)
                    .file("/live.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\ntone.mp3\n")
                    .file("/page.html", "text/html", "<html><body><audio src=\"live.mp3\"></audio></body></html>");
            assertEquals("Playing", Game.settledStatus(station.url("/live.ogg")));
            assertEquals("Playing", Game.settledStatus(station.url("/live.m3u8")));
            assertEquals("Playing", Game.settledStatus(station.url("/page.html")));
        }
    }

    @Test
    void aStationThatEndsIsReconnected() throws Exception {
        try (Station station = new Station().file("/short.mp3", "audio/mpeg", Station.TONE)) {
            RadioStream stream = new RadioStream(station.url("/short.mp3"));
            stream.start();
            // The tone file ends, so a second request for it shows the stream reconnected.
            Game.await("a reconnect", () -> station.hits.containsKey("/short.mp3") && station.hits.get("/short.mp3").get() >= 2);
            stream.stop();
        }
    }
}
