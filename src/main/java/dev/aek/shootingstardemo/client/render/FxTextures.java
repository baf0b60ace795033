package dev.aek.shootingstardemo.client.render;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.client.EffectProblems;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * The effects' textures, by id: a path under {@code assets/shooting_star_demo/textures/}, for
 * example {@code misc/watermark.png}. Ids joined with '+' come back as one texture with one image
 * per channel, in order red, green, blue, alpha.
 */
public final class FxTextures {

    /** GL texture names by id; 0 for an id that failed to load, so it is not tried again. */
    private static final Map<String, Integer> TEXTURES = new HashMap<>();

    private FxTextures() {}

    /** Loads the texture now, on the render thread, unless it was already loaded or tried. */
    public static void request(String id) {
        if (TEXTURES.containsKey(id)) return;
        int texture = 0;
        try {
            String[] parts = id.split("\\+");
            BufferedImage[] images = new BufferedImage[parts.length];
            for (int i = 0; i < parts.length; i++) images[i] = read(parts[i]);
            texture = upload(images[0].getWidth(), images[0].getHeight(), pack(images));
        } catch (IOException | RuntimeException e) {
            ShootingStarDemo.LOGGER.error("Could not load effect texture {}: {}", id, String.valueOf(e));
            EffectProblems.report("texture " + id, String.valueOf(e));
        }
        TEXTURES.put(id, texture);
    }

    /** The GL_TEXTURE_2D name for the id, or 0 while it is not there. */
    public static int get(String id) {
        request(id);
        return TEXTURES.get(id);
    }

    private static BufferedImage read(String path) throws IOException {
        String resource = "/assets/shooting_star_demo/textures/" + path;
        try (InputStream in = FxTextures.class.getResourceAsStream(resource)) {
            if (in == null) throw new FileNotFoundException(resource);
            BufferedImage image = ImageIO.read(in);
            if (image == null) throw new IOException("unreadable image " + resource);
            return image;
        }
    }

    /**
     * RGBA bytes, top row first, at the first image's size. One image gives its own colours;
     * several give one channel each, taken from their red (the packed images are grey), with the
     * missing channels 0 and alpha 255. Other sizes are sampled at the nearest pixel.
     */
    static byte[] pack(BufferedImage... images) {
        int w = images[0].getWidth(), h = images[0].getHeight();
        byte[] out = new byte[w * h * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = (y * w + x) * 4;
                if (images.length == 1) {
                    int argb = images[0].getRGB(x, y);
                    out[o] = (byte) (argb >> 16);
                    out[o + 1] = (byte) (argb >> 8);
                    out[o + 2] = (byte) argb;
                    out[o + 3] = (byte) (argb >>> 24);
                    continue;
                }
                out[o + 3] = (byte) 255;
                for (int c = 0; c < Math.min(4, images.length); c++) {
                    BufferedImage image = images[c];
                    out[o + c] = (byte) (image.getRGB(x * image.getWidth() / w, y * image.getHeight() / h) >> 16);
                }
            }
        }
        return out;
    }

    private static int upload(int w, int h, byte[] rgba) {
        ByteBuffer pixels = BufferUtils.createByteBuffer(rgba.length).put(rgba).flip();
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // Level 0 only, so the texture is complete without mipmaps.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        return texture;
    }
}
