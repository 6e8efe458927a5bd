import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: runs DCSunny in MicroEmulator without a window, in this JVM, with the record
 * stores in memory. Keys and commands go through the emulator's display as a phone sends them.
 */
final class Emu {

	/** Time the opening may take to reach the menu. */
	static final long OPENING_MS = 60000;

	private static Common emulator;

	private Emu() {}

	/** Starts DCSunny once per JVM, with any further emulator arguments; later calls do nothing. */
	static synchronized void start(String... args) {
		if (emulator != null) {
			return;
		}
		try {
			Headless headless = new Headless();
			emulator = (Common) field(Headless.class, "emulator").get(headless);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"DCSunny"));
		params.addAll(Arrays.asList(args));
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		if (!waitUntil(() -> AppHolder.canvas != null && ((AppHolder.View) AppHolder.canvas).holder == AppHolder.midlet,
				10000)) {
			throw new IllegalStateException("DCSunny did not start");
		}
	}

	/**
	 * Destroys the running MIDlet and starts a new one, as a phone does when the game is opened
	 * again; the record stores are kept. A phone starts a new VM, so the intro's static position
	 * is put back too.
	 */
	static synchronized void restart() {
		start();
		AppHolder old = AppHolder.midlet;
		try {
			field(DCSunny.class, "animStep").setInt(null, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		emulator.initMIDlet(true);
		if (!waitUntil(() -> AppHolder.midlet != old && AppHolder.canvas != null
				&& ((AppHolder.View) AppHolder.canvas).holder == AppHolder.midlet, 10000)) {
			throw new IllegalStateException("DCSunny did not restart");
		}
	}

	/** The running MIDlet. */
	static DCSunny app() {
		return (DCSunny) AppHolder.midlet;
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(AppHolder.midlet).getDisplayAccess();
	}

	/** Presses and releases the key. */
	static void press(int keyCode) {
		DisplayAccess d = display();
		d.keyPressed(keyCode);
		d.keyReleased(keyCode);
	}

	/** Fires the soft-key command of that type (or item code), waiting up to 5 s for it. */
	static void command(int type) {
		Command[] found = new Command[1];
		waitUntil(() -> (found[0] = findCommand(type)) != null, 5000);
		if (found[0] == null) {
			throw new IllegalStateException("no command of type " + type);
		}
		display().commandAction(found[0], AppHolder.canvas);
	}

	private static Command findCommand(int type) {
		List<?> commands = new ArrayList<Object>(Device.commands);
		for (Object c : commands) {
			if (Device.codeOf((Command) c) == type) {
				return (Command) c;
			}
		}
		return null;
	}

	/** Polls cond every 10 ms until it holds (true) or ms pass (false). */
	static boolean waitUntil(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			try {
				if (cond.getAsBoolean()) {
					return true;
				}
			} catch (RuntimeException e) {
				// the state polled may be half built yet
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The opening's flag of that name (splashShowing, titleShown, introShowing, loadingActive, ...). */
	static boolean flag(String name) {
		try {
			return field(DCSunny.class, name).getBoolean(app());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The opening's int field of that name (loadingStep, stageProgress, ...). */
	static int number(String name) {
		try {
			return field(DCSunny.class, name).getInt(app());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The menu system once the opening has loaded it, else null. */
	static ScriptPlayer stage() {
		try {
			return (ScriptPlayer) field(DCSunny.class, "currentStage").get(app());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts, passes splash, title (silent), intro and loading; returns when the main menu is up. */
	static void toMenu() {
		start();
		if (waitUntil(() -> flag("titleShown") || flag("titleDone"), OPENING_MS) && flag("titleShown")) {
			command(7);
		}
		if (!waitUntil(() -> {
			ScriptPlayer s = stage();
			return s != null && s.stateIndex == 0 && !s.isBusy() && number("stageProgress") == -1;
		}, OPENING_MS)) {
			throw new IllegalStateException("the main menu did not come up");
		}
	}

	/** The screen as last painted. */
	static J2SEMutableImage screen() {
		try {
			EmulatorContext c = (EmulatorContext) field(Common.class, "emulatorContext").get(emulator);
			return (J2SEMutableImage) ((NoUiDisplayComponent) c.getDisplayComponent()).getDisplayImage();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The colour (0xRRGGBB) of the screen as last painted at x, y. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
