import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: owns the full-screen canvas and the main loop thread, which hands the key events
 * to handleKey, calls update with the elapsed milliseconds and repaints.
 */
public abstract class AppHolder extends MIDlet implements Runnable, CommandListener {

	/** The running MIDlet. */
	static AppHolder midlet;
	/** The canvas of the running MIDlet. */
	static Canvas canvas;

	/** Set by the game while it works through a batch: the loop goes on without a pause. */
	public static boolean busyFlag;
	/** Set while resources load: the loop goes on without a pause. */
	public static boolean loading;
	/** Set by the game when the whole screen needs painting. */
	public static boolean needsRepaint;

	/** Set to leave: the loop ends and the MIDlet is destroyed. */
	public boolean closing;

	/** Frame time the loop aims at, in ms. */
	private static final int FRAME_MS = 40;

	private Thread loop;
	private boolean paused;
	private long lastTime;
	/** Events queued for the loop thread, three ints each. */
	private int[] events = new int[96];
	private int head, tail;

	protected AppHolder() {
		midlet = this;
	}

	public abstract void update(int ms);

	public abstract void paint(Graphics g);

	/** Key events: action 0 pressed, 1 released, 2 repeated, 3 a command whose code is given. */
	public abstract void handleKey(int code, int action);

	/** 1 when the canvas is shown, 5 when it is hidden. */
	public abstract void handleSoftKey(int code);

	/** Pointer events: type 0 pressed, 1 released, 2 dragged. */
	public void handlePointer(int x, int y, int type) {
	}

	protected void startApp() {
		midlet = this;
		if (canvas == null || ((View) canvas).holder != this) {
			// a new start: no soft key of an earlier run stays
			Device.clear();
			View v = new View(this);
			v.setFullScreenMode(true);
			v.setCommandListener(this);
			canvas = v;
		}
		Display.getDisplay(this).setCurrent(canvas);
		paused = false;
		if (loop == null) {
			lastTime = System.currentTimeMillis();
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		paused = true;
	}

	/**
	 * Ends the game. Called by the phone (unconditional) the loop stops at once; called by the
	 * game itself the loop ends and notifies the phone.
	 */
	public void destroyApp(boolean unconditional) {
		closing = true;
		if (unconditional) {
			loop = null;
		}
		Device.stopSound();
	}

	/** Pauses the game until the next key or command. */
	public void suspend() {
		paused = true;
	}

	/** Restarts the frame clock and drops the events not yet handled. */
	public synchronized void reset() {
		head = tail;
		lastTime = System.currentTimeMillis();
	}

	/** The loaded stage starts: its first frame does not count the loading time. */
	public void startCurrentStage() {
		lastTime = System.currentTimeMillis();
	}

	/** Asks the phone to open the url. */
	public static boolean openLink(String url) {
		try {
			return midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			return false;
		}
	}

	public void commandAction(Command c, Displayable d) {
		int code = Device.codeOf(c);
		queue(code < 0 ? c.getCommandType() : code, 0, 3);
	}

	/** Queues an event for the loop thread: kinds 0-3 keys and commands, 4-6 pointer, 7 show/hide. */
	private synchronized void queue(int a, int b, int kind) {
		int next = (tail + 3) % events.length;
		if (next != head) {
			events[tail] = a;
			events[tail + 1] = b;
			events[tail + 2] = kind;
			tail = next;
		}
	}

	private synchronized boolean next(int[] event) {
		if (head == tail) {
			return false;
		}
		event[0] = events[head];
		event[1] = events[head + 1];
		event[2] = events[head + 2];
		head = (head + 3) % events.length;
		return true;
	}

	private void dispatch(int[] e) {
		if (e[2] <= 3) {
			paused = false;
			handleKey(e[0], e[2]);
		} else if (e[2] <= 6) {
			handlePointer(e[0], e[1], e[2] - 4);
		} else {
			paused &= e[0] != 1;
			handleSoftKey(e[0]);
		}
	}

	public void run() {
		int[] event = new int[3];
		Thread self = Thread.currentThread();
		while (loop == self && !closing) {
			long start = System.currentTimeMillis();
			while (next(event)) {
				dispatch(event);
			}
			if (!paused) {
				long now = System.currentTimeMillis();
				int elapsed = (int) (now - lastTime);
				lastTime = now;
				try {
					update(elapsed < 0 ? 0 : elapsed);
				} catch (RuntimeException e) {
					// the loop outlives a faulty frame
					e.printStackTrace();
				}
				if (closing) {
					break;
				}
				canvas.repaint();
				canvas.serviceRepaints();
			}
			boolean hurry = busyFlag || loading;
			busyFlag = false;
			loading = false;
			needsRepaint = false;
			long wait = hurry ? 1 : FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait < 1 ? 1 : wait);
			} catch (InterruptedException e) {
			}
		}
		if (closing && loop == self) {
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/** The full-screen canvas: paints through the MIDlet and queues its events. */
	static final class View extends Canvas {
		final AppHolder holder;

		View(AppHolder holder) {
			this.holder = holder;
		}

		protected void paint(Graphics g) {
			holder.paint(g);
		}

		/** A soft key of a full-screen canvas fires the command on its side, if there is one. */
		protected void keyPressed(int code) {
			Command c = Device.softCommand(code);
			if (c != null) {
				holder.commandAction(c, this);
			} else {
				holder.queue(code, 0, 0);
			}
		}

		protected void keyReleased(int code) {
			if (Device.softCommand(code) == null) {
				holder.queue(code, 0, 1);
			}
		}

		protected void keyRepeated(int code) {
			if (Device.softCommand(code) == null) {
				holder.queue(code, 0, 2);
			}
		}

		protected void pointerPressed(int x, int y) {
			holder.queue(x, y, 4);
		}

		protected void pointerReleased(int x, int y) {
			holder.queue(x, y, 5);
		}

		protected void pointerDragged(int x, int y) {
			holder.queue(x, y, 6);
		}

		protected void showNotify() {
			holder.queue(1, 0, 7);
		}

		protected void hideNotify() {
			holder.queue(5, 0, 7);
		}
	}
}
