/**
 * Sound output. The game plays no sound, so stopping it has nothing to do.
 */
public final class Sound {
    /**
     * The body is empty, so a call has no effect at any time.
     */
    static void stop() {
    }
}
