import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Choosing a game item on the main menu starts the game (state 35). */
public class GameItemTest {

	@Test
	public void practiceGoesToTheGameAndQuitsFromThePauseMenu() throws Exception {
		ScriptPlayer s = MenuTest.menu();
		s.overlay.setSelection(2);
		Emu.press(-5);
		MenuTest.awaitState(35);
		assertEquals("the menu remembers the game item", 2, savedValue());
		// the game's pause soft key opens the pause menu, whose quit asks first
		Emu.command(5);
		MenuTest.awaitState(9);
		// the in-game options' vibration item pulses three times
		Emu.stage().overlay.setSelection(1);
		Emu.press(-5);
		MenuTest.awaitState(8);
		Emu.stage().overlay.setSelection(0);
		Emu.press(-5);
		assertTrue(Emu.waitUntil(() -> GameScreen.active && GameScreen.retryCount == 2, 5000));
		assertTrue(Emu.waitUntil(() -> !GameScreen.active && GameScreen.retryCount == 0, 5000));
		Emu.command(2);
		MenuTest.awaitState(9);
		Emu.stage().overlay.setSelection(3);
		Emu.press(-5);
		MenuTest.awaitState(16);
		Emu.command(4);
		MenuTest.awaitState(0);
		assertEquals(2, Emu.stage().overlay.selection);
	}

	private static int savedValue() throws Exception {
		java.lang.reflect.Field f = GameScreen.class.getDeclaredField("savedValue");
		f.setAccessible(true);
		return f.getInt(Emu.stage().screen);
	}
}
