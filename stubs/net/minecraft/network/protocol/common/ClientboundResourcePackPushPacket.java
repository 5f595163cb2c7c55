// Stand-in for Minecraft's ClientboundResourcePackPushPacket.
package net.minecraft.network.protocol.common;

import java.util.UUID;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundResourcePackPushPacket(UUID id, String url, String hash, boolean required, Optional<Component> prompt) implements Packet {}
