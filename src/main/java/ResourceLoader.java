/*
 * Keeps device resources in per-kind caches and tracks how many marked loads remain. initTables
 * must run first, since it reads the id tables and allocates the caches that every lookup indexes.
 * select, requestReset and markSlot mark slots through RenderUtil and set a dirty flag. The next
 * hasPending or getPendingCount turns those marks into a target count, nextStep raises progress,
 * and flushIfDue flushes the device once progress reaches the target. loadEntry, hasEntry and
 * clearEntry move single entries into or out of their caches.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

/**
 * Loads resources by kind: 0 and 5 raw bytes, 1 strings, 2 images, 4 styled fonts. The resourceIds
 * tables map each slot id to a device resource id.
 */
public final class ResourceLoader {

	/**
	 * Entry count per kind; kind 4 has none here because font records come from fontTable.
	 */
	private static final int TABLE_SIZES[] = new int[] { 7, 161, 495, 17, 0, 2 };
	private static final int TABLE_IDS[] = new int[] { 589829, 589828, 589830, 589831, 0, 589832 };

	private static int[] slotRanges;

	private static int progress;
	private static int target;
	private static boolean progressDirty;

	private static int resourceIds[][] = new int[6][];
	private static int[] fontTable;
	private static String[] strings;
	/**
	 * Byte cache of nine slots: 0 to 6 for kind 0, and 7 to 8 for kind 5 stored at id + 7,
	 * matching table sizes 7 and 2.
	 */
	private static byte[][] rawData;

	public static void flushIfDue() {
		// Clearing target makes hasPending report nothing until new slots are marked.
		if (progress >= target) {
			target = 0;
			  Device.flush();
		}
	}

	public static void nextStep() {
		RenderUtil.compactSlots();
		++progress;
	}

	public static void reportProgress() {
		Audio.reportProgress(progress, target);
	}

	/**
	 * A pending reset or select is applied here first: the count of pending loads becomes the target
	 * and progress restarts at zero.
	 */
	public static boolean hasPending() {
		if (progressDirty) {
			progressDirty = false;
			target = RenderUtil.countPendingLoads();
			progress = 0;
			RenderUtil.releaseUnmarked();
			  Device.flush();
		}

		if (target > 0) {
			return true;
		}
		return false;
	}

	public static int getPendingCount() {
		// hasPending is called here only for its recount of pending marks.
		if (progressDirty) {
			hasPending();
		}

		return target;
	}

	public static final void requestReset() {
		RenderUtil.resetAll();
		progressDirty = true;
	}

	public static final void select(int id) {
		RenderUtil.markRange(id);
		progressDirty = true;
	}

	public static final void markSlot(int kind, int slot) {
		RenderUtil.markSlot(4, slot);
		progressDirty = true;
	}

	public static String getString(int offset) {
		String text;
		int id;
		// A cached string is returned as it is; otherwise the device string is loaded when the id
		// is not -1 and returned without being stored, so a -1 id with no cached text gives null.
		if ((text = strings[offset]) == null && (id = resourceIds[1][offset]) != -1) {
			  text = Device.loadString(id);
		}
		return text;
	}

	public static int[] loadIntTable(int index) {
		byte bytes[];
		// rawData[7] is the kind 5 entry with id 0.
		if ((bytes = rawData[7]) == null) {
			  bytes = Device.loadBytes(resourceIds[5][0]);
		}

		// Bytes are packed four at a time, high byte first: 00 00 01 02 gives 258, and any one to
		// three trailing bytes are dropped.
		int amount = bytes.length >> 2;
		int securityCode[] = new int[amount];
		for (int i = 0, offset = 0; i < amount; ++i) {
	        securityCode[i] = (bytes[offset++] & 0xFF) << 24 | (bytes[offset++] & 0xFF) << 16 | (bytes[offset++] & 0xFF) << 8 | bytes[offset++] & 0xFF;
		}

		return securityCode;
	}

	private static void ensureTable(int kind) {
		if (resourceIds[kind] == null) {
			resourceIds[kind] = new int[TABLE_SIZES[kind]];
			readInts(resourceIds[kind], TABLE_IDS[kind]);
		}
	}

