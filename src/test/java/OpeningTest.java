import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The opening under the headless emulator: splash, title, intro, loading. */
public class OpeningTest {

	private static final int WHITE = 0xFFFFFF;

	/** Waits until the title is up, the splash having been painted white first. */
	private static long toTitle() {
		Emu.restart();
		long start = System.currentTimeMillis();
		assertTrue(Emu.waitUntil(() -> Emu.flag("splashShowing"), 5000));
		assertTrue(Emu.waitUntil(() -> Emu.flag("titleShown"), 10000));
		return System.currentTimeMillis() - start;
	}

	private static int animStep() throws Exception {
		Field f = DCSunny.class.getDeclaredField("animStep");
		f.setAccessible(true);
		return f.getInt(null);
	}

	private static int animRows() throws Exception {
		Field f = DCSunny.class.getDeclaredField("animScript");
		f.setAccessible(true);
		return ((int[][]) f.get(Emu.app())).length;
	}

	@Test
	public void whiteSplashForTwoSecondsThenTitleWithFooter() {
		Emu.restart();
		assertTrue(Emu.waitUntil(() -> Emu.flag("splashShowing") && Emu.pixel(0, 0) == WHITE, 5000));
		int w = Device.getWidth(), h = Device.getHeight();
		assertEquals(0xD8D8D8, Emu.pixel(w / 2, h / 2));
		long shown = System.currentTimeMillis();
		assertTrue(Emu.waitUntil(() -> Emu.flag("titleShown"), 10000));
		assertTrue(System.currentTimeMillis() - shown > 1500);
		// the footer sits centred 30 pixels above the bottom, on white
		assertTrue(Emu.waitUntil(() -> Emu.pixel(w / 2, h - 30) == 0xB0B0B0, 2000));
		assertEquals(WHITE, Emu.pixel(0, 0));
		// left soft key goes on with music, right one silent
		assertEquals(Command.BACK, Device.getKeyState(2));
		assertEquals(Command.EXIT, Device.getKeyState(7));
	}

	@Test
	public void keyFiveGoesOnWithMusicThroughAllIntroRowsToLoading() throws Exception {
		assertTrue(toTitle() >= 2000);
		Emu.press(53);
		assertTrue(Emu.waitUntil(() -> Emu.flag("titleDone"), 2000));
		assertTrue(DCSunny.musicOn);
		assertEquals(3, Device.getSoundMode());
		assertTrue(Emu.waitUntil(() -> Emu.flag("introShowing"), 2000));
		assertTrue(Emu.waitUntil(() -> Emu.flag("introDone"), 20000));
		// one row per frame: the intro ends after the last row
		assertEquals(animRows(), animStep());
		// the loading bar steps on
		int[] step = new int[1];
		assertTrue(Emu.waitUntil(() -> {
			if (Emu.flag("loadingActive")) {
				step[0] = Math.max(step[0], Emu.number("loadingStep"));
			}
			return step[0] >= 2 || Emu.flag("stageLoaded");
		}, 20000));
	}

	@Test
	public void leftSoftKeyGoesOnWithMusic() {
		toTitle();
		DCSunny.musicOn = false;
		// the full-screen canvas gets the raw soft key, as in the emulator's window
		Emu.press(-6);
		assertTrue(Emu.waitUntil(() -> Emu.flag("titleDone"), 2000));
		assertTrue(DCSunny.musicOn);
	}

	@Test
	public void rightSoftKeyGoesOnSilent() {
		toTitle();
		DCSunny.musicOn = true;
		Emu.command(Command.EXIT);
		assertTrue(Emu.waitUntil(() -> Emu.flag("titleDone"), 2000));
		assertFalse(DCSunny.musicOn);
		assertEquals(0, Device.getSoundMode());
		assertTrue(Emu.waitUntil(() -> Emu.flag("introShowing"), 2000));
	}
}
