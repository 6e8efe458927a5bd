import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen callback handler for the game: decides key results, paint routines, state changes and
 * menu item visibility by numeric screen and item ids.
 */
public final class GameScreen {
	private Image logo;
	private boolean menuOpen;

	private Container currentScreen;
	private int stateId;
	private boolean justEntered;

	// Key sequence that shows the hidden overlay
	private static final int[] unlockPattern = { 55, 52, 50, 56, 54, 57, 51 };
	private int[] keyHistory;
	private int historyIndex;

	// Dialog overlay
	private Container overlay;
	private int timeoutTicks;

	private static boolean largeLayout = false;
	private static boolean busy;
	public static boolean active;
	public static int retryCount = 0;
	private TrialScreen session = Device.getTrialScreen();
	private boolean pendingAction;
	private boolean hasBonus;
	private boolean skipNext;
	private boolean hasMenuImage = (Device.getProperty(23) != null);

	private StyledText titleFont;
	private int savedValue;
	private static int frameCounter;

	public GameScreen(DCSunny app) {
		TrialScreen b = this.session;
		// The ternary is only a roundabout test: largeLayout is true exactly when linkEnabled is
		// set.
		largeLayout = ((b.linkEnabled ? 4 : 2) == 4);
		this.hasBonus = this.session.handleCommand(2);
		try {
			this.titleFont = new StyledText(Font.getFont(Font.FACE_MONOSPACE, 0, Font.SIZE_SMALL), 0, -1);
		} catch (IOException ex) {
		}

		// Sound settings
		byte[] data;
		// The saved record keeps volume in byte 1; bytes 0, 2 and 3 are written as zero by
		// saveSettings.
		if ((data = Device.loadRecord("settings")) != null) {
			Device.setVolume(data[1]);
			Device.applyVolume(data[1]);
		}
		final boolean musicOn = DCSunny.musicOn;
		int n = Device.getVolume();
		// Music on with a stored volume of zero is bumped to 3 so sound is audible; music off
		// forces volume 0 whatever was saved.
		if (musicOn) {
			if (n == 0) {
				n = 3;
			}
		} else {
			n = 0;
		}
		Device.applyVolume(n);
		Device.setVolume(n);

		GameController.initialize();
		Globals.largeLayout = largeLayout;
		Globals.secondaryMode = false;
	}

	public final void activate() {
		this.justEntered = true;
		GameController.currentLevel = 0;
		busy = true;
		// States 3 and 8 keep their current stage on re-entry; any other state resets to stage 0.
		if (this.stateId != 3 && this.stateId != 8) {
			setStage(0);
		}
	}

	/**
	 * Returns 0 when the event is swallowed, -1 for no change, -2 or -3 for a close, or a screen
	 * id such as 9, 11 or 28 to switch to.
	 */
	public final int handleKeyEvent(int n, final int n2) {
		if (!GameController.hasNineInHistory() || n != 35) {
			AppHolder.needsRepaint = true;
		}
		if (!this.pendingAction) {
			AppHolder.needsRepaint = true;
		}

		// setSkipNext makes exactly one following event return 0 without any other handling.
		if (this.skipNext) {
			this.skipNext = false;
			return 0;
		}

		// Only the first event after activate() is checked here; the flag is cleared even when no
		// case below matches.
		if (this.justEntered) {
			this.justEntered = false;
			if (n == 35) {
				return 9;
			}
			if (n == 0) {
				return 28;
			}
			if (n == 1 || n == 15 || n == 20 || n == 21 || n == 16 || n == 19 || n == 25 || n == 23 || n == 24
					|| n == 22 || n == 13 || n == 17 || n == 18 || n == 14 || n == 45) {
				return -2;
			}
		}
		switch (n) {
		case 27: {
			this.menuOpen = false;
			return -2;
		}
		case 28: {
			final int j = GameController.update(n2);
			if (this.menuOpen || j == 2) {
				return -2;
			}
			break;
		}
		case 32:
		case 33:
		case 34:
		case 37:
		case 38: {
			final int k = this.session.update(n2);
			if (k != 0) {
				// The trial screen's non-zero result also picks the layout: 4 means large, any
				// other value small.
				largeLayout = (k == 4);
				if (n == 34) {
					return -3;
				}
				return -2;
			}
			break;
		}
		case 35:
			final int l = GameController.update(n2);
			if (l == 1) {
				return 9;
			}
			if (l == 2) {
				return 11;
			}
			break;
			case 43: {
				return -2;
			}
		}
		// Animation advances one frame per 40 accumulated ticks and wraps after the frame count of
		// sheet 35; screen 6 leaves it frozen.
		if (n != 6) {
			frameCounter += n2;
			if (frameCounter > 40) {
				frameCounter = 0;
				Globals.frame++;
			}
			if (Globals.frame > Painter.getFrameCount(35)) {
				Globals.frame = 0;
			}
		}

		// Overlay timeout countdown
		if (this.timeoutTicks > 0) {
			// Ticks count down by the elapsed amount, so one big step can push the value below
			// zero; the overlay closes as soon as it reaches zero or less.
			this.timeoutTicks -= n2;
			if (this.timeoutTicks <= 0 && this.overlay != null) {
				this.overlay.close();
				this.overlay = null;
			}
		}

		return -1;
	}

