/*
 * Client screen for the radio block at one position. It lays out a URL field, play/stop/done
 * buttons and a volume slider inside a fixed 280x190 panel centred on the window, and repaints the
 * wooden case, grille and dial every frame in renderBackground. Play, Enter and volume changes
 * send payloads to the server keyed by that position, and volume is also applied locally. The
 * block entity is looked up fresh through getRadio on each use, and tick closes the screen once it
 * is gone. Grille and dial show three states: stopped, switched on but not audible according to
 * RadioClient, and audible.
 */
package com.example.netradio.client;

import com.example.netradio.block.RadioBlockEntity;
import com.example.netradio.network.SetRadioPayload;
import com.example.netradio.network.SetVolumePayload;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Screen for {@link com.example.netradio.block.RadioBlockEntity}:
 * a wooden case with a perforated speaker grille, a stylised receiver dial showing
 * the playback status, a URL field, play/stop buttons and a volume slider.
 * The layout is fixed and centred.
 */
public class RadioScreen extends Screen {
    /**
     * Panel size in pixels; init centres the panel with these and every draw offset is relative to
     * its top-left corner.
     */
    private static final int W = 280;
    private static final int H = 190;

    // Wood grain shades, alternating down the case.
    private static final int FRAME = 0xFF3B2414; // outer edge
    /**
     * Four shades that drawCase picks from with floorMod, so any stripe index maps into the array.
     */
    private static final int[] WOOD = {0xFF6B4226, 0xFF74482A, 0xFF5E3A21, 0xFF7A4D2D};
    private static final int METAL = 0xFF2B2B2B; // grille bezel
    private static final int METAL_DARK = 0xFF1A1A1A;
    /**
     * Also used as the dark one-pixel border of the slider, the buttons and the lamps.
     */
    private static final int HOLE = 0xFF111111; // grille holes when silent

    // Amber receiver-dial palette.
    private static final int AMBER = 0xFFE8B23A;
    private static final int AMBER_LIGHT = 0xFFF2C65A;
    private static final int AMBER_DARK = 0xFFB07E1C;
    private static final int INK = 0xFF3A2208;
    private static final int NEEDLE = 0xFFC0281E;
    private static final int CREAM = 0xFFE8D8B0; // labels

    /**
     * Identifies the radio; every payload and every RadioClient lookup is keyed by it.
     */
    private final BlockPos pos;
    private EditBox urlBox;
    private VolumeSlider volumeSlider;
    /**
     * Recomputed in init and read by all rendering, so drawing always follows the current window
     * size.
     */
    private int left, top;

    protected RadioScreen(BlockPos pos) {
        super(Component.translatable("block.netradio.radio"));
        this.pos = pos;
    }

    @Override
    protected void init() {
        // Example: a window 480 wide gives left = (480 - 280) / 2 = 100; a window narrower than W
        // gives a negative left.
        left = (this.width - W) / 2;
        top = (this.height - H) / 2;

        // init runs again when the window is resized, so the URL already typed is carried over
        // instead of being reloaded from the block entity.
        String previousValue = urlBox == null ? null : urlBox.getValue();
        urlBox = new EditBox(this.font, left + 14, top + 125, 252, 10, Component.translatable("netradio.gui.url"));
        urlBox.setBordered(false);
        urlBox.setMaxLength(1024);
        urlBox.setTextColor(AMBER);
        urlBox.setHint(Component.translatable("netradio.gui.hint").withColor(0xFF6E5A3A));
        // Null when there is no level or no radio at pos; the field then starts empty and shows
        // the hint.
        RadioBlockEntity be = getRadio();
        if (previousValue != null) urlBox.setValue(previousValue);
        else if (be != null) urlBox.setValue(be.getUrl());
        addRenderableWidget(urlBox);
        setInitialFocus(urlBox);

        int btnY = top + 72;
        // The lamp suppliers query the block entity at render time, so the lamps follow the synced
        // playing flag rather than the last button pressed.
        addRenderableWidget(new RadioButton(left + 100, btnY, 54, 20,
                Component.translatable("netradio.gui.play"), b -> send(true), 0xFF3FD34A, () -> isRadioOn()));
        addRenderableWidget(new RadioButton(left + 158, btnY, 54, 20,
                Component.translatable("netradio.gui.stop"), b -> send(false), 0xFFE0402F, () -> !isRadioOn()));
        // A lamp colour of 0 with a null supplier means this button draws no lamp.
        addRenderableWidget(new RadioButton(left + 216, btnY, 54, 20,
                Component.translatable("netradio.gui.done"), b -> onClose(), 0, null));

        // Priority is the existing slider value (kept across a resize), then the block entity,
        // then the default.
        double volume = volumeSlider != null ? volumeSlider.volume() : (be != null ? be.getVolume() : RadioBlockEntity.DEFAULT_VOLUME);
        volumeSlider = addRenderableWidget(new VolumeSlider(left + 84, top + 145, 186, 12, volume));
    }

