// Stand-in for Minecraft's MouseButtonInfo: only what the mod calls. Button 1 is left, 3 right.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
