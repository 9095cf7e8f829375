package ave.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;

class NativeBridgeTest {
    @Test
    void clientStartMakesNativeBackendActiveAndInParity() {
        new AveHybridMod().onInitializeClient();
        assertTrue(NativeBridge.isActive());

        Random random = new Random(42L);
        byte[] section = new byte[512];
        for (int i = 0; i < 200; i++) {
            random.nextBytes(section);
            assertEquals(JavaVisibility.computeVisibility(section), NativeBridge.computeSectionVisibility(section));
        }
    }

    @Test
    void sectionVisibilityGivesFacePairMask() {
        assertEquals(0xFFFFFFFFFL, NativeBridge.computeSectionVisibility(new byte[512]));

        // A straight open tunnel at x=8, y=8 from the z=0 face to the z=15 face.
        byte[] tunnel = new byte[512];
        Arrays.fill(tunnel, (byte) 0xFF);
        for (int z = 0; z < 16; z++) {
            int index = 8 + 16 * 8 + 256 * z;
            tunnel[index >>> 3] &= (byte) ~(1 << (index & 7));
        }
        assertEquals(0xC3L, NativeBridge.computeSectionVisibility(tunnel));
    }
}
