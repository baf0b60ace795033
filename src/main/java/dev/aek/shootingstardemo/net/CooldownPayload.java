/*
 * Packs per-skill cooldown pairs into a packet payload. It writes a count, then alternates
 * remaining and total values, and read rebuilds both arrays from that stream in the same order.
 */
package dev.aek.shootingstardemo.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Remaining and total cooldown ticks, one pair per skill.
 */
public record CooldownPayload(int[] remaining, int[] total) implements CustomPacketPayload {

	public static final Type<CooldownPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "cooldowns"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CooldownPayload> CODEC = CustomPacketPayload.codec(CooldownPayload::write, CooldownPayload::read);

	private static CooldownPayload read(RegistryFriendlyByteBuf buf) {
		// The count comes off the wire, so it is clamped to 4096 before the two arrays are
		// allocated. A larger count is read as only 4096 pairs, and the surplus bytes are left
		// unread.
		int n = Math.min(buf.readVarInt(), 4096);
		int[] remaining = new int[n];
		int[] total = new int[n];
		for (int i = 0; i < n; i++) {
			remaining[i] = buf.readVarInt();
			total[i] = buf.readVarInt();
		}
		return new CooldownPayload(remaining, total);
	}

	private void write(RegistryFriendlyByteBuf buf) {
		// Only remaining.length decides the count, so total must be at least as long as remaining.
		// For example remaining {20, 0} with total {40, 60} is written as 2, 20, 40, 0, 60.
		buf.writeVarInt(remaining.length);
		for (int i = 0; i < remaining.length; i++) {
			buf.writeVarInt(remaining[i]);
			buf.writeVarInt(total[i]);
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
