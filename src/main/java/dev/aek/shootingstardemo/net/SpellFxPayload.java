/*
 * Serializes one spell's visual-effect data as a packet payload: var-ints, six doubles for two
 * points, a float, a long, a clamped id list and a flag word. write emits these in component order
 * and the buffer constructor reads them back in that same order.
 */
package dev.aek.shootingstardemo.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Describes one fired spell for its visual effects: which spell, who cast it, origin and
 * target points, yaw, the roll seed, the struck entity ids and flag bits.
 */
public record SpellFxPayload(int spell, int casterId, double ox, double oy, double oz, double tx, double ty, double tz, float yaw, long seed, int[] targets, int flags) implements CustomPacketPayload {

	/**
	 * The FLAG constants are bits meant to be OR-ed into flags, e.g. FLAG_EMPOWERED | FLAG_WITHER
	 * gives 5, and tested with a bitwise AND.
	 */
	public static final int FLAG_EMPOWERED = 1;
	public static final int FLAG_BIND = 2;
	public static final int FLAG_WITHER = 4;
	/**
	 * Caps the target list on both sides: write sends at most this many ids, and readInts
	 * allocates at most this many.
	 */
	public static final int MAX_TARGETS = 2048;

	public static final Type<SpellFxPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "spell_fx"));
	public static final StreamCodec<RegistryFriendlyByteBuf, SpellFxPayload> CODEC = CustomPacketPayload.codec(SpellFxPayload::write, SpellFxPayload::new);

	private SpellFxPayload(RegistryFriendlyByteBuf buf) {
		// Java evaluates the arguments left to right, so these reads consume the stream in exactly
		// the order write produced it. readInts sits between the seed and the flags for that
		// reason.
		this(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readLong(), readInts(buf), buf.readVarInt());
	}

	private static int[] readInts(RegistryFriendlyByteBuf buf) {
		// A sender-supplied length above 2048 is clamped. Any extra ids then stay in the buffer
		// and would be misread as the flags.
		int len = Math.min(buf.readVarInt(), MAX_TARGETS);
		int[] out = new int[len];
		for (int i = 0; i < len; i++) out[i] = buf.readVarInt();
		return out;
	}

	/** First target id, or -1 when there are no targets. */
	public int primaryTarget() {
		return targets.length > 0 ? targets[0] : -1;
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(spell);
		buf.writeVarInt(casterId);
		buf.writeDouble(ox);
		buf.writeDouble(oy);
		buf.writeDouble(oz);
		buf.writeDouble(tx);
		buf.writeDouble(ty);
		buf.writeDouble(tz);
		buf.writeFloat(yaw);
		buf.writeLong(seed);
		// Extra targets past the cap are dropped, so the count written always equals the number of
		// ids that follow it.
		int len = Math.min(targets.length, MAX_TARGETS);
		buf.writeVarInt(len);
		for (int i = 0; i < len; i++) buf.writeVarInt(targets[i]);
		buf.writeVarInt(flags);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