    @Nullable
    private RadioBlockEntity getRadio() {
        // Returns null when there is no client level, or when the block entity at pos is missing
        // or not a radio.
        if (minecraft == null || minecraft.level == null) return null;
        return minecraft.level.getBlockEntity(pos) instanceof RadioBlockEntity r ? r : null;
    }

    private boolean isRadioOn() {
        RadioBlockEntity be = getRadio();
        return be != null && be.isPlaying();
    }

    private void send(boolean play) {
        // Stop also sends the current trimmed URL, with play false.
        PacketDistributor.sendToServer(new SetRadioPayload(pos, urlBox.getValue().trim(), play));
    }

    private void sendVolume(float volume) {
        RadioBlockEntity be = getRadio();
        // Setting it locally first makes the slider take effect without waiting for the server
        // round trip.
        if (be != null) be.setVolume(volume); // apply locally right away
        PacketDistributor.sendToServer(new SetVolumePayload(pos, volume));
    }

    @Override
    public void tick() {
        // Closes the screen when no radio block entity is found at pos any more, such as after the
        // block is removed.
        if (getRadio() == null) onClose();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        // Returning true before super keeps Enter from reaching the focused URL field; it acts as
        // Play.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            send(true);
            return true;
        }
        return super.keyPressed(key, scanCode, mods);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        long time = Util.getMillis();

        RadioBlockEntity be = getRadio();
        boolean playing = be != null && be.isPlaying();
        // full needs both the synced playing flag and RadioClient reporting that audio is actually
        // playing at pos.
        boolean full = playing && RadioClient.isActuallyPlaying(pos);

        drawCase(graphics);
        drawGrille(graphics, left + 10, top + 10, 80, 92, full, time);
        drawDial(graphics, left + 100, top + 10, 170, 54, be, playing, full, time);

        graphics.drawString(this.font, Component.translatable("netradio.gui.url"), left + 10, top + 108, CREAM, true);
        bevel(graphics, left + 10, top + 120, 260, 18, 0xFF1A120A, METAL_DARK, 0xFF4A3420);

