/*
 * Runs on its own thread: it sets the midlet's closing flag, asks the platform to open a fixed web
 * address, and then calls notifyDestroyed even when that request fails.
 */
import javax.microedition.io.ConnectionNotFoundException;

final class BrowserLauncher extends Thread {
    BrowserLauncher(final GameScreen gameScreen) {
    }

    public final void run() {
        try {
            AppHolder.midlet.closing = true;
            AppHolder.midlet.platformRequest("http://wap.portal.example/?from=game");
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            AppHolder.midlet.notifyDestroyed();
        }
    }
}
