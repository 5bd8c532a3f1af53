package com.example.netradio.client;

import com.example.netradio.NetRadio;
import com.example.netradio.RadioUrls;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import net.minecraft.network.chat.Component;

/**
 * Plays one web radio stream and reconnects when the source drops it.
 *
 * <p>Three ways to get audio are supported: a direct MP3 stream, an HLS/ffmpeg
 * stream (m3u8), and a link that is not audio at all (a YouTube/SoundCloud page
 * and the like) which is first resolved to a direct stream by yt-dlp. That last
 * way needs both yt-dlp and ffmpeg to be found.
 */
public final class RadioStream {

    /** Hosts whose URLs are on-demand pages rather than a live stream. */
    private static final List<String> RESOLVER_HOSTS = List.of(
            "youtube.com", "youtu.be", "soundcloud.com", "bandcamp.com",
            "music.yandex.ru", "music.yandex.com", "vk.com", "vk.ru",
            "twitch.tv", "mixcloud.com", "rutube.ru");

    private static final String USER_AGENT = "Mozilla/5.0 NetRadio/1.0 (Minecraft mod)";
    private static final int MAX_REDIRECTS = 5;
    private static final int MAX_PLAYLIST_DEPTH = 3;

    /** Sample rate of the PCM that ffmpeg is asked to produce. */
    private static final int PCM_RATE = 44100;

    private final String url;

    private volatile boolean running = true;
    /**
     * Starts at 0, so audio stays silent until setVolume is called.
     */
    private volatile float volume;
    private volatile Component status = Component.translatable("netradio.status.connecting");
    private volatile boolean playingAudio;

    /** All three are touched from both the owning thread and {@link #stop()}. */
    private volatile HttpURLConnection connection;
    private volatile Process process;
    private volatile SourceDataLine line;

    /** A problem worth showing the user: the error is itself a translation key. */
    private static final class RadioException extends IOException {

        private final Component message;

        RadioException(String key, Object... args) {
            // The key doubles as the exception message, so logs show it.
            super(key);
            this.message = Component.translatable(key, args);
        }

        Component message() {
            return message;
        }
    }

