// Stand-in for Minecraft's DamageType: only what the mod calls.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

/** A damage type as read from data/&lt;ns&gt;/damage_type/&lt;path&gt;.json. */
public record DamageType(String msgId, float exhaustion) {
    public static DamageType fromJson(JsonObject json) {
        return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
    }
}
