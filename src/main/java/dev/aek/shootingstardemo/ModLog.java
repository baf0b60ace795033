package dev.aek.shootingstardemo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's log: SLF4J placeholders ({@code {}}) and a trailing Throwable, handed on to the
 * game's SLF4J logger named after the mod id.
 */
public final class ModLog {
    private final Logger logger = LoggerFactory.getLogger(ShootingStarDemo.MOD_ID);

    public void info(String pattern, Object... args) {
        logger.info(pattern, args);
    }

    public void warn(String pattern, Object... args) {
        logger.warn(pattern, args);
    }

    public void error(String pattern, Object... args) {
        logger.error(pattern, args);
    }
}
