// Stand-in for Minecraft's GuiGraphics: draws rectangles, gradients and text into an image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class GuiGraphics {
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image) {
        graphics = image.createGraphics();
        graphics.scale(image.getWidth() / (double) Minecraft.GUI_WIDTH, image.getHeight() / (double) Minecraft.GUI_HEIGHT);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        graphics.setPaint(new GradientPaint(x1, y1, new Color(colorFrom, true), x1, y2, new Color(colorTo, true)));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, x, y, color, dropShadow, false);
    }

    /**
     * Only the root style's colour and boldness apply to the whole flattened string here, whereas
     * the game draws each styled part of a component with its own style.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        Style style = text.getStyle();
        return drawString(font, text.getString(), x, y, style.color() != null ? style.color() : color, dropShadow, style.bold());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    private int drawString(Font font, String text, int x, int y, int color, boolean dropShadow, boolean bold) {
        // As the game does, a colour without alpha is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        graphics.setFont(font.awtFont);
        if (dropShadow) {
            graphics.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + 7);
        if (bold) graphics.drawString(text, x + 1, y + 7);
        return x + font.width(text);
    }
}
