import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The phone behind the game: screen size, resources by id (file /r/ plus the id in lowercase hex),
 * key codes, soft-key commands, record stores, sound and vibration.
 */
public final class Device {

	/** Screen size used before the canvas exists (the default device's full screen). */
	private static final int DEFAULT_WIDTH = 176, DEFAULT_HEIGHT = 220;

	/** Soft-key commands on the canvas, with the code each one reports and its slot. */
	static Vector commands = new Vector();
	private static Vector commandCodes = new Vector();
	private static Vector commandSlots = new Vector();

	/** Entries of the table 0x90003, as registerEntry received them. */
	static int entryCount;
	static int[] entryIds = new int[16];
	static int[] entryOffsets = new int[16];
	static Object[] entryData = new Object[16];
	static int[] entryFlags = new int[16];

	private static TrialScreen trialScreen;

	private static Player player;
	private static int volume;
	private static int soundMode;

	private Device() {}

	/* ---------------------------------------------------------------- screen */

	public static int getWidth() {
		return AppHolder.canvas != null ? AppHolder.canvas.getWidth() : DEFAULT_WIDTH;
	}

	public static int getHeight() {
		return AppHolder.canvas != null ? AppHolder.canvas.getHeight() : DEFAULT_HEIGHT;
	}

	/** Height taken by a soft-key bar inside the canvas; the full-screen canvas has none. */
	public static int getBarHeight() {
		return 0;
	}

	/** Height of a bottom row that holds soft-key labels. */
	public static int getSize() {
		return 16;
	}

	/* ---------------------------------------------------------------- resources */