        graphics.drawString(this.font, Component.translatable("netradio.gui.volume"), left + 10, top + 147, CREAM, true);
        // The range is truncated to a whole number for display.
        graphics.drawString(this.font, Component.translatable("netradio.gui.range", (int) RadioClient.RANGE),
                left + 10, top + 170, 0xFFC8B090, false);
    }

    // ---------------------------------------------------------------- case & panels

    /** Painted wood case: dark frame + striped wood grain + a few horizontal grain lines. */
    private void drawCase(GuiGraphics g) {
        // Frame slab — everything else is drawn on top of it.
        g.fill(left, top, left + W, top + H, FRAME);

        // Plank field — a few horizontal strokes of alternating shades give it grain.
        final int plank = 2;
        for (int y = top + 3; y < top + H - 3; y += plank) {
            // The stripe index is scaled by 7 to scatter the shades; e.g. y - top = 3 gives 3*7/2
            // = 10, and floorMod(10, 4) = 2.
            int shade = WOOD[Math.floorMod(((y - top) * 7 / plank), WOOD.length)];
            // Math.min stops the last stripe at the inner edge of the frame.
            g.fill(left + 3, y, left + W - 3, Math.min(y + plank, top + H - 3), shade);
        }
        // Horizontal grain lines (semi-transparent so the wood still shows through).
        for (int i = 0; i < 6; i++) {
            int sy = top + 12 + i * 26;
            int sx = left + 3 + (i * 37) % 60;
            g.fill(sx, sy, sx + 40 + (i * 13) % 50, sy + 1, 0x40000000);
        }
        // Subtle top highlight + bottom shadow on the frame.
        g.fill(left + 3, top + 3, left + W - 3, top + 4, 0x30FFFFFF);
        g.fill(left + 3, top + H - 4, left + W - 3, top + H - 3, 0x40000000);
    }

    /** Framed metal perforated speaker grille; soft amber glow ring while playing. */
    private void drawGrille(GuiGraphics g, int x, int y, int w, int h, boolean full, long time) {
        bevel(g, x, y, w, h, METAL, METAL_DARK, 0xFF4A4A4A);
        final int ix = x + 5, iy = y + 5, iw = w - 10, ih = h - 10;
        final int step = 6;
        // The centre of the inner area, from which the glow ripples outward.
        final float cx = ix + iw / 2f, cy = iy + ih / 2f;
        for (int yy = iy; yy < y + h - 4; yy += step) {
            for (int xx = ix; xx < x + w - 4; xx += step) {
                int col = HOLE;
                if (full) {
                    // The sine of distance times 0.25 minus time/120 forms rings that move outward
                    // over time; only the positive half glows, so glow ranges from 0 to 70.
                    float phase = Mth.sin(Mth.sqrt((xx - cx) * (xx - cx) + (yy - cy) * (yy - cy)) * 0.25f - time / 120f);
                    int glow = (int) (Math.max(0f, phase) * 70f);
                    // The red channel gets the full glow and green two thirds, blue stays at 0x11,
                    // so at peak the hole is 0x57,0x3F,0x11, an amber tint.
                    col = 0xFF000000 | (Math.min(255, 0x11 + glow) << 16) | (Math.min(255, 0x11 + glow * 2 / 3) << 8) | 0x11;
                }
                g.fill(xx, yy, xx + 2, yy + 2, col);
            }
        }
    }

    /** Receiver dial: track, tick scale, title + status, audio-level VU bars, sweep needle. */
    private void drawDial(GuiGraphics g, int x, int y, int w, int h, @Nullable RadioBlockEntity be,
                          boolean playing, boolean full, long time) {
        // Panel — an amber strip for the dial to sit on.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, FRAME);
        g.fillGradient(x, y, x + w, y + h, AMBER_LIGHT, AMBER_DARK);
        g.fill(x, y, x + w, y + 1, 0x60FFFFFF); // glossy top highlight

        // Tick scale along the bottom.
        int scaleY = y + h - 6;
        for (int i = 0; i <= 32; i++) {
            // 33 ticks span w - 12 pixels using integer division; every fourth tick is 5 pixels
            // tall, the others 2.
            int tx = x + 6 + i * (w - 12) / 32;
            g.fill(tx, scaleY - (i % 4 == 0 ? 5 : 2), tx + 1, scaleY, INK);
        }
        g.fill(x + 6, scaleY, x + w - 6, scaleY + 1, INK);

        // Screen title.
        g.drawString(this.font, title.copy().withStyle(s -> s.withBold(true)), x + 5, y + 4, INK, false);

        // Status line.
        Component status = statusText(be, playing);
        // Truncated to w - 48 pixels so the text stays clear of the VU bars drawn in the right 40
        // pixels.
        g.drawString(this.font, this.font.plainSubstrByWidth(status.getString(), w - 48), x + 5, y + 16, INK, false);

        // Audio-level VU bars (only while the stream is actually audible).
        if (full) {
            int bars = 7;
            for (int i = 0; i < bars; i++) {
                // Each bar has its own period (90 + 17i) and phase offset, so the bars move out of
                // step; s lies in 0..1.
                float s = 0.5f + 0.5f * Mth.sin(time / (90f + i * 17f) + i * 1.7f);
                // Bar height therefore ranges from 2 to 12 pixels.
                int bh = 2 + (int) (s * 10f);
                int bx = x + w - 40 + i * 5;
                // Every bar ends at y + 25, so the bars grow upward from a common baseline.
                g.fill(bx, y + 15 - bh + 10, bx + 3, y + 25, INK);
            }
        }

        // Needle value (0..1 across the scale). Stable while silent; while switched on but
        // not audible it sweeps so the user sees activity.
        String url = be == null ? "" : be.getUrl();
        // The low 16 bits of the URL hash map into 0.1..0.9, so the same URL always parks the
        // needle at the same spot; no URL gives 0.12.
        float base = url.isEmpty() ? 0.12f : 0.1f + 0.8f * ((url.hashCode() & 0xFFFF) / 65535f);
        float value;
        if (playing && !full) {
            // On but not audible: the needle sweeps from 0.08 to 0.92 and back.
            value = 0.5f + 0.42f * Mth.sin(time / 400f);
        } else {
            // Audible: the needle jitters by at most 0.004 around its base; stopped: it stays
            // exactly at base.
            value = base + (full ? 0.004f * Mth.sin(time / 70f) : 0f);
        }
        // Maps the 0..1 value onto the same span as the tick scale.
        int nx = x + 6 + (int) (value * (w - 12));
        g.fill(nx, y + 28, nx + 1, scaleY + 2, NEEDLE);
        g.fill(nx - 1, y + 28, nx + 2, y + 29, NEEDLE);
    }

    private Component statusText(@Nullable RadioBlockEntity be, boolean playing) {
        // Shows stopped without asking RadioClient; when RadioClient has no status for pos, the
        // radio is reported as out of range.
        if (be == null || !playing) return Component.translatable("netradio.status.stopped");
        Component s = RadioClient.status(pos);
        return s != null ? s : Component.translatable("netradio.status.out_of_range");
    }

    /** Inset "engraved" rect: fill + light top/left edge + dark bottom/right edge. */
    private static void bevel(GuiGraphics g, int x, int y, int w, int h, int fill, int light, int dark) {
        // The dark bottom and right edges are drawn last, so they cover the light edges where they
        // meet at the corners.
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 1, light);
        g.fill(x, y, x + 1, y + h, light);
        g.fill(x, y + h - 1, x + w, y + h, dark);
        g.fill(x + w - 1, y, x + w, y + h, dark);
    }

    // ---------------------------------------------------------------- widgets

    /** Volume slider (0-100%) that sends the new volume whenever the whole percent changes. */
    private final class VolumeSlider extends AbstractSliderButton {
        /**
         * The last whole percent sent, so dragging only sends a payload when the rounded percent
         * changes.
         */
        private int sentPercent;

        VolumeSlider(int x, int y, int w, int h, double value) {
            // Starting sentPercent at the initial value means building the slider never sends a
            // payload.
            super(x, y, w, h, Component.empty(), Mth.clamp(value, 0d, 1d));
            this.sentPercent = percent();
            updateMessage();
        }

        double volume() {
            return this.value;
        }

        private int percent() {
            // Rounded to the nearest percent; e.g. 0.555 gives 56.
            return (int) Math.round(this.value * 100d);
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(percent() + "%"));
        }

        @Override
        protected void applyValue() {
            // Example: starting at 50%, dragging to 0.504 still rounds to 50 and sends nothing;
            // 0.506 rounds to 51 and sends 0.51, the rounded value rather than the raw one.
            int p = percent();
            if (p != sentPercent) {
                sentPercent = p;
                sendVolume(p / 100f);
            }
        }

        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            boolean hover = this.active && this.isHoveredOrFocused();

            g.fill(x, y, x + w, y + h, HOLE);
            g.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, METAL_DARK, METAL);

            // The amber fill grows with the value; at 0 its right edge equals its left, so it is
            // skipped.
            int fillRight = x + 1 + (int) (this.value * (w - 2));
            if (fillRight > x + 1) {
                g.fillGradient(x + 1, y + 1, fillRight, y + h - 1, AMBER_LIGHT, AMBER_DARK);
            }

            int kw = 6;
            // The knob is offset by value times (w - kw), so at value 1 it ends flush with the
            // right edge instead of overhanging.
            int kx = x + (int) (this.value * (w - kw));
            g.fill(kx, y - 1, kx + kw, y + h + 1, FRAME);
            g.fillGradient(kx + 1, y, kx + kw - 1, y + h,
                    hover ? 0xFF6A6A6A : 0xFF4E4E4E,
                    hover ? 0xFF3A3A3A : 0xFF2A2A2A);
            g.fill(kx + 1, y, kx + kw - 1, y + 1, hover ? 0xFF9A9A9A : 0xFF6A6A6A);

            g.drawCenteredString(Minecraft.getInstance().font, this.getMessage(),
                    x + w / 2, y + (h - 8) / 2, hover ? AMBER_LIGHT : CREAM);
        }
    }

    /** Bevelled button with an optional status lamp. */
    static final class RadioButton extends Button {
        /**
         * Only used when lit is non-null.
         */
        private final int lampColor;
        @Nullable
        private final BooleanSupplier lit;

        RadioButton(int x, int y, int w, int h, Component message, OnPress press,
                    int lampColor, @Nullable BooleanSupplier lit) {
            super(x, y, w, h, message, press, DEFAULT_NARRATION);
            this.lampColor = lampColor;
            this.lit = lit;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            boolean hover = this.active && this.isHoveredOrFocused();

            g.fill(x, y, x + w, y + h, HOLE);
            g.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1,
                    hover ? 0xFF6A6A6A : 0xFF4E4E4E, hover ? 0xFF3A3A3A : 0xFF2A2A2A);
            g.fill(x + 1, y + 1, x + w - 1, y + 2, hover ? 0xFF9A9A9A : 0xFF6A6A6A);

            int textShift = 0;
            // A lamp is drawn only when a supplier was given; the label then moves 4 pixels right
            // to clear it.
            if (this.lit != null) {
                boolean on = this.lit.getAsBoolean();
                int lx = x + 5, ly = y + h / 2 - 2;
                g.fill(lx - 1, ly - 1, lx + 5, ly + 5, HOLE);
                g.fill(lx, ly, lx + 4, ly + 4, on ? lampColor : 0xFF3A3A3A);
                if (on) g.fill(lx, ly, lx + 2, ly + 1, 0xA0FFFFFF);
                textShift = 4;
            }

            Font font = Minecraft.getInstance().font;
            // Inactive buttons use grey text; otherwise amber, brighter while hovered or focused.
            int color = this.active ? (hover ? AMBER_LIGHT : AMBER) : 0xFF7A7A7A;
            g.drawCenteredString(font, this.getMessage(), x + w / 2 + textShift, y + (h - 8) / 2, color);
        }
    }
}