	public final void paint(final int n, final Graphics graphics) {
		switch (n) {
		case 28: {
			GameController.paint(graphics);
			break;
		}
		case 29:
		case 30:
		case 31:
		case 36:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, Device.getWidth(), Device.getHeight());
			final Graphics graphics2 = graphics;
			final GameScreen gameScreen = this;
			graphics2.setColor(0, 0, 0);
			graphics2.fillRect(0, 0, Device.getWidth(), Device.getHeight());
			if (gameScreen.logo != null) {
				graphics2.drawImage(gameScreen.logo, Device.getWidth() / 2, Device.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		}
		case 32:
		case 33:
		case 34:
		case 37:
		case 38: {
			paintBackground(graphics, n);
			final TrialScreen trialScreen = this.session;
			final Graphics graphics3 = graphics;
			final TrialScreen trialScreen2 = trialScreen;
			if (trialScreen.linkEnabled && trialScreen2.currentScreen != null) {
				trialScreen2.currentScreen.paint(graphics3, 0, 0);
			}
			break;
		}
		case 35: {
			GameController.paint(graphics);
			break;
		}
		}
	}

	public final void changeState(final int n, final int stateId, final Container c) {
		switch (stateId) {
		case 0: {
			this.pendingAction = false;
			// Returning to state 0 from screen 35 restores the selection saved by onAction.
			if (n == 35) {
				c.setSelection(this.savedValue);
				break;
			}
			break;
		}
		case 3:
		case 8: {
			this.pendingAction = false;
			GameController.ignoreFlag(0, true);
			break;
		}
		case 35: {
			this.pendingAction = true;
			if (n == 8) {
				GameController.playEffect(10);
			}
			GameController.resetAll();
			break;
		}
		case 43: {
			Device.prepare();
			Device.setOption(6, 3);
			Device.setOption(1, 1);
			this.logo = Device.loadImage(65541);
			break;
		}
		case 44: {
			new WorkerThread(this).start();
			break;
		}
		}

		if (n == 3) {
			saveSettings();
		}
		// Moving from 8 to 35 keeps the current stage; every other transition applies the stage
		// for the new state.
		if (n != 8 || stateId != 35) {
			setStage(stateId);
		}

		this.currentScreen = c;
		this.stateId = stateId;
	}

