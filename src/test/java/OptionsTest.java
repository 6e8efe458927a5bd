/*
 * Opens the options from the main menu through MenuTest's helpers, changes a setting there, and
 * checks what the record store holds afterwards. options() leaves the menu in state 3 with the
 * options container returned, and toMainMenu() backs out with command 2 and waits for state 0. The
 * volume test restarts the MIDlet to read the saved value back, the vibration test follows
 * retryCount down to 0, and the reset test checks that only the confirming command deletes the
 * seeded slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options from the MIDlet's start: volume, vibration and resetting the saved progress. */
public class OptionsTest {

	/** Opens the options from the main menu. */
	static Container options() {
		ScriptPlayer s = MenuTest.menu();
		// Main menu item 5 opens the options with the -5 key.
		s.overlay.setSelection(5);
		Emu.press(-5);
		MenuTest.awaitState(3);
		return s.overlay;
	}

	static void toMainMenu() {
		Emu.command(2);
		MenuTest.awaitState(0);
	}

	@Test
	public void volumeIsChangedSavedAndRestoredAtTheNextStart() {
		Container c = options();
		c.setSelection(1);
		// Keeping the start value lets the check further down prove that 4 is a change made here
		// and not left over from the record.
		int start = c.optionValues[1];
		for (int i = 0; i < 6; i++) {
			Emu.press('6');
		}
		// Key handling is asynchronous, so the volume is polled; six presses of '6' must leave it
		// at 5 before the -3 key lowers it by one.
		assertTrue(Emu.waitUntil(() -> Device.getVolume() == 5, 3000));
		Emu.press(-3);
		assertTrue(Emu.waitUntil(() -> Device.getVolume() == 4, 3000));
		assertEquals(4, c.optionValues[1]);
		assertEquals("saved in the record settings", 4, Device.loadRecord("settings")[1]);
		assertTrue(start != 4);
		toMainMenu();

		// a new start (with music) reads the record back; a new VM would start at volume 0
		Device.setVolume(0);
		// The volume is forced to 0 first, so a 4 after the restart can only come from the
		// "settings" record.
		Emu.restart();
		assertTrue(Emu.waitUntil(() -> Emu.flag("titleShown"), Emu.OPENING_MS));
		// The -5 key on the title goes on into the menu.
		Emu.press(-5);
		MenuTest.awaitState(0);
		assertEquals(4, Device.getVolume());
		assertEquals(4, options().optionValues[1]);
		toMainMenu();
	}

	@Test
	public void vibrationPulsesThreeTimes() {
		Container c = options();
		c.setSelection(5);
		Emu.press(-5);
		MenuTest.awaitState(26);
		Emu.press('5');
		// While active, retryCount is first seen at 2 and then back at 0 once inactive.
		assertTrue(Emu.waitUntil(() -> GameScreen.active && GameScreen.retryCount == 2, 5000));
		assertTrue(Emu.waitUntil(() -> !GameScreen.active && GameScreen.retryCount == 0, 5000));
		Emu.command(2);
		MenuTest.awaitState(3);
		toMainMenu();
	}

	@Test
	public void resetClearsTheProgressOnlyAfterYes() {
		// Seeding slot 0 gives the reset something whose deletion can be observed as gamedata0.
		GameController.saveSlot(0, new byte[] { 1, 2, 3 });
		Container c = options();
		c.setSelection(6);
		Emu.press(-5);
		MenuTest.awaitState(14);
		// backing out of the question keeps the progress
		Emu.command(3);
		MenuTest.awaitState(3);
		// Command 3 backs out of the question, and the bytes must be untouched.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Device.readData("gamedata0"));

		Emu.stage().overlay.setSelection(6);
		Emu.press(-5);
		MenuTest.awaitState(14);
		// Only command 4 answers yes, moving to state 15 with gamedata0 gone; command 5 returns to
		// the options in state 3.
		Emu.command(4);
		MenuTest.awaitState(15);
		assertNull(Device.readData("gamedata0"));
		Emu.command(5);
		MenuTest.awaitState(3);
		assertNotNull(Emu.stage().overlay);
		toMainMenu();
	}
}
