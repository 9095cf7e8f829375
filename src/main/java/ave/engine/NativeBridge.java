/*
 * Loads a bundled native library, checks it against the Java implementation on fixed inputs, and
 * sends section visibility calls to whichever backend passed. init must run first, because until
 * it sets nativeActive, computeSectionVisibility uses JavaVisibility. Any failure while loading or
 * checking leaves the Java path in place.
 */
package ave.engine;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Random;

public final class NativeBridge {
    /**
     * The field is volatile so threads calling computeSectionVisibility see the flag once init has
     * set it.
     */
    private static volatile boolean nativeActive;

    private NativeBridge() {
    }

    public static native int nativeEngineReady();

    public static native long computeVisibility(byte[] opaqueBlocks);

    public static boolean isActive() {
        return nativeActive;
    }

    public static void init() {
        try {
            String osName = System.getProperty("os.name", "").toLowerCase();
            String arch = System.getProperty("os.arch", "").toLowerCase();
            // Only 64-bit Windows or Linux gets a library name, and every other platform keeps the
            // Java path.
            if (!arch.contains("64")) {
                return;
            }

            String resource = osName.contains("win") ? "ave_engine.dll" : osName.contains("linux") ? "libave_engine.so" : null;
            if (resource == null) {
                return;
            }

            String resourcePath = "/ave/native/" + resource;
            try (InputStream in = NativeBridge.class.getResourceAsStream(resourcePath)) {
                if (in == null) {
                    System.err.println("[AVE Hybrid Engine] Missing native resource: " + resourcePath);
                    return;
                }
                // System.load needs a file path, so the classpath resource is copied to a
                // temporary file first.
                Path tmp = Files.createTempFile("ave_engine_", "_" + resource);
                tmp.toFile().deleteOnExit();
                Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                System.load(tmp.toAbsolutePath().toString());
            }

            if (nativeEngineReady() != 1) {
                return;
            }

            // The fixed seed makes the samples repeatable: sample 0 is all open, sample 1 is all
            // opaque, and the rest are random. A single mismatch leaves nativeActive false.
            Random random = new Random(11001904L);
            byte[] sample = new byte[512];
            for (int i = 0; i < 128; i++) {
                if (i == 0) Arrays.fill(sample, (byte) 0x00);
                else if (i == 1) Arrays.fill(sample, (byte) 0xFF);
                else random.nextBytes(sample);
                if (JavaVisibility.computeVisibility(sample) != NativeBridge.computeVisibility(sample)) {
                    System.err.println("[AVE Hybrid Engine] Parity mismatch at sample " + i + "; falling back to Java.");
                    return;
                }
            }

            nativeActive = true;
            System.out.println("[AVE Hybrid Engine] Rust native visibility backend active (128/128 parity passed).");
        } catch (Throwable e) {
            System.err.println("[AVE Hybrid Engine] Native init skipped: " + e.getMessage());
        }
    }

    public static long computeSectionVisibility(byte[] opaqueBlocks) {
        return nativeActive ? computeVisibility(opaqueBlocks) : JavaVisibility.computeVisibility(opaqueBlocks);
    }
}