	public final void handleCommand(int cmd, final int n, final int n2) {
		int i = Device.toKeyChar(n);
		// Confirm is either key char 53 on event type 0 or game action 0 on event type 3.
		final boolean b = n2 == 0 && i == 53 || n2 == 3 && Device.getKeyAction(n) == 0;
		switch (cmd) {
		// Hidden overlay trigger (key sequence)
		case 0: {
			if (n2 != 0 || Device.getProperty(16) == null) {
				break;
			}
			if (this.keyHistory == null) {
				this.keyHistory = new int[GameScreen.unlockPattern.length];
			}

			// historyIndex only grows, so the modulo makes keyHistory a ring of the last seven
			// chars; the match starts at the slot after the newest.
			this.keyHistory[this.historyIndex % GameScreen.unlockPattern.length] = i;
			boolean fail = false;
			for (int k = 0; k < GameScreen.unlockPattern.length && !fail; ++k) {
				final int key = this.keyHistory[(this.historyIndex + 1 + k) % GameScreen.unlockPattern.length];
				if (key != GameScreen.unlockPattern[k]) {
					fail = true;
				}
			}
			if (!fail) {
				GameController.setPaused(true);
				// Overlay takes three quarters of each dimension, minus the bar height vertically,
				// and is centred: a 240x320 screen with a 20 bar gives w=180, h=220, x=30, y=50.
				int w = Device.getWidth() - (Device.getWidth() >> 2);
				int h = Device.getHeight() - (Device.getHeight() >> 2) - Device.getBarHeight();
				int x = Device.getWidth() - w >> 1;
				int y = Device.getHeight() - h >> 1;
				// Kept for 2000 ticks of the countdown in handleKeyEvent.
				this.timeoutTicks = 2000;
				this.overlay = new Container();
				this.overlay.configure(1, 1, 3);
				this.overlay.setItem(0, 1, Device.getString(19), null, -1);
				this.overlay.itemStates[0] = 1;
				this.overlay.setMode(4);
				this.overlay.setBounds(x, y, w, h);
			}
			++this.historyIndex;
			break;
		}

		case 6:
		case 32:
		case 33:
		case 34:
		case 37:
		case 38:
			// Delegate to trial screen
			TrialScreen s = this.session;
			int val_n = n;
			int val_n2 = n2;
			TrialScreen s2 = s;
			// While the trial screen is linked and not finished it takes the key and nothing below
			// runs.
			if (s.linkEnabled && !s2.finished) {
				if (s2.currentScreen != null) {
					s2.currentScreen.handleKey(val_n, val_n2);
				}
				return;
			}
			break;

		case 8: {
			final Container currentScreen = this.currentScreen;
			// busy gates this so the three-pulse sequence runs once per activate(); each pulse
			// waits one second on the calling thread.
			if ((n2 == 0 && i == 53 || n2 == 3 && n == 0) && currentScreen.selection == 0 && busy) {
				active = true;
				busy = false;
				try {
					for (int a = 0; a < 3; ++a) {
						Device.pulse();
						Thread.sleep(1000L);
						++retryCount;
					}
					retryCount = 0;
					active = false;
				} catch (Exception ex2) {
					// On interruption active stays true and retryCount keeps its partial count.
					return;
				}
				break;
			}
			break;
		}
		case 26: {
			if ((n2 == 0 && i == 53 || n2 == 3 && n == 15) && busy) {
				active = true;
				busy = false;
				try {
					for (int n3 = 0; n3 < 3; ++n3) {
						Device.pulse();
						Thread.sleep(1000L);
						++retryCount;
					}
					retryCount = 0;
					active = false;
				} catch (Exception ex) {
					return;
				}
				break;
			}
			break;
		}
		case 27: {
			if (!b) {
				break;
			}
			this.menuOpen = true;
			break;
		}
		case 28: {
			GameController.changeScreen(n, n2);
			return;
		}
		case 29:
		case 30:
		case 31:
		case 35:
		case 36:
		case 39:
		case 40:
		case 41:
		case 42: {
			GameController.changeScreen(n, n2);
			return;
		}
		case 43: {
			Device.toKeyChar(n);
			if (n2 == 0 && i == 53 || n2 == 3 && n == 1) {
				new BrowserLauncher(this).start();
				break;
			}
			if (n2 == 3 && n == 6) {
				AppHolder.midlet.closing = true;
			}
			break;
		}
		}
	}

	public final boolean isEnabled(final int n) {
		switch (n) {
		case 46:
			return false;
		case 47:
			return this.hasBonus;
		case 48:
			return false;
		case 49:
			return false;
		case 50:
			return this.session.handleCommand(3);
		case 51:
			return this.session.handleCommand(5);
		case 52:
			return false;
		case 53:
			return false;
		default:
			return false;
		}
	}

