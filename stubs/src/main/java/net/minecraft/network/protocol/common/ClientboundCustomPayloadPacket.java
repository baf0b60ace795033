// Stand-in for Minecraft's ClientboundCustomPayloadPacket: a payload as it crosses the wire, its type id and encoded bytes.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record ClientboundCustomPayloadPacket(Identifier id, byte[] data) implements Packet {
}
