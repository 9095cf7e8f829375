package ave.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class JavaVisibilityTest {
    static byte[] opaqueExcept(int... openCells) {
        byte[] section = new byte[512];
        Arrays.fill(section, (byte) 0xFF);
        for (int index : openCells) {
            section[index >>> 3] &= (byte) ~(1 << (index & 7));
        }
        return section;
    }

    @Test
    void regionsReachingFewerThanTwoFacesSetNoBit() {
        // An open cell on the z=0 face with its open neighbour inward touches that face only.
        assertEquals(0L, JavaVisibility.computeVisibility(opaqueExcept(8 + 16 * 8, 8 + 16 * 8 + 256)));
        // An open pocket enclosed in the interior is never reached from a face.
        int pocket = 8 + 16 * 8 + 256 * 8;
        assertEquals(0L, JavaVisibility.computeVisibility(opaqueExcept(pocket, pocket + 1, pocket + 16)));
        assertEquals(0L, JavaVisibility.computeVisibility(opaqueExcept()));
    }
}