	public static byte[] loadBytes(int id) {
		InputStream is = Device.class.getResourceAsStream("/r/" + Integer.toHexString(id));
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public static DataInputStream openStream(int id) {
		byte[] data = loadBytes(id);
		return new DataInputStream(new ByteArrayInputStream(data != null ? data : new byte[0]));
	}

	/** The resource as a PNG image, or null when it is missing or not an image. */
	public static Image loadImage(int id) {
		byte[] data = loadBytes(id);
		if (data == null) {
			return null;
		}
		try {
			return Image.createImage(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String loadString(int id) {
		byte[] data = loadBytes(id);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return new String(data);
		}
	}

	/** Keeps one record of the entry table: its id, offset, data and flag byte. */
	public static void registerEntry(int id, int offset, Object data, int flag) {
		if (entryCount == entryIds.length) {
			int n = entryCount << 1;
			int[] ids = new int[n], offsets = new int[n], flags = new int[n];
			Object[] datas = new Object[n];
			System.arraycopy(entryIds, 0, ids, 0, entryCount);
			System.arraycopy(entryOffsets, 0, offsets, 0, entryCount);
			System.arraycopy(entryFlags, 0, flags, 0, entryCount);
			System.arraycopy(entryData, 0, datas, 0, entryCount);
			entryIds = ids;
			entryOffsets = offsets;
			entryFlags = flags;
			entryData = datas;
		}
		entryIds[entryCount] = id;
		entryOffsets[entryCount] = offset;
		entryData[entryCount] = data;
		entryFlags[entryCount++] = flag;
	}

	/** Application property by index. */
	public static String getProperty(int index) {
		String name;
		switch (index) {
		case 10:
			name = "Trial-Link";
			break;
		case 11:
			name = "Trial-Time";
			break;
		case 12:
			name = "Trial-Plays";
			break;
		case 16:
			name = "Info-Keys";
			break;
		case 23:
			name = "Portal-Name";
			break;
		default:
			return null;
		}
		return AppHolder.midlet != null ? AppHolder.midlet.getAppProperty(name) : null;
	}

	/** A menu string by index. */
	public static String getString(int index) {
		// The menu's labels are the game's strings (ResourceLoader kind 1); -1 and the hidden
		// label ids have none.
		return index >= 0 && index < 161 ? ResourceLoader.getString(index) : null;
	}

	/** A hidden label: always the empty string. */
	public static String getLabel(int index) {
		return "";
	}

	/** Text of the detail property, put into a menu string by format. */
	public static String getDetailText() {
		return getProperty(23);
	}

	/** Replaces each {n} in the pattern with args[n]. */
	public static String format(String pattern, String[] args) {
		if (pattern == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int i = 0, n = pattern.length();
		while (i < n) {
			char c = pattern.charAt(i);
			int end;
			if (c == '{' && (end = pattern.indexOf('}', i)) > i + 1) {
				try {
					int k = Integer.parseInt(pattern.substring(i + 1, end));
					if (k >= 0 && k < args.length) {
						sb.append(args[k]);
						i = end + 1;
						continue;
					}
				} catch (NumberFormatException e) {
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static void drawText(int x, int y, String text, int anchor) {
	}

	public static TrialScreen getTrialScreen() {
		if (trialScreen == null) {
			trialScreen = new TrialScreen();
		}
		return trialScreen;
	}

	/* ---------------------------------------------------------------- keys and commands */

	/** Key code to key char: digits stay, the arrows and fire become 2, 8, 4, 6 and 5. */
	public static int toKeyChar(int code) {
		switch (code) {
		case -1:
			return 50;
		case -2:
			return 56;
		case -3:
			return 52;
		case -4:
			return 54;
		case -5:
			return 53;
		default:
			return code;
		}
	}

	/** Adds a soft-key command of the given type; the type is the code it reports. */
	public static void setOption(int type, int priority) {
		addCommand(new Command(label(type), type, priority), type, priority);
	}

	/** Adds a soft-key command that reports the given item code. */
	public static void setItem(int item, int slot) {
		addCommand(new Command(String.valueOf(item), Command.ITEM, slot), item, slot);
	}

	private static String label(int type) {
		switch (type) {
		case Command.BACK:
			return "Back";
		case Command.OK:
			return "OK";
		case Command.CANCEL:
			return "Cancel";
		case Command.STOP:
			return "Stop";
		case Command.EXIT:
			return "Exit";
		case Command.HELP:
			return "Help";
		default:
			return "Menu";
		}
	}

	private static void addCommand(Command c, int code, int slot) {
		commands.addElement(c);
		commandCodes.addElement(new Integer(code));
		commandSlots.addElement(new Integer(slot));
		if (AppHolder.canvas != null) {
			AppHolder.canvas.addCommand(c);
		}
	}

	/** Removes every soft-key command. */
	public static void clear() {
		if (AppHolder.canvas != null) {
			for (int i = 0; i < commands.size(); i++) {
				AppHolder.canvas.removeCommand((Command) commands.elementAt(i));
			}
		}
		commands.removeAllElements();
		commandCodes.removeAllElements();
		commandSlots.removeAllElements();
	}

	public static void prepare() {
		clear();
	}

	/** Stops the sound; the soft keys stay for the state that set them. */
	public static void reset() {
		stopSound();
	}

	/** The code a command reports, or -1 for a command not added here. */
	static int codeOf(Command c) {
		int i = commands.indexOf(c);
		return i < 0 ? -1 : ((Integer) commandCodes.elementAt(i)).intValue();
	}

	private static int indexOfCode(int code) {
		for (int i = 0; i < commandCodes.size(); i++) {
			if (((Integer) commandCodes.elementAt(i)).intValue() == code) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The command on the side of a soft key (-6 left, -7 right) of the full-screen canvas: the
	 * one added with slot 1 (left) or 3 (right), else the first of a type the phone puts there
	 * (BACK, EXIT, CANCEL, STOP left, the others right); null for other keys.
	 */
	static Command softCommand(int keyCode) {
		if (keyCode != -6 && keyCode != -7) {
			return null;
		}
		boolean left = keyCode == -6;
		Command found = null;
		for (int i = commands.size() - 1; i >= 0; i--) {
			Command c = (Command) commands.elementAt(i);
			int slot = ((Integer) commandSlots.elementAt(i)).intValue();
			if (slot == (left ? 1 : 3)) {
				return c;
			}
			int type = c.getCommandType();
			boolean leftType = type == Command.BACK || type == Command.EXIT || type == Command.CANCEL
					|| type == Command.STOP;
			if (leftType == left) {
				found = c;
			}
		}
		Command last = commands.isEmpty() ? null : (Command) commands.lastElement();
		if (found == null && left && commands.size() > 1 && last.getCommandType() == Command.ITEM) {
			// the game's two items: the first takes the right key, the later one the left
			found = last;
		}
		return found;
	}

	/** The command type of the command reporting the code, -1 if there is none. */
	public static int getKeyState(int code) {
		int i = indexOfCode(code);
		return i < 0 ? -1 : ((Command) commands.elementAt(i)).getCommandType();
	}

	/** The slot of the command reporting the code, -1 if there is none. */
	public static int getKeyAction(int code) {
		int i = indexOfCode(code);
		return i < 0 ? -1 : ((Integer) commandSlots.elementAt(i)).intValue();
	}

	public static void setBusy(boolean busy) {
		AppHolder.busyFlag = busy;
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static void flush() {
		Thread.yield();
	}

	/* ---------------------------------------------------------------- record stores */

	/** The first record of the store, or null. */
	public static byte[] readData(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	/** Writes the data as the store's record; null data deletes the store. */
	public static boolean writeData(String name, byte[] data, int mode) {
		if (data == null) {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
			return true;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(rs);
		}
	}

	public static byte[] loadRecord(String name) {
		return readData(name);
	}

	public static boolean saveRecord(String name, byte[] data, int mode) {
		return writeData(name, data, mode);
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/* ---------------------------------------------------------------- sound */

	/** Plays the sound resource id (MIDI) loops times, -1 looping; sound mode 0 plays nothing. */
	public static void playSound(int id, int loops) {
		stopSound();
		byte[] data;
		if (soundMode == 0 || (data = loadBytes(id)) == null) {
			return;
		}
		try {
			Player p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			p.realize();
			p.setLoopCount(loops == -1 || loops > 0 ? loops : 1);
			player = p;
			applyVolume(volume);
			p.start();
		} catch (Exception e) {
			player = null;
		}
	}

	/** Stops the sound that plays. */
	public static void stopSound() {
		Player p = player;
		player = null;
		if (p != null) {
			try {
				p.stop();
			} catch (Exception e) {
			}
			p.close();
		}
	}

	public static int getVolume() {
		return volume;
	}

	public static void setVolume(int level) {
		volume = level;
	}

	/** Sets the playing sound to volume level 0-5. */
	public static void applyVolume(int level) {
		Player p = player;
		if (p != null) {
			VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(level * 20);
			}
		}
	}

	public static int getSoundMode() {
		return soundMode;
	}

	public static void setSoundMode(int mode) {
		soundMode = mode;
	}

	/** Sound mode 0 stops the sound that plays. */
	public static void applySound(int mode) {
		if (mode == 0) {
			stopSound();
		}
	}

	/** Vibrates for a moment. */
	public static void pulse() {
		if (AppHolder.midlet != null) {
			Display.getDisplay(AppHolder.midlet).vibrate(200);
		}
	}
}
