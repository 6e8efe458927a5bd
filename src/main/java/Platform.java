/**
 * The event's calls to the phone: the screen's base offset and the sounds, which Device plays
 * from the music index (ResourceLoader kind 3).
 */
public final class Platform {
    /** The sound played when a result beats the record. */
    private static final int FANFARE = 11;

    /** What the screen keeps below the event for its soft keys; the HUD panel grows by it. */
    public static int getBaseOffset() {
        return Device.getBarHeight();
    }

    /** Every caller restarts the sound, which is all that Device can do. */
    public static void playSound(int sound, boolean restart) {
        play(sound);
    }

    /** Plays the sound of the music index once, in place of what plays. */
    public static void play(int sound) {
        Device.playSound(ResourceLoader.getSpriteIndex(sound), 1);
    }

    public static void playFanfare() {
        play(FANFARE);
    }

    public static void stopAll() {
        Device.stopSound();
    }
}
