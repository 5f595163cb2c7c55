// Stand-in for the GUI render-state extractor handed to widgets; draws nothing.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
