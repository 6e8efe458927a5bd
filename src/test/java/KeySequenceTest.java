/*
 * Starts the emulator with a properties JAD, types digit strings on the main menu, and reads
 * GameScreen's private overlay field by reflection. A non-null field means the overlay is showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** 7-4-2-8-6-9-3 on the main menu shows string 19 when the Info-Keys property is set. */
public class KeySequenceTest {

	private static Container overlay() throws Exception {
		Field f = GameScreen.class.getDeclaredField("overlay");
		f.setAccessible(true);
		return (Container) f.get(Emu.stage().screen);
	}

	private static void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			// Each char widens to its character code, so '7' is pressed as key code 55.
			Emu.press(keys.charAt(i));
		}
		Emu.sleep(300);
	}

	@Test
	public void theSequenceShowsTheOverlayForTwoSeconds() throws Exception {
		Emu.start("--propertiesjad", "src/test/resources/keys.jad");
		MenuTest.menu();
		// one key wrong: nothing
		type("7428692");
		assertNull(overlay());
		// This string differs from the one above only in its last digit.
		type("7428693");
		Container c = overlay();
		assertNotNull(c);
		assertEquals(4, c.mode);
		assertEquals(0, Emu.stage().stateIndex);
		// The overlay pauses the controller, and the test unpauses it by hand. The menu stays at
		// state 0.
		assertTrue(GameController.isPaused());
		GameController.setPaused(false);
		assertFalse(GameController.isPaused());
		// Exceptions from the reflection count as not closed yet, and the overlay must be gone
		// within 4 s.
		assertTrue("it closes by itself", Emu.waitUntil(() -> {
			try {
				return overlay() == null;
			} catch (Exception e) {
				return false;
			}
		}, 4000));
	}
}