	public static void initTables() {
		// Runs once; slotRanges marks that the tables were read.
		if (slotRanges != null) {
			return;
		}

		readInts(slotRanges = new int[96], 65537);
		readInts(fontTable = new int[40], 65539);
		strings = new String[161];
		rawData = new byte[9][];
		ensureTable(0);
		ensureTable(1);
		ensureTable(2);
		ensureTable(3);
		ensureTable(5);
	}

	/**
	 * Steps through a group's slot range of one kind: 0 starts at the stored start (a start of 0
	 * is moved to 1), any other value moves forward by one, and reaching end wraps to 0.
	 */
	public static int nextSlot(int group, int kind, int slot) {
		int section = group * 6;
		int start = slotRanges[section + kind];
		// The end comes from the next group's row, so each range stops where the following group's
		// begins: group 2, kind 1 reads its start at index 13 and its end at index 19.
		int end = slotRanges[section + kind + 6];
		if (slot == 0) {
			slot = start;
			if (start == 0) {
				++slot;
			}
		} else {
			++slot;
		}

		if (slot >= end) {
			return 0;
		}
		return slot;
	}

	public static boolean isValidKind(int kind) {
		// Kind 3 is left out; its table only maps ids for getSpriteIndex.
		if (kind == 2 || kind == 1 || kind == 4 || kind == 0 || kind == 5) {
			return true;
		}
		return false;
	}

	public static boolean hasEntry(int kind, int id) {
		// An id with no device resource (-1) counts as present for every kind but 4.
		if (kind != 4 && resourceIds[kind][id] == -1) {
			return true;
		}

		switch (kind) {
		case 0:
			if (rawData[id] != null) {
				return true;
			}

			return false;
		case 1:
			if (strings[id] != null) {
				return true;
			}

			return false;
		case 2:
			if (Painter.getImage(id) != null) {
				return true;
			}

			return false;
		case 4:
			return Painter.hasImage(id);
		case 5:
			if (rawData[id + 7] != null) {
				return true;
			}

			return false;
		default:
			return false;
		}
	}

	public static void loadEntry(int kind, int id) {
		switch (kind) {
		case 0:
			rawData[id] = Device.loadBytes(resourceIds[0][id]);
			break;
		case 1:
			strings[id] = Device.loadString(resourceIds[1][id]);
			break;
		case 2:
			Painter.setEntry(id, Device.loadImage(resourceIds[2][id]));
			break;
		case 4: {
			int record = fontTable[id];
			// fontTable[id] points at a record whose first value, 2, marks a styled font, followed
			// by five values.
			if (fontTable[record] == 2) {
				int dataId = fontTable[record + 1];
				int imageId = fontTable[record + 2];
				int style = fontTable[record + 3];
				int spacing = fontTable[record + 4];
				int lineHeight = fontTable[record + 5];

				Device.loadImage(resourceIds[2][imageId]);
				Device.openStream(resourceIds[0][dataId]);
				try {
					// One packed style value supplies the Font face (bits 0x60), style (0x7) and
					// size (0x18) arguments.
					Font font = Font.getFont(style & 0x60, style & 0x7, style & 0x18);
					Painter.setEntry(id, new StyledText(font, spacing, lineHeight));
					return;
				} catch (IOException ioexception) {}
			}

			break;
		}
		case 5:
			rawData[id + 7] = Device.loadBytes(resourceIds[5][id]);
			break;
		}
	}

	public static void clearEntry(int kind, int id) {
		switch (kind) {
		case 0:
			rawData[id] = null;
			break;
		case 1:
			strings[id] = null;
			break;
		case 2:
			Painter.releaseImage(id);
			break;
		case 5:
			rawData[id + 7] = null;
			break;
		}
	}

	public static int getSpriteIndex(int id) {
		return resourceIds[3][id];
	}

	private static void readInts(int array[], int id) {
		try {
			DataInputStream is = Device.openStream(id);
			int length = array.length;
			for (int i = 0; i < length; ++i) {
				array[i] = is.readInt();
			}

			is.close();
		} catch (IOException ioexception) {
			// A read failure calls GameController.resetToStart; values read before the failure
			// stay in the array.
			GameController.resetToStart();
		}
	}

	private ResourceLoader() {}
}
