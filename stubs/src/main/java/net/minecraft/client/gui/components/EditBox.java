// Stand-in for Minecraft's EditBox: a text field that takes typed characters up to its max length.
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /**
     * Characters always go on the end here, as there is no cursor. The game's box inserts at its
     * cursor, and its keyPressed also handles delete, arrows and clipboard keys.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (codePoint < ' ' || codePoint == 127 || value.length() >= maxLength) return false;
        value += codePoint;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + getWidth() + 1, y + getHeight() + 1, 0xFFA0A0A0);
            graphics.fill(x, y, x + getWidth(), y + getHeight(), 0xFF000000);
            x += 4;
            y += (getHeight() - 8) / 2;
        }
        if (value.isEmpty() && hint != null) {
            graphics.drawString(font, hint, x, y, textColor, true);
        } else {
            graphics.drawString(font, font.plainSubstrByWidth(value, getWidth() - 8), x, y, textColor, true);
        }
    }
}
