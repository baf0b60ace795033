// Stand-in for Minecraft's TicketType: only what the mod calls.
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {
}
