// Stand-in for Minecraft's ChatFormatting colours and styles.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_RED, RED, GOLD, YELLOW, GREEN, AQUA, GRAY, WHITE, BOLD, ITALIC;

    public boolean isColor() {
        return this != BOLD && this != ITALIC;
    }
}