    public RadioStream(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Component getStatus() {
        return status;
    }

    /** Whether audio is currently being written to the sound line. */
    public boolean isPlayingAudio() {
        return playingAudio;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
    }

    public void start() {
        // A daemon thread, so it does not keep the JVM running.
        Thread thread = new Thread(this::run, "NetRadio stream");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        // Cleared before closing, so run() sees the stop when its blocked calls fail.
        running = false;
        closeResources();
    }

    /** Keeps trying for as long as the user still wants this stream. */
    private void run() {
        while (running) {
            try {
                status = Component.translatable("netradio.status.connecting");

                // Checked again on every attempt, including reconnects.
                if (!RadioUrls.isAllowed(url)) {
                    throw new RadioException("netradio.error.bad_url");
                }

                play(url, 0);

                if (running) {
                    status = Component.translatable("netradio.status.reconnecting");
                    sleep(1500);
                }
            } catch (RadioException problem) {
                // After stop(), closed connections, processes and lines make the blocked call
                // throw. Those errors are dropped here, and finally still runs.
                if (!running) {
                    return;
                }
                status = Component.translatable("netradio.status.error", problem.message());
                sleep(10000);
            } catch (Exception problem) {
                if (!running) {
                    return;
                }
                NetRadio.LOGGER.warn("Radio stream {} failed: {}", url, problem.toString());
                String detail = problem.getMessage() != null
                        ? problem.getMessage()
                        : problem.getClass().getSimpleName();
                status = Component.translatable("netradio.status.error", detail);
                sleep(5000);
            } finally {
                // Clearing the line here means the next attempt opens a new one with the format it
                // actually decodes.
                playingAudio = false;
                closeResources();
            }
        }
    }

    /**
     * Plays an endpoint and returns when it ends or fails. Webpages are handed
     * to yt-dlp and playlists are unwrapped here.
     */
    private void play(String target, int depth) throws Exception {
        if (needsResolver(target)) {
            playWithResolver(target);
            return;
        }

        HttpURLConnection c = open(target);
        String type = lower(c.getContentType());
        String path = lower(c.getURL().getPath());

        // HLS must be tested before the playlist check, because "mpegurl" also matches
        // "vnd.apple.mpegurl".
        boolean hls = type.contains("vnd.apple.mpegurl") || path.endsWith(".m3u8");
        boolean playlist = type.contains("mpegurl") || type.contains("scpls")
                || path.endsWith(".m3u") || path.endsWith(".pls");

        if (hls) {
            // ffmpeg opens its own connection, so this one is released first.
            disconnect();
            playWithFfmpeg(requireTool("ffmpeg", "netradio.error.no_ffmpeg"), c.getURL().toString());
            return;
        }

        if (playlist) {
            // Only the first 64 KiB is read; anything after it is ignored.
            String body = readText(c.getInputStream(), 65536);
            disconnect();

            if (body.contains("#EXT-X-")) {
                // An HLS playlist spotted by its body rather than by its type.
                playWithFfmpeg(requireTool("ffmpeg", "netradio.error.no_ffmpeg"), c.getURL().toString());
                return;
            }

            String next = parsePlaylist(body);
            // Depths 0, 1 and 2 may follow an entry, so at most three nested playlists are
            // unwrapped.
            if (next == null || depth >= MAX_PLAYLIST_DEPTH) {
                throw new RadioException("netradio.error.playlist");
            }

            // Relative entries are resolved against the final URL reached after redirects.
            String resolved = c.getURL().toURI().resolve(next).toString();
            if (!RadioUrls.isAllowed(resolved)) {
                throw new RadioException("netradio.error.bad_url");
            }
            play(resolved, depth + 1);
            return;
        }

        // Playlists are handled above this point, since "mpeg" is also part of "mpegurl".
        if (type.contains("mpeg") || type.contains("mp3") || path.endsWith(".mp3")) {
            playMp3(c.getInputStream());
            return;
        }

        if (type.startsWith("text/html")) {
            // A normal browsing page (or a YouTube watch?v= page) - it is only
            // audio if yt-dlp can lift one out of it.
            disconnect();
            if (ExternalTools.find("yt-dlp") == null) {
                throw new RadioException("netradio.error.webpage");
            }
            playWithResolver(target);
            return;
        }

        // With ffmpeg present, every remaining type, including an empty one, goes to ffmpeg.
        Path ffmpeg = ExternalTools.find("ffmpeg");
        if (ffmpeg != null) {
            // AAC/ADTS, Ogg/Opus, FLAC... whatever the station sends.
            disconnect();
            playWithFfmpeg(ffmpeg, c.getURL().toString());
            return;
        }

        // No ffmpeg: an MP3 that is served under a wrong content type still works.
        if (type.isEmpty() || type.contains("octet-stream")) {
            playMp3(c.getInputStream());
            return;
        }

        // Any other known type cannot be played without ffmpeg.
        throw new RadioException("netradio.error.unsupported", type);
    }

    private HttpURLConnection open(String target) throws IOException {
        String current = target;

        for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
            URL u = URI.create(current).toURL();
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            // Redirects are followed here rather than by the connection, so every hop passes
            // RadioUrls.isAllowed. The loop makes at most six requests: five redirects are
            // followed, and a sixth fails with "too many redirects".
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setRequestProperty("User-Agent", USER_AGENT);
            c.setRequestProperty("Icy-MetaData", "0");
            c.setRequestProperty("Accept", "*/*");
            // Stored before the blocking getResponseCode call, so stop() can disconnect a connect
            // or read that is still hanging.
            this.connection = c;

            int code = c.getResponseCode();
            if (code >= 300 && code < 400) {
                String location = c.getHeaderField("Location");
                c.disconnect();
                if (location == null) {
                    throw new IOException("HTTP " + code);
                }
                current = URI.create(current).resolve(location).toString();
                if (!RadioUrls.isAllowed(current)) {
                    throw new RadioException("netradio.error.bad_url");
                }
                continue;
            }

            if (code != 200) {
                c.disconnect();
                throw new IOException("HTTP " + code);
            }
            return c;
        }

        throw new IOException("too many redirects");
    }

