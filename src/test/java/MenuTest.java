import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu from the MIDlet's start: main menu, keys, soft keys and text screens. */
public class MenuTest {

	static ScriptPlayer menu() {
		Emu.toMenu();
		return Emu.stage();
	}

	/** Waits until the menu has settled in the state. */
	static void awaitState(int state) {
		assertTrue("state " + state, Emu.waitUntil(() -> {
			ScriptPlayer s = Emu.stage();
			return s.stateIndex == state && s.codeIndex == -1 && !s.isBusy();
		}, 10000));
		Emu.sleep(100);
	}

	@Test
	public void loadingEndsInTheMainMenuWithTheAllowedItems() {
		ScriptPlayer s = menu();
		assertEquals(-1, Emu.number("stageProgress"));
		Container main = s.overlay;
		assertNotNull(main);
		// hidden by GameScreen.isAllowed: the trial item without a trial, and 1, 6, 7, 9, 10, 14
		int[] shown = { 2, 3, 4, 5, 8, 11, 13 };
		for (int i = 0; i < main.itemCount; i++) {
			boolean expected = false;
			for (int j = 0; j < shown.length; j++) {
				expected |= shown[j] == i;
			}
			assertEquals("item " + i, expected, main.itemRects[(i << 2) + 3] > 0);
		}
		assertEquals("the focus item is selected first", 5, main.selection);
	}

	@Test
	public void keysMoveTheSelectionAndFireChooses() {
		ScriptPlayer s = menu();
		Container main = s.overlay;
		main.setSelection(2);
		Emu.press('8');
		Emu.waitUntil(() -> main.selection == 3, 2000);
		assertEquals(3, main.selection);
		Emu.press(-2);
		Emu.waitUntil(() -> main.selection == 4, 2000);
		Emu.press('2');
		Emu.press(-1);
		Emu.waitUntil(() -> main.selection == 2, 2000);
		assertEquals(2, main.selection);
		// up from the first item wraps to the last (Exit)
		Emu.press(-1);
		Emu.waitUntil(() -> main.selection == 13, 2000);
		assertEquals(13, main.selection);
		// 5 on Help (8) opens the help text, the back soft key closes it again
		main.setSelection(8);
		Emu.press('5');
		awaitState(5);
		Emu.command(2);
		awaitState(0);
		assertEquals("the selection is kept", 8, s.overlay.selection);
		// the Select soft key chooses like 5
		Emu.press('8');
		Emu.waitUntil(() -> s.overlay.selection == 11, 2000);
		Emu.command(1);
		awaitState(6);
		Emu.command(2);
		awaitState(0);
		assertEquals(11, s.overlay.selection);
	}

	@Test
	public void textScreensOpenScrollAndClose() {
		ScriptPlayer s = menu();
		for (int item = 8, state = 5; item <= 11; item += 3, state++) {
			s.overlay.setSelection(item);
			Emu.press(-5);
			awaitState(state);
			Container text = s.overlay;
			assertEquals(0, text.scrollY);
			int selection = text.selection;
			Emu.press(-2);
			if (text.contentHeight > text.maxHeight) {
				assertTrue(Emu.waitUntil(() -> text.scrollY > 0, 2000));
				Emu.press('2');
				assertTrue(Emu.waitUntil(() -> text.scrollY == 0, 2000));
			}
			assertEquals("keys scroll, they do not select", selection, text.selection);
			Emu.command(2);
			awaitState(0);
		}
		assertTrue("the help text is long enough to scroll", helpScrolls(s));
	}

	private static boolean helpScrolls(ScriptPlayer s) {
		Container help = s.containers[5];
		return help.contentHeight > help.maxHeight;
	}

	@Test
	public void theExitDialogBacksOutWithNo() {
		ScriptPlayer s = menu();
		// the right soft key on the main menu is Exit, which asks first
		Emu.command(7);
		awaitState(1);
		Emu.command(3);
		awaitState(0);
		assertFalse(AppHolder.midlet.closing);
	}
}
