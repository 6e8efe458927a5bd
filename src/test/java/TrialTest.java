import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The trial (the example JAD's properties, 3 plays) and the links, from the MIDlet's start. */
public class TrialTest {
	static final String LINK = "http://wap.portal.example/?from=trial";
	static final int[] KEYS = { -1, -2, -3, -4, 35, 42, 48, 49, 50, 51, 52, 54, 55, 56, 57 };
	/** The urls the MIDlet asked the phone to open. */
	static final Vector<String> requests = new Vector<String>();
	static File jad;

	/** Starts (or restarts) the game with the example JAD's properties, the link replaced. */
	static TrialScreen launch(String link, int playCount) throws Exception {
		if (jad == null) {
			jad = File.createTempFile("trial", ".jad");
			jad.deleteOnExit();
			Message.addListener((level, title, text, e) -> {
				if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
					requests.addElement(text.substring(text.indexOf(": ") + 2));
				}
			});
		}
		try (FileWriter w = new FileWriter(jad)) {
			w.write(new String(Files.readAllBytes(Paths.get("trial.jad")), "UTF-8").replace(LINK, link));
		}
		requests.removeAllElements();
		if (AppHolder.midlet == null) {
			Emu.start("--propertiesjad", jad.getPath());
		} else {
			Device.writeData("pc", new byte[] { (byte) playCount }, 1);
			// a phone starts a new VM: the trial is read again
			field(Device.class, "trialScreen").set(null, null);
			Emu.restart();
		}
		assertTrue(Emu.waitUntil(() -> Emu.flag("titleShown"), Emu.OPENING_MS));
		Emu.command(7);
		assertTrue("a trial screen", Emu.waitUntil(() -> {
			ScriptPlayer s = Emu.stage();
			return s != null && s.stateIndex == 33 && !s.isBusy() && Device.getTrialScreen().currentScreen != null;
		}, Emu.OPENING_MS));
		return Device.getTrialScreen();
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static String text(Container c) throws Exception {
		String s = "";
		for (Object label : (Object[]) field(Container.class, "labels").get(c)) {
			s += label + "|";
		}
		return s;
	}

	static boolean hasCommand(int code) {
		for (int i = 0; i < Device.commands.size(); i++) {
			if (Device.codeOf((javax.microedition.lcdui.Command) Device.commands.elementAt(i)) == code) {
				return true;
			}
		}
		return false;
	}

	/** Expired: keys do not pass; the link item opens the link and ends the MIDlet. */
	@Test
	public void pastTheLimitTheExpiredScreenHoldsTheGame() throws Exception {
		launch(LINK, 0);
		TrialScreen trial = launch(LINK, 3);
		assertEquals(1, trial.state);
		assertEquals(4, Device.readData("pc")[0]);
		for (int i = 0; i < KEYS.length; i++) {
			Emu.press(KEYS[i]);
			Emu.sleep(50);
		}
		Emu.sleep(500);
		assertEquals(33, Emu.stage().stateIndex);
		assertFalse(trial.finished);
		assertTrue(hasCommand(6));
		Emu.command(24);
		assertTrue(Emu.waitUntil(() -> requests.contains(LINK), 5000));
		assertTrue(Emu.waitUntil(() -> AppHolder.midlet.closing, 5000));

		// the count does not wrap back below the limit
		trial = launch(LINK, 255);
		assertEquals(1, trial.state);
		assertEquals(-1, Device.readData("pc")[0]);
	}

	/** Plays left: the free-play screen shows how many and goes on into the game. */
	@Test
	public void eachStartCountsAPlay() throws Exception {
		launch(LINK, 0);
		for (int pc = 0; pc < 3; pc++) {
			TrialScreen trial = launch(LINK, pc);
			assertEquals(0, trial.state);
			assertEquals(pc + 1, Device.readData("pc")[0]);
			assertTrue(text(trial.currentScreen).endsWith((3 - pc) + "|"));
		}
		Emu.command(1);
		MenuTest.awaitState(0);
		assertTrue("the full version item", Emu.stage().overlay.itemRects[3] > 0);
	}

	@Test
	public void nolinkHidesTheLink() throws Exception {
		launch(LINK, 0);
		TrialScreen trial = launch("nolink", 3);
		assertEquals(1, trial.state);
		assertFalse(hasCommand(24));
		Emu.command(6);
		assertTrue(Emu.waitUntil(() -> AppHolder.midlet.closing, 5000));
		assertTrue(requests.isEmpty());
	}

	/** More Games (44, WorkerThread) leads to the link screen (43), which opens the portal. */
	@Test
	public void theLinkScreenOpensThePortal() throws Exception {
		launch(LINK, 0);
		Emu.command(1);
		MenuTest.awaitState(0);
		Emu.stage().overlay.setSelection(12);
		Emu.press(-5);
		assertTrue("the worker let go of the image cache", Emu.waitUntil(() -> ScriptPlayer.cache == null, 5000));
		MenuTest.awaitState(43);
		assertFalse(AppHolder.midlet.closing);
		Emu.press(-5);
		assertTrue(Emu.waitUntil(() -> requests.contains("http://wap.portal.example/?from=game"), 5000));
		assertTrue(Emu.waitUntil(() -> AppHolder.midlet.closing, 5000));
	}
}
