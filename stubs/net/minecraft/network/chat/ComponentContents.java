// Stand-in for Minecraft's ComponentContents: the text a component part carries.
package net.minecraft.network.chat;

public interface ComponentContents {
    String asString();
}