    /** Pulls the first stream URL out of an m3u/pls playlist. */
    private static String parsePlaylist(String body) {
        for (String raw : body.split("\\r?\\n")) {
            String line = raw.trim();

            // "[" skips the PLS "[playlist]" section header.
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("[")) {
                continue;
            }

            // PLS: "File1=http://...". M3U: the entry itself.
            int eq = line.indexOf('=');
            // Matches "File" in any case. Other key=value lines such as Title1= are skipped.
            if (line.regionMatches(true, 0, "File", 0, 4) && eq > 0) {
                return line.substring(eq + 1).trim();
            }
            if (!line.contains("=")) {
                return line;
            }
        }
        return null;
    }

    private void playMp3(InputStream in) throws Exception {
        Bitstream bitstream = new Bitstream(new BufferedInputStream(in, 65536));
        Decoder decoder = new Decoder();
        byte[] bytes = new byte[0];

        try {
            while (running) {
                Header header = bitstream.readFrame();
                // A null header means the stream ended. Returning normally makes run() reconnect
                // after 1.5 s.
                if (header == null) {
                    return;
                }

                SampleBuffer output;
                try {
                    output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                } catch (DecoderException bad) {
                    // One broken frame is not worth dropping the connection.
                    bitstream.closeFrame();
                    continue;
                }
                bitstream.closeFrame();

                // The line is opened from the first decoded frame's rate and channel count. Later
                // frames in another format are written to it unchanged.
                if (line == null) {
                    openLine(output.getSampleFrequency(), output.getChannelCount());
                }

                short[] samples = output.getBuffer();
                int length = output.getBufferLength();

                // Grows to fit the largest frame seen and is reused, never shrunk.
                if (bytes.length < length * 2) {
                    bytes = new byte[length * 2];
                }

                float v = volume;
                for (int i = 0; i < length; i++) {
                    int s = Math.round(samples[i] * v);

                    // javax.sound wants little-endian PCM.
                    bytes[i * 2] = (byte) s;
                    bytes[i * 2 + 1] = (byte) (s >> 8);
                }

                line.write(bytes, 0, length * 2);
            }
        } finally {
            try {
                bitstream.close();
            } catch (BitstreamException ignored) {
                // Nothing useful to do about a failed close.
            }
        }
    }

    /**
     * Transcodes whatever ffmpeg is given (a stream URL, an m3u8, a local file)
     * to stereo 16-bit PCM and plays that.
     */
    private void playWithFfmpeg(Path ffmpeg, String source) throws Exception {
        status = Component.translatable("netradio.status.connecting");

        ProcessBuilder pb = new ProcessBuilder(
                ffmpeg.toString(),
                "-nostdin", "-hide_banner", "-loglevel", "error",
                "-user_agent", USER_AGENT,
                // Let ffmpeg reconnect when the source drops.
                "-reconnect", "1", "-reconnect_streamed", "1",
                "-reconnect_delay_max", "5",
                "-i", source,
                "-vn", "-f", "s16le", "-ar", String.valueOf(PCM_RATE), "-ac", "2", "-");
        // stderr is discarded so that an unread pipe cannot fill up and stall the process.
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);

        Process p = pb.start();
        this.process = p;

        InputStream in = p.getInputStream();
        byte[] buffer = new byte[8192];

        while (running) {
            // Whole 16-bit samples only.
            int n = in.readNBytes(buffer, 0, buffer.length) & ~1;
            if (n <= 0) {
                return;
            }

            if (line == null) {
                openLine(PCM_RATE, 2);
            }

            float v = volume;
            for (int i = 0; i < n; i += 2) {
                // Rebuilds the signed little-endian sample, scales it and writes it back in place.
                // Bytes 0x00,0x80 give -32768; at volume 0.5 that is -16384, written as 0x00,0xC0.
                // Volume is clamped to 0..1, so the result always fits in 16 bits.
                int s = Math.round((short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8)) * v);
                buffer[i] = (byte) s;
                buffer[i + 1] = (byte) (s >> 8);
            }

            line.write(buffer, 0, n);
        }
    }

    /**
     * Asks yt-dlp for the direct audio URL of a page, then plays it with
     * ffmpeg. This is called again on every reconnect.
     */
    private void playWithResolver(String page) throws Exception {
        Path ytdlp = requireTool("yt-dlp", "netradio.error.no_ytdlp");
        Path ffmpeg = requireTool("ffmpeg", "netradio.error.no_ffmpeg");

        status = Component.translatable("netradio.status.resolving");

        // The "--" makes a page that starts with "-" count as a URL rather than an option.
        ProcessBuilder pb = new ProcessBuilder(
                ytdlp.toString(),
                "--no-playlist", "--no-warnings",
                // Best audio-only format, or the best combined one when there is none.
                "-f", "bestaudio/best",
                "-g",
                "--", page);
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);

        Process p = pb.start();
        this.process = p;

        String direct = null;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String out;
            while ((out = reader.readLine()) != null) {
                // Keep the first printed line that is an allowed URL.
                if (direct == null && RadioUrls.isAllowed(out.trim())) {
                    direct = out.trim();
                }
            }
        }

        // Waits only after stdout has reached EOF; a process still alive after 60 s is killed.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        // Cleared so closeResources does not kill an already finished resolver.
        this.process = null;

        // stop() may have been called while resolving; in that case nothing is played.
        if (!running) {
            return;
        }
        if (direct == null) {
            throw new IOException("yt-dlp could not get audio from this link");
        }

        playWithFfmpeg(ffmpeg, direct);
    }

    private void openLine(float sampleRate, int channels) throws LineUnavailableException {
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);

        SourceDataLine l = AudioSystem.getSourceDataLine(format);
        // Half a second of buffer.
        l.open(format, (int) (sampleRate * channels * 2 * 0.5f));
        l.start();

        this.line = l;
        this.playingAudio = true;
        this.status = Component.translatable("netradio.status.playing");
    }

    private static boolean needsResolver(String target) {
        String host;
        try {
            // A URI without a host lowers to "", which matches no entry. The leading "." in the
            // suffix test stops "notyoutube.com" from matching.
            host = lower(URI.create(target).getHost());
        } catch (IllegalArgumentException ignored) {
            return false;
        }

        for (String resolverHost : RESOLVER_HOSTS) {
            if (host.equals(resolverHost) || host.endsWith("." + resolverHost)) {
                return true;
            }
        }
        return false;
    }

    private static Path requireTool(String name, String errorKey) throws RadioException {
        Path tool = ExternalTools.find(name);
        if (tool == null) {
            throw new RadioException(errorKey);
        }
        return tool;
    }

    private static String readText(InputStream in, int limit) throws IOException {
        // Closes the stream once the prefix has been read.
        try (in) {
            return new String(in.readNBytes(limit), StandardCharsets.UTF_8);
        }
    }

    private static String lower(String s) {
        // Locale.ROOT avoids locale-specific case rules when comparing types, paths and hosts.
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /**
     * The field is cleared before disconnecting, so a repeated call finds nothing to close.
     */
    private void disconnect() {
        HttpURLConnection c = connection;
        connection = null;
        if (c != null) {
            c.disconnect();
        }
    }

    private void closeResources() {
        disconnect();

        Process p = this.process;
        this.process = null;
        if (p != null) {
            p.destroyForcibly();
        }

        SourceDataLine l = this.line;
        this.line = null;
        if (l != null) {
            // stop and flush throw away queued audio, so playback halts at once instead of
            // draining.
            l.stop();
            l.flush();
            l.close();
        }
    }

    /**
     * Polls running every 100 ms, so stop() cuts a wait short within about that time. An interrupt
     * ends only this wait, not the loop in run().
     */
    private void sleep(long millis) {
        long end = System.currentTimeMillis() + millis;

        while (running && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException interrupted) {
                return;
            }
        }
    }
}