	public final void paintWithLayer(final int n, final Graphics graphics, final Container c) {
		if (isSpecialLayout(c)) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, Device.getWidth(), Device.getHeight());
		} else {
			paintBackground(graphics, n);
		}
		c.paint(graphics);
		if (n == 0 && this.overlay != null) {
			this.overlay.paint(graphics);
		}
	}

	private static void paintBackground(final Graphics graphics, final int n) {
		if (n != 6) {
			Painter.fill(graphics, Device.getWidth(), Device.getHeight());
			Renderer.drawFrame(Globals.frame);
		} else {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, Device.getWidth(), Device.getHeight());
		}
	}

	public final void onAction(final int n) {
		switch (n) {
		case 4: {
			GameController.playEffect(3);
			final Container currentScreen = this.currentScreen;
			this.savedValue = currentScreen.selection;
			break;
		}
		case 5: {
			GameController.playEffect(4);
			final Container currentScreen = this.currentScreen;
			this.savedValue = currentScreen.selection;
			break;
		}
		case 6: {
			GameController.playEffect(5);
			final Container currentScreen = this.currentScreen;
			this.savedValue = currentScreen.selection;
			break;
		}
		case 11:
		case 17: {
			GameController.clearHistory();
			break;
		}
		case 13:
		case 14:
		case 18:
		case 19:
		case 22:
		case 24:
		case 25:
		case 26: {
			// Screen 19 stores option slot 1, every other listed screen slot 2, matching how
			// applyOption fills them.
			Device.setVolume(this.currentScreen.optionValues[(n == 19) ? 1 : 2]);
			Device.setSprite(458775, 1);
			saveSettings();
			break;
		}
		case 15:
		case 16:
		case 20:
		case 21:
		case 23:
			GameController.clearSaves();
			break;
		}
	}

	public final String getLabel(final int n, int n2, final int n3) {
		if (n == 2) {
			if (n3 == 0 && GameScreen.largeLayout) {
				n2 = -2;
			}
		} else if (n == 0) {
			if (n3 == 0) {
				return this.session.getTitle();
			}
		} else if ((n2 != -2 || ((n != 3 || n3 != 3) && (n != 8 || n3 != 3))) && n2 == 42 && this.hasMenuImage) {
			return Device.format(Device.getString(n2), new String[] { Device.getDetailText() });
		}
		String s2;
		// An empty string is reported as null so callers treat it as no label.
		if ((s2 = Device.getString(n2)) != null && s2.length() == 0) {
			s2 = null;
		}
		return s2;
	}

	public final void applyOption(final int n, final Container c, final int n2) {
		// n2 is the phase: 1 sets fonts, 2 loads the current volume into the option slot, anything
		// else does nothing.
		if (n2 == 0) {
			return;
		}
		if (n2 == 1) {
			switch (n) {
			case 5:
			case 6: {
				c.setFonts(null, this.titleFont, this.titleFont);
				break;
			}
			}
			return;
		}
		if (n2 != 2) {
			return;
		}
		int volume = Device.getVolume();
		switch (n) {
		case 8: {
			c.optionValues[2] = volume;
			break;
		}
		case 3: {
			c.optionValues[1] = volume;
			break;
		}
		}
	}

	public final boolean allowsKey(final int n) {
		return n != 7;
	}

	public final boolean matchesEvent(final int n, final int n2) {
		return n2 == 1 || n == 1;
	}

	public final int getCount(final int n) {
		switch (n) {
		case 2: {
			return ResourceLoader.getPendingCount();
		}
		case 3: {
			ResourceLoader.requestReset();
			ResourceLoader.select(1);
			// Three fixed steps plus whatever the loader still has pending.
			return 3 + ResourceLoader.getPendingCount();
		}
		case 4: {
			GameController.playEffect(2);
			return ResourceLoader.getPendingCount() + 3;
		}
		default: {
			return 0;
		}
		}
	}

	public final void handleSelection(final int n, final int n2) {
		switch (n) {
		case 2: {
			ResourceLoader.nextStep();
			break;
		}
		case 3: {
			if (n2 == 0) {
				if (this.hasBonus) {
					this.session.buildMenu();
				}
				return;
			}
			if (n2 < 3) {
				return;
			}
			ResourceLoader.nextStep();
			break;
		}
		case 4: {
			if (n2 == 0) {
				Device.loadImage(65552);
				return;
			}
			if (n2 == 1 || n2 == 2) {
				return;
			}
			ResourceLoader.nextStep();
			ResourceLoader.flushIfDue();
			break;
		}
		}
	}

	public final void onEvent(final int n) {
		switch (n) {
		case 2: {
			Audio.refresh();
			break;
		}
		case 4: {
			return;
		}
		}
	}

	public final int getMaxValue(final int n) {
		switch (n) {
		case 35: {
			return 0;
		}
		case 29:
		case 30:
		case 31:
		case 34:
		case 42: {
			return 100;
		}
		default: {
			return 0;
		}
		}
	}

	public final void setActive(final boolean b) {
		if (b) {
			Device.reset();
			GameController.setLevel(0);
			return;
		}
		AppHolder.midlet.suspend();
	}

	public final void onSelectionChanged(final int n, final int n2) {
		switch (n) {
		case 29:
		case 30:
		case 31:
		case 34: {
			if (n2 == 1) {
				this.session.handleCommand(4);
				this.session.buildMenu();
				break;
			}
			break;
		}
		}
	}

	/**
	 * Maps a state id to a controller stage; ids not listed fall to stage 0, which also resets the
	 * device.
	 */
	private static void setStage(final int level) {
		int stage = 0;
		switch (level) {
		case 0:
		case 1:
		case 2:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
			stage = 3;
			break;
		case 35:
			stage = 0;
			break;
		}

		if (stage == 0) {
			Device.reset();
		}
		GameController.setLevel(stage);
	}

	private static void saveSettings() {
		final byte[] data = new byte[4];
		data[1] = (byte) Device.getVolume();
		Device.saveRecord("settings", data, 1);
	}

	public final void setSkipNext() {
		this.skipNext = true;
	}

	private static boolean isSpecialLayout(final Container c) {
		return c.mode == 4 || c.mode == 5;
	}

	/**
	 * Returns false if item should be hidden from display
	 */
	private boolean isAllowed(final int mode, final int item) {
		switch (mode) {
		case 0: {
			if (item == 10) {
				return false;
			}
			if (item == 1) {
				return false;
			}
			if (item == 9) {
				return false;
			}
			if (item == 6) {
				return false;
			}
			if (item == 0) {
				return this.session.getTitle() != null;
			}
			if (item == 14) {
				return false;
			}
			if (item == 7) {
				return false;
			}
			if (item == 12) {
				return this.hasMenuImage;
			}
			if (item == 3) {
				return true;
			}
			if (item == 4) {
				return true;
			}
			break;
		}
		case 3: {
			if (item == 0) {
				return false;
			}
			if (item == 1) {
				return true;
			}
			if (item == 2) {
				return false;
			}
			if (item == 4) {
				return false;
			}
			if (item == 3) {
				return false;
			}
			break;
		}
		case 8: {
			if (item == 1) {
				return false;
			}
			if (item == 2) {
				return true;
			}
			if (item == 4) {
				return false;
			}
			if (item == 3) {
				return false;
			}
			if (item == 5) {
				return true;
			}
			break;
		}
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25: {
			return item != 1;
		}
		}

		return true;
	}

	public final void configure(final Container c, final int n, final int n2, final int n3) {
		c.configure(n, n2, n3);
	}

	public final void setTitle(final Container container, final String s, final Hint hint, final int n) {
		container.setHeader((hint != null) ? null : s, null, n);
		container.hasHint |= (hint != null);
		container.hint = hint;
	}

	public final void setTextImage(final Container container, final String s, final Image image, final int n) {
		container.setHeader((image != null) ? null : s, image, n);
	}

	public final void setValue(final Container container, final int n, final int n2) {
		container.itemStates[n2] = n;
	}

	public final void setItem(final int n, final Container container, final int n2, final int n3, final String s, final Hint hint, final Image[] array, final int n4) {
		if (!isAllowed(n, n2)) {
			return;
		}
		if (hint != null) {
			container.setItem(n2, n3, s, null, n4);
			container.itemHints[n2] = hint;
		} else {
			container.setItem(n2, n3, s, array, n4);
		}
		if (n == 0) {
			// In large layout the first main-menu item gets a six-step delay list, the fifth step
			// held longest at 1000.
			final boolean b = n2 == 0 && GameScreen.largeLayout;
			if (b) {
				final int[] array2 = { 300, 300, 300, 300, 1000, 300 };
				if (container.animationDelays == null) {
					// The delay table is created lazily, sized to the item count at first use.
					container.animationDelays = new int[container.itemCount][];
				}
				container.animationDelays[n2] = array2;
			}
		}
		// On the main menu, item 5 takes the focus once it is added.
		if (n2 == 5 && n == 0) {
			container.focusIndex = n2;
		}
	}

	public final void setItemWithOptions(final int n, final Container container, final int n2, final String s, final Hint hint, final Image[] array, final String[] array2, final Hint hint2, final Image[] array3, final int n3) {
		if (!isAllowed(n, n2)) {
			return;
		}
		if (hint != null || hint2 != null) {
			container.setItemWithOptions(n2, s, null, array2, null, n3);
			// The width is widened to fit the option hint but never shrunk.
			container.itemWidths[n2] = Math.max(container.itemWidths[n2], (hint2 != null) ? hint2.getWidth() : 0);
			container.itemHints[n2] = hint;
			container.optionHints[n2] = hint2;
		} else {
			container.setItemWithOptions(n2, s, array, array2, array3, n3);
		}
	}

	public final void setItemWithRange(final int n, final Container container, final int n2, final String s, final Hint hint, final Image[] array, final int n3, final int n4, final int n5) {
		if (!isAllowed(n, n2)) {
			return;
		}
		if (hint != null) {
			container.setItemWithRange(n2, s, null, n3, n4, n5);
			container.itemHints[n2] = hint;
		} else {
			container.setItemWithRange(n2, s, array, n3, n4, n5);
		}
	}

	public final void setIndex(final Container container, final int n) {
		container.setMode(n);
	}

	public final void layoutContent(final Container container) {
		int ce = Device.getWidth(), n = 0, n2 = 0, n3 = Device.getHeight();

		if (isSpecialLayout(container)) {
			n = Device.getWidth();
			n2 = Device.getHeight() - Device.getBarHeight();
			// First pass measures at full width with unbounded height to find the widest item
			// before the real layout.
			container.measure(n, Integer.MAX_VALUE, true);

			int n4 = 0;
			if (!container.titleHidden) {
				n4 = Math.max(0, container.titleWidth + container.titleMargin);
			}
			int n5 = 0;
			for (int i = 0; i < container.itemCount; ++i) {
				n5 = Math.max(n5, container.itemRects[(i << 2) + 2]);
			}

			// Width is the larger of title width and preferred width minus the slack beside the
			// widest item; 8 is added for the border.
			n4 = Math.max(n4, container.preferredWidth - (container.contentWidth - n5));
			if (container.bordered) {
				n4 += 8;
			}
			container.measure(n4, n2, true);

			int min = Math.min(container.contentHeight, container.maxHeight);
			if (container.arrangement == 1) {
				boolean b3 = false;
				int n7 = container.itemCount;
				while (--n7 >= 0) {
					b3 |= (container.itemImages[n7] != null);
				}
				if (b3) {
					final int n8 = container.rowHeight + 1;
					int n9;
					// With images, height rounds up to whole rows of rowHeight+1: min 50, row 15
					// gives 16*4 = 64.
					if ((n9 = min / n8 * n8) < min) {
						n9 += n8;
					}
					min = n9;
				}
			} else if (container.arrangement == 0) {
				final int o = container.lineHeight;
				// Text lists round down to whole lines: min 50, line 12 gives 48.
				min = min / o * o;
			}

			int n10 = container.totalHeight - (container.contentHeight - min);
			if (container.bordered) {
				n10 += 8;
			}
			ce = n4;
			n3 = n10;
			// Centres the box in the screen area above the bar.
			n = (n - ce >> 1);
			n2 = (n2 - n3 >> 1);
		}
		container.setBounds(n, n2, ce, n3);
	}

	public final boolean isMenuKey(final int n) {
		switch (n) {
		case 5:
		case 6:
		case 27:
		case 28:
			return false;
		}
		return true;
	}

	public final void paintOverlay(final Graphics graphics, final int alpha) {
		Painter.fill(graphics, Device.getWidth(), Device.getHeight());
		Renderer.drawProgress(alpha, 100);
	}
}
