package dev.aek.shootingstardemo.client.render;

import java.util.function.Consumer;

/** One effect pass: the program to draw with and the uniforms it sets before the draw. */
public record PostPass(String program, Consumer<Uniforms> setup) {}
