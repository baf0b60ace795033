/*
 * Defines the packet payload that carries one skill index, encoded as a single var-int. Its buffer
 * constructor and write must stay in step.
 */
package dev.aek.shootingstardemo.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Request to cast the skill at index {@link #skill}.
 */
public record CastSkillPayload(int skill) implements CustomPacketPayload {

	public static final Type<CastSkillPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("shooting_star_demo", "cast"));
	/**
	 * The codec pairs write with the private buffer constructor, so a field added to one must be
	 * added to the other in the same order, or decoding misreads the stream.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CastSkillPayload> CODEC = CustomPacketPayload.codec(CastSkillPayload::write, CastSkillPayload::new);

	private CastSkillPayload(RegistryFriendlyByteBuf buf) {
		this(buf.readVarInt());
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(skill);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
