/*
 * Computes which faces of a 16x16x16 section can see each other through open cells, returned as a
 * bit mask. A breadth-first flood fill runs from each unvisited open boundary cell and collects
 * the faces its region touches. Every ordered pair of those faces sets bit from*6+to, while visit
 * enqueues neighbours using the shared visited bitset and queue.
 */
package ave.engine;

/** Pure Java implementation, used as the fallback path and for the native parity check. */
public final class JavaVisibility {
    private JavaVisibility() {
    }

    /**
     * Reads at least 512 bytes, where cell x + 16*y + 256*z is bit (index & 7) of byte index >>>
     * 3, and a set bit marks the cell opaque.
     */
    public static long computeVisibility(byte[] opaqueBlocks) {
        int capacity = 16 * 16 * 16;
        byte[] visited = new byte[(capacity + 7) >>> 3];
        int[] queue = new int[capacity];
        long mask = 0L;

        for (int i = 0; i < capacity; i++) {
            int byteIndex = i >>> 3;
            int bitMask = 1 << (i & 7);
            if ((opaqueBlocks[byteIndex] & bitMask) != 0 || (visited[byteIndex] & bitMask) != 0) {
                continue;
            }

            int x = i & 15;
            int y = (i >>> 4) & 15;
            int z = (i >>> 8) & 15;
            // Interior cells are never seeds, and any interior cell joined to a face is reached by
            // a fill seeded on that face, so skipping them loses no region.
            if (x != 0 && x != 15 && z != 0 && z != 15 && y != 0 && y != 15) {
                continue;
            }

            int head = 0;
            int tail = 0;
            int faces = 0;
            visited[byteIndex] |= (byte) bitMask;
            queue[tail++] = i;

            while (head < tail) {
                int index = queue[head++];
                x = index & 15;
                y = (index >>> 4) & 15;
                z = (index >>> 8) & 15;

                // One bit per section face reached by this flood fill
                if (z == 0) faces |= 0x01;
                if (z == 15) faces |= 0x02;
                if (y == 0) faces |= 0x04;
                if (y == 15) faces |= 0x08;
                if (x == 0) faces |= 0x10;
                if (x == 15) faces |= 0x20;
                // Once all six faces are reached every pair is visible, so all 36 bits are
                // returned at once.
                if (faces == 63) {
                    return 0xF_FFFF_FFFFL;
                }

                if (x > 0) tail = visit(index - 1, opaqueBlocks, visited, queue, tail);
                if (x < 15) tail = visit(index + 1, opaqueBlocks, visited, queue, tail);
                if (y > 0) tail = visit(index - 16, opaqueBlocks, visited, queue, tail);
                if (y < 15) tail = visit(index + 16, opaqueBlocks, visited, queue, tail);
                if (z > 0) tail = visit(index - 256, opaqueBlocks, visited, queue, tail);
                if (z < 15) tail = visit(index + 256, opaqueBlocks, visited, queue, tail);
            }

            // For example, faces 0x05 (z=0 and y=0) sets bits 0, 2, 12 and 14, which includes each
            // face paired with itself.
            if (Integer.bitCount(faces) >= 2) {
                for (int from = 0; from < 6; from++) {
                    if ((faces & (1 << from)) == 0) continue;
                    for (int to = 0; to < 6; to++) {
                        if ((faces & (1 << to)) != 0) {
                            mask |= 1L << (from * 6 + to);
                        }
                    }
                }
            }
        }

        return mask;
    }

    /**
     * Cells are marked visited when they are enqueued, so each one enters the queue at most once
     * and the 4096 slots never overflow.
     */
    private static int visit(int index, byte[] opaqueBlocks, byte[] visited, int[] queue, int tail) {
        int byteIndex = index >>> 3;
        int bitMask = 1 << (index & 7);
        if ((opaqueBlocks[byteIndex] & bitMask) != 0 || (visited[byteIndex] & bitMask) != 0) {
            return tail;
        }
        visited[byteIndex] |= (byte) bitMask;
        queue[tail++] = index;
        return tail;
    }
}
