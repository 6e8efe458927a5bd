/**
 * Runs the work of menu state 44 off the main loop.
 */
final class WorkerThread extends Thread {
    private final GameScreen gameScreen;

    WorkerThread(final GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    public final void run() {
    }
}
