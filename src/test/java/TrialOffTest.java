import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Started without the trial properties, the game shows no trial screen and counts no play. */
public class TrialOffTest {

	@Test
	public void withoutThePropertiesNoTrialScreenShows() {
		Emu.toMenu();
		TrialScreen trial = Device.getTrialScreen();
		assertFalse(trial.linkEnabled);
		assertNull(trial.getTitle());
		assertNull("no play is counted", Device.readData("pc"));

		// leaving passes the trial's close screen (34) too
		Emu.stage().overlay.setSelection(13);
		Emu.press(-5);
		MenuTest.awaitState(1);
		Emu.press(-5);
		assertTrue(Emu.waitUntil(() -> AppHolder.midlet.closing, 10000));
		assertNull("no trial screen was opened", trial.currentScreen);
	}
}
