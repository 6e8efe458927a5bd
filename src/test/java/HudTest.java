import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** Job 3 of the event engine: the HUD shows the event's figures and the split popup. */
public class HudTest {
    @Test
    public void theHudShowsTheRaceTimeAndTheSplitPopup() throws Exception {
        int event = 3;
        Practice.startIntro(event);
        assertTrue(Practice.reachEvent(event, 20000));
        assertTrue("the panel slides in", Emu.waitUntil(() -> LevelGame.panelHeight >= LevelGame.getScrollOffset() - 2, 5000));
        Practice.run(600);
        int first[] = panel(Practice.frame());
        assertTrue("the panel is drawn", Practice.count(first, Hud.PANEL) > first.length / 2);
        assertTrue("the panel has figures", Practice.count(first, Hud.TEXT) > 20);
        // the runner passes the first split, 25 m on
        int key[] = { -3 };
        assertTrue("the split popup is shown", Emu.waitUntil(() -> {
            Emu.press(key[0] = key[0] == -3 ? -4 : -3);
            Emu.sleep(50);
            return Hud.popup.isRunning();
        }, 20000));
        assertTrue("the time figure runs", !Arrays.equals(first, panel(Practice.frame())));
        // past the finish the figure stays at the time recorded
        EventPlay.run(40, 30000);
        Emu.sleep(500);
        Method text = Hud.class.getDeclaredMethod("scoreText", int.class);
        text.setAccessible(true);
        assertEquals(Hud.hundredths(EventPlay.result(1000) / 10), text.invoke(null, 51));
    }

    /** The pixels of the HUD panel at the foot of the screen. */
    private static int[] panel(int[] frame) {
        int width = Device.getWidth();
        int top = Device.getHeight() - LevelGame.panelHeight;
        return Arrays.copyOfRange(frame, (top + 1) * width, frame.length);
    }
}
