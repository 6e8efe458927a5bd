/*
 * Selects item 13 on the main menu, confirms, waits for menu state 1 and confirms again. The
 * midlet must then report closing, and its private loop field, read by reflection, must become
 * null.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit from the main menu ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitAfterYesEndsTheMidlet() {
		MenuTest.menu();
		Emu.stage().overlay.setSelection(13);
		Emu.press(-5);
		MenuTest.awaitState(1);
		Emu.press(-5);
		assertTrue(Emu.waitUntil(() -> AppHolder.midlet.closing, 10000));
		assertTrue(Emu.waitUntil(() -> !loopRuns(), 5000));
	}

	private static boolean loopRuns() {
		try {
			java.lang.reflect.Field f = AppHolder.class.getDeclaredField("loop");
			f.setAccessible(true);
			return f.get(AppHolder.midlet) != null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
