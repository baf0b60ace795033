package dev.aek.shootingstardemo.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules of the Gungnir cast's path that its HUD shows. */
class GungnirPathTest {

    @Test
    void speedIsAFractionOfLightStartingAtRestAndRisingUntilTheFlightFades() {
        assertEquals(0F, GungnirPath.speedC(0F));
        float last = 0F;
        for (float ct = 0F; ct <= 400F; ct += .25F) {
            float c = GungnirPath.speedC(ct);
            assertTrue(c >= 0F && c <= 1F, "speedC(" + ct + ") = " + c);
            // Rises through the spin and carries on into the flight until its fade at 282.
            if (ct < 282F) assertTrue(c >= last, "falls at " + ct);
            last = c;
        }
    }
}
