import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts an event's intro the way a player does in practice mode (main menu,
 * Practice, the event's column, fire on its board) and grabs frames of the game.
 */
final class Practice {
    /** The main menu's item that starts practice mode. */
    private static final int PRACTICE_ITEM = 2;

    private Practice() {}

    /** Starts a fresh game and the intro (32 + event) of the event from practice mode. */
    static void startIntro(int event) {
        if (Audio.getState(0) >= 0)
            Emu.restart();
        Emu.toMenu();
        for (int k = 0; k < 20 && selection() != PRACTICE_ITEM; k++) {
            Emu.press(-2);
            Emu.sleep(100);
        }
        Emu.press(-5);
        boolean chosen = false;
        long end = System.currentTimeMillis() + 30000;
        while (Audio.getState(0) != 32 + event && System.currentTimeMillis() < end) {
            int state = Audio.getState(0);
            if (state == 17 && !chosen) {
                for (int k = 0; k < event; k++) {
                    Emu.press(-4);
                    Emu.sleep(100);
                }
                chosen = true;
            }
            if (state >= 17 && state <= 22 || state == 66)
                Emu.press(-5);
            Emu.sleep(400);
        }
        if (Audio.getState(0) != 32 + event)
            throw new IllegalStateException("intro " + (32 + event) + " did not start: state " + Audio.getState(0));
    }

    /** Waits for the event (48 + event) that the intro hands over to, and its first frames. */
    static boolean reachEvent(int event, long ms) {
        boolean reached = Emu.waitUntil(() -> Audio.getState(0) == 48 + event && Scene.isReady(), ms);
        Emu.sleep(300);
        return reached;
    }

    /** The menu's selection in its current container. */
    private static int selection() {
        try {
            Field overlay = ScriptPlayer.class.getDeclaredField("overlay");
            overlay.setAccessible(true);
            Container c = (Container) overlay.get(Emu.stage());
            return c == null ? -1 : c.selection;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paints the game into an image of the screen's size while its loop is held; the pixels. */
    static int[] frame() {
        AppHolder app = Emu.app();
        int w = Device.getWidth();
        int h = Device.getHeight();
        Image image = Image.createImage(w, h);
        try {
            Field paused = AppHolder.class.getDeclaredField("paused");
            paused.setAccessible(true);
            app.suspend();
            Emu.sleep(100);
            app.paint(image.getGraphics());
            paused.setBoolean(app, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int pixels[] = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** How many pixels of the frame have the colour. */
    static int count(int[] pixels, int rgb) {
        int n = 0;
        for (int p : pixels)
            if ((p & 0xffffff) == rgb)
                n++;
        return n;
    }

    /** How many pixels of the frame are neither sky nor ground: the scene's objects. */
    static int objectPixels(int[] pixels) {
        return pixels.length - count(pixels, World.SKY) - count(pixels, World.GROUND);
    }

    /** Alternates the stride keys for ms, as a player runs. */
    static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Emu.press(-3);
            Emu.sleep(60);
            Emu.press(-4);
            Emu.sleep(60);
        }
    }
}
