import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads the menu script and runs the menu state machine. The script is:
 * <pre>
 * byte state count, byte first state, short container count, that many shorts (the states
 * that have a container, built while the first state loads), then per state:
 *   byte flags (1: entering it ends the MIDlet, 2: entering it activates GameScreen as a showing
 *   of the canvas does), byte load code (GameScreen.getCount; 0 none), byte next state (where
 *   a close, -2, leads), byte back state (where -3 leads; 255 the state it was entered from),
 *   short time in ms after which the state closes (0 never), byte condition and byte other
 *   state (entering goes to the other state instead unless GameScreen.isEnabled(condition);
 *   condition 0 none), byte event (GameScreen.onEvent on a re-entry without loading), byte
 *   action (GameScreen.onAction on entry; 0 none), byte pair count, pairs of byte item and byte
 *   action (onAction when the item is chosen or its value changes), int offset of the container
 *   record (-1 none)
 * </pre>
 * followed by the container records that DCSunny reads. A state byte of 255 is none.
 */
public final class ScriptPlayer {
	/** images of the script by resource id. */
	static Hashtable cache;

	GameScreen screen;
	/** 0 idle, 3 loading, 5 running a state without a menu. */
	int state;
	int position;
	int length;
	int headerCount;
	int bodyCount;
	/** load code of each state. */
	byte[] codes;
	/** the state being switched to, -1 when none. */
	int codeIndex = -1;
	/** states whose containers are still to be built. */
	short[] keys;
	byte[] data;
	int[] scriptOffsets;
	Container[] containers;
	/** per state: (command, target state) pairs. */
	short[][] patches;
	int stateIndex;
	/** per state: the selection its container had when it was left. */
	byte[] stateCodes;
	/** the container of the current state, null when it has none. */
	Container overlay;
	boolean batchActive;
	boolean delayStarted;
	long delayStart;

	private byte[] flags, next, back, conditions, others, events, entryActions;
	private short[] durations;
	private byte[][] itemActions;
	/** the state the current one was entered from. */
	private int previous;
	/** the load code whose resources are loaded. */
	private int loadedCode;
	private long enteredAt;
	private boolean started;

	public ScriptPlayer(int id, GameScreen screen) {
		this.screen = screen;
		byte[] d = data = Device.loadBytes(id);
		int count = d[0] & 0xff;
		int first = d[1] & 0xff;
		int p = 2;
		keys = new short[readShort(d, p)];
		p += 2;
		for (int i = 0; i < keys.length; i++, p += 2) {
			keys[i] = readShort(d, p);
		}
		codes = new byte[count];
		flags = new byte[count];
		next = new byte[count];
		back = new byte[count];
		conditions = new byte[count];
		others = new byte[count];
		events = new byte[count];
		entryActions = new byte[count];
		durations = new short[count];
		itemActions = new byte[count][];
		scriptOffsets = new int[count];
		containers = new Container[count];
		patches = new short[count][];
		stateCodes = new byte[count];
		for (int s = 0; s < count; s++) {
			flags[s] = d[p++];
			codes[s] = d[p++];
			next[s] = d[p++];
			back[s] = d[p++];
			durations[s] = readShort(d, p);
			p += 2;
			conditions[s] = d[p++];
			others[s] = d[p++];
			events[s] = d[p++];
			entryActions[s] = d[p++];
			int pairs = d[p++] << 1;
			itemActions[s] = new byte[pairs];
			System.arraycopy(d, p, itemActions[s], 0, pairs);
			p += pairs;
			scriptOffsets[s] = readInt(d, p);
			p += 4;
			stateCodes[s] = -1;
		}
		stateIndex = first;
		previous = first;
		startLoad(first, keys.length);
	}

	private void startLoad(int target, int containerCount) {
		codeIndex = target;
		headerCount = 0;
		if (codes[target] != 0) {
			loadedCode = codes[target];
			headerCount = screen.getCount(loadedCode);
		}
		bodyCount = screen.getMaxValue(target);
		if (containerCount == 0) {
			keys = new short[0];
		}
		position = 0;
		length = headerCount + bodyCount + keys.length;
		batchActive = false;
		delayStarted = false;
		state = 3;
	}

	/** Starts the pending switch: loads what the target state needs first, or enters it at once. */
	public final void resume() {
		int target = codeIndex;
		if (conditions[target] != 0 && !screen.isEnabled(conditions[target])) {
			target = codeIndex = others[target] & 0xff;
		}
		if ((codes[target] != 0 && codes[target] != loadedCode) || screen.getMaxValue(target) > 0) {
			startLoad(target, 0);
		} else {
			enter(target, false);
		}
	}

