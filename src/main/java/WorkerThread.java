/**
 * Started when the menu enters state 44, on the way from the "More Games" item to the link screen
 * (43), which hands the phone over to its browser: lets go of the sound and the menu's image cache
 * away from the main loop, so that the browser finds the memory free.
 */
final class WorkerThread extends Thread {
    WorkerThread(final GameScreen gameScreen) {
    }

    public final void run() {
        Device.stopSound();
        ScriptPlayer.cache = null;
        System.gc();
    }
}
