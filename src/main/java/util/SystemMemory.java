package util;

/**
 * Heap figures of this JVM, logged at the end of a run.
 */
public class SystemMemory {

    private static final long MB = 1024L * 1024L;

    public String getCurrentStats() {
        Runtime rt = Runtime.getRuntime();
        return String.format( "Memory (MB) - Used: %,d, Free: %,d, Total: %,d, Max: %,d",
                ( rt.totalMemory() - rt.freeMemory() ) / MB, rt.freeMemory() / MB, rt.totalMemory() / MB,
                rt.maxMemory() / MB );
    }
}