	/** Ends a load: the state being switched to is entered. */
	public final void finishLoad() {
		batchActive = false;
		if (!started) {
			started = true;
			screen.setActive(true);
		}
		int target = codeIndex;
		if (conditions[target] != 0 && !screen.isEnabled(conditions[target])) {
			// the first state is entered through resume, which follows the condition
			state = 0;
			return;
		}
		enter(target, true);
	}

	private void enter(int target, boolean loaded) {
		int from = stateIndex;
		if (overlay != null) {
			overlay.close();
		}
		if (target != from) {
			previous = from;
		}
		Container c = containers[target];
		if (c != null) {
			screen.applyOption(target, c, 2);
			if (screen.matchesEvent(from, target) || stateCodes[target] < 0) {
				c.setSelected(c.focusIndex >= 0 ? c.focusIndex : 0);
			} else {
				c.setSelection(stateCodes[target]);
			}
			c.enabled = screen.allowsKey(target);
			c.scrolls = !screen.isMenuKey(target);
		}
		stateIndex = target;
		codeIndex = -1;
		overlay = c;
		if (c == null) {
			Device.clear();
		}
		screen.changeState(from, target, c);
		if ((flags[target] & 2) != 0) {
			screen.activate();
		}
		if (c != null) {
			c.open();
		}
		state = c == null ? 5 : 0;
		enteredAt = System.currentTimeMillis();
		if (entryActions[target] != 0) {
			screen.onAction(entryActions[target]);
		}
		if (!loaded && events[target] != 0) {
			screen.onEvent(events[target]);
		}
		if ((flags[target] & 1) != 0) {
			AppHolder.midlet.closing = true;
		}
	}

	/**
	 * Applies a result of the screen or the menu: -1 no change, 0 swallowed, -2 close (to the next
	 * state), -3 back, any other value the state to switch to.
	 */
	public final void applyState(int target) {
		if (codeIndex != -1 || state == 3) {
			return;
		}
		Container c = overlay;
		if (c != null) {
			// an item that was chosen or changed runs its action
			int item = c.takeChanged();
			if (item >= 0) {
				int action = actionOf(item);
				if (action != 0) {
					screen.onAction(action);
				}
			}
		}
		if (target == -1 && durations[stateIndex] != 0
				&& System.currentTimeMillis() - enteredAt >= (durations[stateIndex] & 0xffff)) {
			target = -2;
		}
		if (target == -2) {
			target = next[stateIndex] & 0xff;
		} else if (target == -3) {
			target = back[stateIndex] & 0xff;
			if (target == 255) {
				target = previous;
			}
		}
		if (target < 0 || target >= codes.length) {
			return;
		}
		codeIndex = target;
		state = 0;
	}

	private int actionOf(int item) {
		byte[] pairs = itemActions[stateIndex];
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i] == item) {
				return pairs[i + 1];
			}
		}
		return 0;
	}

	/** The load's progress in percent while loading, -1 otherwise. */
	public final int getLoadProgress() {
		if (state != 3) {
			return -1;
		}
		return length <= 0 ? 100 : Math.min(100, position * 100 / length);
	}

	public final boolean isBusy() {
		return state == 3;
	}

	static int readInt(byte[] data, int offset) {
		return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
				| data[offset + 3] & 0xff;
	}

	private static short readShort(byte[] data, int offset) {
		return (short) ((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
	}

	/** A script byte as a number 0-254, or -1 for 255 (none). */
	static short byteToShort(byte b) {
		return b == -1 ? -1 : (short) (b & 0xff);
	}

	/**
	 * Reads a graphics record into images[0] and hints[0] and returns the offset after it: byte 0
	 * none; 1 then count 4-byte image ids; 2 then three 4-byte sprite ids of a hint.
	 */
	static int readGraphics(byte[] data, int offset, int count, Image[][] images, Hint[] hints) {
		images[0] = null;
		hints[0] = null;
		byte kind = data[offset++];
		if (kind == 1) {
			Image[] list = new Image[count];
			for (int i = 0; i < count; i++, offset += 4) {
				Integer id = new Integer(readInt(data, offset));
				if (cache == null) {
					cache = new Hashtable();
				}
				if (!cache.containsKey(id)) {
					Image image = Device.loadImage(id.intValue());
					if (image != null) {
						cache.put(id, image);
					}
				}
				list[i] = (Image) cache.get(id);
			}
			images[0] = list;
		} else if (kind == 2) {
			int[] ids = new int[3];
			for (int i = 0; i < 3; i++, offset += 4) {
				ids[i] = readInt(data, offset);
			}
			hints[0] = new Hint(ResourceCache.loadSprites(ids), false);
		}
		return offset;
	}
}
