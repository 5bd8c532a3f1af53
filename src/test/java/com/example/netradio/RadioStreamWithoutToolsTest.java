/*
 * Runs with neither ffmpeg nor yt-dlp available. MP3 still plays, including responses with no
 * content type or an octet-stream type. Ogg and HLS report that they need ffmpeg, an HTML page is
 * not a stream, and an https page URL asks for yt-dlp.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs with a PATH that holds neither ffmpeg nor yt-dlp (see pom.xml). */
@Tag("no-tools")
class RadioStreamWithoutToolsTest {
    @Test
    void onlyMp3PlaysAndTheRestReportTheMissingTool(@TempDir Path gameDir) throws Exception {
        try (Station station = new Station().live("/untyped", null).live("/octet", "application/octet-stream")) {
            station.live("/live.ogg", "audio/ogg").file("/live.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n")
                    .file("/page.html", "text/html", "<html></html>");
            assertEquals("Playing", Game.settledStatus(station.url("/untyped")));
            assertEquals("Playing", Game.settledStatus(station.url("/octet")));
            assertEquals("Error: needs ffmpeg: audio/ogg", Game.settledStatus(station.url("/live.ogg")));
            assertEquals("Error: no ffmpeg", Game.settledStatus(station.url("/live.m3u8")));
            assertEquals("Error: not a stream", Game.settledStatus(station.url("/page.html")));
            assertEquals("Error: no yt-dlp", Game.settledStatus("https://www.youtube.com/watch?v=radio"));

            // With yt-dlp in the game folder, the page still needs ffmpeg.
            Path previous = FMLPaths.GAMEDIR.get();
            FMLPaths.loadAbsolutePaths(gameDir);
            try {
                // An empty file named yt-dlp in the game folder's netradio directory is enough to
                // pass the yt-dlp check, so the error becomes the missing ffmpeg.
                Files.createFile(Files.createDirectories(gameDir.resolve("netradio")).resolve("yt-dlp"));
                assertEquals("Error: no ffmpeg", Game.settledStatus("https://www.youtube.com/watch?v=radio"));
            } finally {
                FMLPaths.loadAbsolutePaths(previous);
            }
        }
    }
}
