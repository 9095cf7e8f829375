/*
 * Checks that starting the client entrypoint leaves the native bridge active with masks equal to
 * the Java computation on random sections, and that a fully open section and a single straight
 * tunnel give the expected masks.
 */
package ave.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class NativeBridgeTest {
    @Test
    void clientStartMakesNativeBackendActiveAndInParity() {
        new AveHybridMod().onInitializeClient();
        assertTrue(NativeBridge.isActive());

        // The fixed seed makes the 200 random sections the same on every run, so a parity mismatch
        // reproduces.
        Random random = new Random(42L);
        byte[] section = new byte[512];
        for (int i = 0; i < 200; i++) {
            random.nextBytes(section);
            assertEquals(JavaVisibility.computeVisibility(section), NativeBridge.computeSectionVisibility(section));
        }
    }

    @Test
    void sectionVisibilityGivesFacePairMask() {
        // All bits cleared means every cell is open, since opaqueExcept treats a set bit as
        // opaque.
        assertEquals(0xFFFFFFFFFL, NativeBridge.computeSectionVisibility(new byte[512]));

        // A straight open tunnel at x=8, y=8 from the z=0 face to the z=15 face.
        int[] tunnel = IntStream.range(0, 16).map(z -> 8 + 16 * 8 + 256 * z).toArray();
        assertEquals(0xC3L, NativeBridge.computeSectionVisibility(JavaVisibilityTest.opaqueExcept(tunnel)));
    }
}
