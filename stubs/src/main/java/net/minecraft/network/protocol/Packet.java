// Stand-in for Minecraft's Packet: only what the mod calls.
package net.minecraft.network.protocol;

/** Something a connection delivers; the stand-in queues them in the player's connection outbox. */
public interface Packet {
}
