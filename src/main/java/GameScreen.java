/*
 * Per-screen callbacks for a menu framework that works by numeric state ids: update turns a state
 * and elapsed time into a return code, paint and paintWithLayer draw each state, and handleCommand
 * routes keys to GameController, the trial screen or local logic. Static fields such as
 * largeLayout, busy, active, retryCount and frameCounter carry values from one call to the next.
 * Volume is read from the "settings" record in the constructor and written back by saveSettings.
 * changeState stores the current Container and state id, which onAction and handleCommand read
 * later. The setItem family filters items through isAllowed, and layoutContent sizes and centers
 * mode 4 and 5 containers.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	private Image logo;
	/**
	 * Set by a confirm key in state 27. In state 28, update returns -2 while this is true, and
	 * update clears it in state 27.
	 */
	private boolean menuOpen;

	/**
	 * Container from the latest changeState. onAction reads its selection and optionValues, and
	 * handleCommand reads its selection in state 8.
	 */
	private Container currentScreen;
	/**
	 * Target of the latest changeState. activate skips setStage when this is 3 or 8.
	 */
	private int stateId;
	/**
	 * Set by activate so that the first update afterwards can return an early code for the states
	 * listed there.
	 */
	private boolean justEntered;

	// Key sequence that shows the hidden overlay
	private static final int[] unlockPattern = { 55, 52, 50, 56, 54, 57, 51 };
	/**
	 * Ring buffer of recent key chars, the same length as unlockPattern. It is allocated on the
	 * first qualifying key in state 0.
	 */
	private int[] keyHistory;
	/**
	 * Count of keys recorded. The slot written is historyIndex modulo the pattern length, so after
	 * a write the oldest entry sits at historyIndex + 1.
	 */
	private int historyIndex;

	// Dialog overlay
	private Container overlay;
	/**
	 * Time left before the overlay closes. update subtracts elapsed from it.
	 */
	private int timeoutTicks;

	/**
	 * True only when the trial screen reports 4, at construction or from its update result. It
	 * picks label -2 and the animation delays for item 0.
	 */
	private static boolean largeLayout = false;
	/**
	 * Set by activate and cleared before the pulse loop in states 8 and 26, so the loop runs at
	 * most once per activate.
	 */
	private static boolean busy;
	public static boolean active;
	/**
	 * Counts the pulses done and is reset to 0 after all three. If the sleep throws, it keeps the
	 * partial count.
	 */
	public static int retryCount = 0;
	private TrialScreen session = Device.getTrialScreen();
	/**
	 * True after entering state 35 and false after entering 0, 3 or 8. While it is false, update
	 * requests a repaint in every state.
	 */
	private boolean pendingAction;
	/**
	 * Result of session.handleCommand(2) at construction. isEnabled(47) returns it, and it decides
	 * whether handleSelection builds the trial menu.
	 */
	private boolean hasBonus;
	/**
	 * Set through setSkipNext. The next update consumes it and returns 0 without any other work.
	 */
	private boolean skipNext;
	private boolean hasMenuImage = (Device.getProperty(23) != null);

	/**
	 * Stays null if StyledText throws IOException. applyOption passes it to containers 5 and 6.
	 */
	private StyledText itemFont;
	/**
	 * Selection captured by onAction 4, 5 or 6. changeState restores it on the move from 35 to 0.
	 */
	private int savedValue;
	/**
	 * Elapsed time gathered toward the next frame step. It is static, so every instance shares it.
	 */
	private static int frameCounter;

	public GameScreen(DCSunny app) {
		TrialScreen b = this.session;
		// The conditional gives 4 only when linkEnabled is set, so largeLayout equals linkEnabled
		// here.
		largeLayout = ((b.linkEnabled ? 4 : 2) == 4);
		this.hasBonus = this.session.handleCommand(2);
		try {
			this.itemFont = new StyledText(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
		} catch (IOException ex) {
		}

		// Sound settings
		byte[] data;
		// Byte 1 of the record holds the volume, which is the layout saveSettings writes.
		if ((data = Device.loadRecord("settings")) != null) {
			Device.setVolume(data[1]);
			Device.applyVolume(data[1]);
		}
		final boolean musicOn = DCSunny.musicOn;
		int volume = Device.getVolume();
		// With music on, a stored volume of 0 is raised to 3. With music off the volume is forced
		// to 0 whatever was stored. Example: stored 0 and music on gives 3.
		if (musicOn) {
			if (volume == 0) {
				volume = 3;
			}
		} else {
			volume = 0;
		}
		Device.applyVolume(volume);
		Device.setVolume(volume);

		GameController.initialize();
		// Copied after GameController.initialize so the globals reflect the layout the trial
		// screen reported.
		Globals.largeLayout = largeLayout;
		Globals.secondaryMode = false;
	}

	public final void activate() {
		// The music call below plays stage 3, which setStage picks for state 0.
		this.justEntered = true;
		GameController.currentMusic = 0;
		busy = true;
		if (this.stateId != 3 && this.stateId != 8) {
			setStage(0);
		}
	}

	/**
	 * Returns 0 after a skipped frame and otherwise a code chosen by the state branches. When no
	 * branch returns, it advances the frame animation and the overlay countdown and returns -1.
	 */
	public final int update(int state, final int elapsed) {
		// A repaint is requested in every state except 35 while hasNineInHistory is true. Even
		// there, the next check requests one while pendingAction is false.
		if (!GameController.hasNineInHistory() || state != 35) {
			AppHolder.needsRepaint = true;
		}
		if (!this.pendingAction) {
			AppHolder.needsRepaint = true;
		}

		if (this.skipNext) {
			this.skipNext = false;
			return 0;
		}

		// Only the first update after activate gets here. States 35 and 0 map to 9 and 28, the
		// listed states map to -2, and other states go on to the switch.
		if (this.justEntered) {
			this.justEntered = false;
			if (state == 35) {
				return 9;
			}
			if (state == 0) {
				return 28;
			}
			if (state == 1 || state == 15 || state == 20 || state == 21 || state == 16 || state == 19 || state == 25
					|| state == 23 || state == 24 || state == 22 || state == 13 || state == 17 || state == 18 || state == 14
					|| state == 45) {
				return -2;
			}
		}
		switch (state) {
		case 27: {
			this.menuOpen = false;
			return -2;
		}
		case 28: {
			// Leaves state 28 when the menu was opened or GameController reports 2.
			final int result = GameController.update(elapsed);
			if (this.menuOpen || result == 2) {
				return -2;
			}
			break;
		}
		case 32:
		case 33:
		case 34:
		case 37:
		case 38: {
			final int result = this.session.update(elapsed);
			// A nonzero result refreshes largeLayout, so it is true only for 4. State 34 then
			// returns -3 and the others return -2.
			if (result != 0) {
				largeLayout = (result == 4);
				if (state == 34) {
					return -3;
				}
				return -2;
			}
			break;
		}
		case 35:
			// Result 1 maps to 9 and result 2 maps to 11. Any other result keeps the state.
			final int result = GameController.update(elapsed);
			if (result == 1) {
				return 9;
			}
			if (result == 2) {
				return 11;
			}
			break;
			case 43: {
				return -2;
			}
		}
		// Each time the accumulated elapsed time passes 40, the frame advances by one and any
		// excess is dropped. Example: 25 and then 25 gives 50, which is above 40, so the frame
		// steps and the counter goes back to 0. The frame wraps to 0 once it passes
		// Painter.getFrameCount(35). State 6 freezes the animation.
		if (state != 6) {
			frameCounter += elapsed;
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
			this.timeoutTicks -= elapsed;
			// The overlay is closed only if it is still present. Afterwards timeoutTicks is at or
			// below 0, so the block stays skipped until a new overlay sets it again.
			if (this.timeoutTicks <= 0 && this.overlay != null) {
				this.overlay.close();
				this.overlay = null;
			}
		}

		return -1;
	}

	/**
	 * Logo states clear the screen to black and center the logo, which is loaded only when
	 * changeState enters 43. Trial states draw the animated background and then the trial
	 * container while linking is enabled. Unlisted states draw nothing here.
	 */
	public final void paint(final int state, final Graphics graphics) {
		switch (state) {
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
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, Device.getWidth(), Device.getHeight());
			if (this.logo != null) {
				graphics.drawImage(this.logo, Device.getWidth() / 2, Device.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		}
		case 32:
		case 33:
		case 34:
		case 37:
		case 38: {
			paintBackground(graphics, state);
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

	public final void changeState(final int from, final int stateId, final Container c) {
		// Per-state entry work runs first, then saveSettings when leaving 3, then the stage music,
		// and last the stored container and id.
		switch (stateId) {
		case 0: {
			this.pendingAction = false;
			if (from == 35) {
				// Coming back from game state 35 restores the selection that onAction saved.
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
			// While this is true, update may skip repaint requests in state 35 when
			// hasNineInHistory holds.
			this.pendingAction = true;
			if (from == 8) {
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

		if (from == 3) {
			// Leaving state 3 persists the volume the player may have changed there.
			saveSettings();
		}
		// Only the move from 8 to 35 skips the stage music; that move plays effect 10 instead.
		if (from != 8 || stateId != 35) {
			setStage(stateId);
		}

		this.currentScreen = c;
		this.stateId = stateId;
	}

	public final void handleCommand(int state, final int code, final int action) {
		// confirm is true for action 0 with key char 53, or for action 3 when getKeyAction(code)
		// is 0.
		int keyChar = Device.toKeyChar(code);
		final boolean confirm = action == 0 && keyChar == 53 || action == 3 && Device.getKeyAction(code) == 0;
		switch (state) {
		// Hidden overlay trigger (key sequence)
		case 0: {
			// Only action 0 is recorded, and only when device property 16 is present.
			if (action != 0 || Device.getProperty(16) == null) {
				break;
			}
			if (this.keyHistory == null) {
				this.keyHistory = new int[GameScreen.unlockPattern.length];
			}

			// After the write, the loop checks slots historyIndex+1 to historyIndex+7 modulo 7,
			// from oldest to newest, against the pattern. So the last seven key chars must equal
			// the pattern in order. Empty slots hold 0, and no pattern entry is 0, so fewer than
			// seven keys never match.
			this.keyHistory[this.historyIndex % GameScreen.unlockPattern.length] = keyChar;
			boolean fail = false;
			for (int k = 0; k < GameScreen.unlockPattern.length && !fail; ++k) {
				final int key = this.keyHistory[(this.historyIndex + 1 + k) % GameScreen.unlockPattern.length];
				if (key != GameScreen.unlockPattern[k]) {
					fail = true;
				}
			}
			// On a match the game is paused and a one-item dialog is built at three quarters of
			// the screen, centered. Example: on a 240x320 screen with a 20 bar, w=180,
			// h=320-80-20=220, x=30 and y=50.
			if (!fail) {
				GameController.setPaused(true);
				int w = Device.getWidth() - (Device.getWidth() >> 2);
				int h = Device.getHeight() - (Device.getHeight() >> 2) - Device.getBarHeight();
				int x = Device.getWidth() - w >> 1;
				int y = Device.getHeight() - h >> 1;
				// Kept for 2000 ticks of the countdown in update.
				this.timeoutTicks = 2000;
				this.overlay = new Container();
				this.overlay.configure(1, 1, 3);
				this.overlay.setItem(0, 1, Device.getString(19), null, -1);
				this.overlay.actions[0] = 1;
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
			int val_n = code;
			int val_n2 = action;
			TrialScreen s2 = s;
			// While linking is enabled and the session is not finished, the key goes only to its
			// current container and nothing else handles it.
			if (s.linkEnabled && !s2.finished) {
				if (s2.currentScreen != null) {
					s2.currentScreen.handleKey(val_n, val_n2);
				}
				return;
			}
			break;

		case 8: {
			// Action 3 matches raw code 0 here rather than going through getKeyAction. The three
			// pulses, one second apart, run inside this call, so it returns only after about three
			// seconds.
			if ((action == 0 && keyChar == 53 || action == 3 && code == 0) && this.currentScreen.selection == 0 && busy) {
				active = true;
				busy = false;
				try {
					for (int i = 0; i < 3; ++i) {
						Device.pulse();
						Thread.sleep(1000L);
						++retryCount;
					}
					retryCount = 0;
					active = false;
				} catch (Exception ex) {
					// On an exception, active stays true and retryCount keeps the number of pulses
					// done.
					return;
				}
				break;
			}
			break;
		}
		case 26: {
			// Works like state 8, but action 3 needs code 15 and the selection is not checked.
			if ((action == 0 && keyChar == 53 || action == 3 && code == 15) && busy) {
				active = true;
				busy = false;
				try {
					for (int i = 0; i < 3; ++i) {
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
			if (!confirm) {
				break;
			}
			this.menuOpen = true;
			break;
		}
		case 28: {
			GameController.handleKey(code, action);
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
			GameController.handleKey(code, action);
			return;
		}
		case 43: {
			Device.toKeyChar(code);
			// Key char 53, or action 3 with code 1, opens the browser thread, which ends the
			// midlet. Action 3 with code 6 only sets the closing flag.
			if (action == 0 && keyChar == 53 || action == 3 && code == 1) {
				new BrowserLauncher(this).start();
				break;
			}
			if (action == 3 && code == 6) {
				AppHolder.midlet.closing = true;
			}
			break;
		}
		}
	}

	public final boolean isEnabled(final int condition) {
		// Only conditions 47, 50 and 51 can be true. Every other condition is false.
		switch (condition) {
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

	public final void paintWithLayer(final int state, final Graphics graphics, final Container c) {
		// Modes 4 and 5 draw on plain white instead of the animated background. The overlay is
		// drawn last, and only in state 0, so it sits on top.
		if (isSpecialLayout(c)) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, Device.getWidth(), Device.getHeight());
		} else {
			paintBackground(graphics, state);
		}
		c.paint(graphics);
		if (state == 0 && this.overlay != null) {
			this.overlay.paint(graphics);
		}
	}

	private static void paintBackground(final Graphics graphics, final int state) {
		// State 6 gets a white fill. Other states draw the frame that update advances.
		if (state != 6) {
			Painter.fill(graphics, Device.getWidth(), Device.getHeight());
			Renderer.drawFrame(Globals.frame);
		} else {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, Device.getWidth(), Device.getHeight());
		}
	}

	public final void onAction(final int action) {
		switch (action) {
		// Actions 4, 5 and 6 play effects 3, 4 and 5 and save the selection for changeState to
		// restore.
		case 4: {
			GameController.playEffect(3);
			this.savedValue = this.currentScreen.selection;
			break;
		}
		case 5: {
			GameController.playEffect(4);
			this.savedValue = this.currentScreen.selection;
			break;
		}
		case 6: {
			GameController.playEffect(5);
			this.savedValue = this.currentScreen.selection;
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
			// Action 19 reads option slot 1 and the rest read slot 2. These are the slots
			// applyOption fills for containers 3 and 8.
			Device.setVolume(this.currentScreen.optionValues[(action == 19) ? 1 : 2]);
			Device.playSound(458775, 1);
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

	public final String getLabel(final int code, int labelId, final int index) {
		// Code 2, item 0 switches to label -2 in the large layout.
		if (code == 2) {
			if (index == 0 && GameScreen.largeLayout) {
				labelId = -2;
			}
		} else if (code == 0) {
			if (index == 0) {
				return this.session.getTitle();
			}
		} else if ((labelId != -2 || ((code != 3 || index != 3) && (code != 8 || index != 3))) && labelId == 42 && this.hasMenuImage) {
			return Device.format(Device.getString(labelId), new String[] { Device.getDetailText() });
		}
		String label;
		// An empty string becomes null, so callers see null for both missing and empty labels.
		if ((label = Device.getString(labelId)) != null && label.length() == 0) {
			label = null;
		}
		return label;
	}

	public final void applyOption(final int code, final Container c, final int phase) {
		// The phase: 1 sets fonts, 2 loads the current volume into the option slot, anything
		// else does nothing.
		if (phase == 0) {
			return;
		}
		if (phase == 1) {
			switch (code) {
			case 5:
			case 6: {
				c.setFonts(null, this.itemFont, this.itemFont);
				break;
			}
			}
			return;
		}
		if (phase != 2) {
			return;
		}
		// Containers 8 and 3 receive the volume in the same slots that onAction reads back.
		int volume = Device.getVolume();
		switch (code) {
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

	public final boolean allowsKey(final int state) {
		return state != 7;
	}

	public final boolean matchesEvent(final int from, final int target) {
		return target == 1 || from == 1;
	}

	public final int getCount(final int loadCode) {
		// Returns a step count for a load sequence. Codes 3 and 4 add three steps before the
		// loader's own steps. handleSelection handles those three itself and from step 3 on moves
		// the loader forward.
		switch (loadCode) {
		case 2: {
			return ResourceLoader.getPendingCount();
		}
		case 3: {
			ResourceLoader.requestReset();
			// Code 3 resets the loader and selects 1 before counting, so the count matches the new
			// selection.
			ResourceLoader.select(1);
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

	public final void handleSelection(final int loadCode, final int step) {
		switch (loadCode) {
		case 2: {
			ResourceLoader.nextStep();
			break;
		}
		case 3: {
			// Step 0 builds the trial menu only with the bonus. Steps 1 and 2 do nothing.
			if (step == 0) {
				if (this.hasBonus) {
					this.session.buildMenu();
				}
				return;
			}
			if (step < 3) {
				return;
			}
			ResourceLoader.nextStep();
			break;
		}
		case 4: {
			// Step 0 loads an image, steps 1 and 2 do nothing, and later steps advance the loader
			// and then call flushIfDue.
			if (step == 0) {
				Device.loadImage(65552);
				return;
			}
			if (step == 1 || step == 2) {
				return;
			}
			ResourceLoader.nextStep();
			ResourceLoader.flushIfDue();
			break;
		}
		}
	}

	public final void onEvent(final int event) {
		// Only event 2 does anything; it refreshes audio.
		switch (event) {
		case 2: {
			Audio.refresh();
			break;
		}
		case 4: {
			return;
		}
		}
	}

	public final int getMaxValue(final int state) {
		// Returns 100 for states 29 to 31, 34 and 42, and 0 for every other state.
		switch (state) {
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

	public final void setActive(final boolean on) {
		// Turning on resets the device and plays music 0. Turning off suspends the midlet.
		if (on) {
			Device.reset();
			GameController.playMusic(0);
			return;
		}
		AppHolder.midlet.suspend();
	}

	public final void onSelectionChanged(final int state, final int step) {
		switch (state) {
		case 29:
		case 30:
		case 31:
		case 34: {
			// Step 1 in these states sends command 4 to the session and rebuilds its menu.
			if (step == 1) {
				this.session.handleCommand(4);
				this.session.buildMenu();
				break;
			}
			break;
		}
		}
	}

	private static void setStage(final int state) {
		int stage = 0;
		// States 0 to 2 and 13 to 25 map to stage 3. State 35 and any unlisted state map to 0, and
		// stage 0 also resets the device. Example: setStage(44) resets the device and plays music
		// 0.
		switch (state) {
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
		GameController.playMusic(stage);
	}

	private static void saveSettings() {
		// Only byte 1, the volume, is set. The other three bytes stay 0.
		final byte[] data = new byte[4];
		data[1] = (byte) Device.getVolume();
		Device.saveRecord("settings", data, 1);
	}

	public final void setSkipNext() {
		this.skipNext = true;
	}

	private static boolean isSpecialLayout(final Container c) {
		// paintWithLayer and layoutContent both use these modes to pick dialog-style treatment.
		return c.mode == 4 || c.mode == 5;
	}

	/**
	 * Returns false if item should be hidden from display
	 */
	private boolean isAllowed(final int code, final int item) {
		// For code 0, items 1, 6, 7, 9, 10 and 14 are hidden, item 0 needs a session title and
		// item 12 needs a menu image. Code 3 shows only item 1 of items 0 to 4. Code 8 hides items
		// 1, 3 and 4. Codes 14 to 25 hide item 1. Any unlisted code or item is allowed.
		switch (code) {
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

	public final void configure(final Container c, final int arrangement, final int itemCount, final int flags) {
		c.configure(arrangement, itemCount, flags);
	}

	public final void setTitle(final Container container, final String title, final Hint hint, final int align) {
		container.setHeader((hint != null) ? null : title, null, align);
		// hasHint is combined with OR, so once set it stays true even if a later call passes no
		// hint.
		container.hasHint |= (hint != null);
		container.hint = hint;
	}

	public final void setTextImage(final Container container, final String title, final Image image, final int align) {
		container.setHeader((image != null) ? null : title, image, align);
	}

	public final void setValue(final Container container, final int command, final int slot) {
		container.actions[slot] = command;
	}

	public final void setItem(final int code, final Container container, final int index, final int type, final String label, final Hint hint, final Image[] images, final int target) {
		// A filtered item leaves its container slot untouched.
		if (!isAllowed(code, index)) {
			return;
		}
		if (hint != null) {
			container.setItem(index, type, label, null, target);
			container.itemHints[index] = hint;
		} else {
			container.setItem(index, type, label, images, target);
		}
		if (code == 0) {
			// Item 0 in the large layout animates over six frames, with the fifth held 1000 and
			// the rest 300. The delay table is allocated with itemCount rows the first time it is
			// needed.
			final boolean firstLargeItem = index == 0 && GameScreen.largeLayout;
			if (firstLargeItem) {
				final int[] delays = { 300, 300, 300, 300, 1000, 300 };
				if (container.animationDelays == null) {
					container.animationDelays = new int[container.itemCount][];
				}
				container.animationDelays[index] = delays;
			}
		}
		// Item 5 of code 0 takes the focus.
		if (index == 5 && code == 0) {
			container.focusIndex = index;
		}
	}

	public final void setItemWithOptions(final int code, final Container container, final int index, final String label, final Hint hint, final Image[] images, final String[] options, final Hint optionHint, final Image[] optionImages, final int target) {
		if (!isAllowed(code, index)) {
			return;
		}
		// With either hint, the images are dropped and the item width is widened to at least the
		// option hint width.
		if (hint != null || optionHint != null) {
			container.setItemWithOptions(index, label, null, options, null, target);
			container.itemWidths[index] = Math.max(container.itemWidths[index], (optionHint != null) ? optionHint.getWidth() : 0);
			container.itemHints[index] = hint;
			container.optionHints[index] = optionHint;
		} else {
			container.setItemWithOptions(index, label, images, options, optionImages, target);
		}
	}

	public final void setItemWithRange(final int code, final Container container, final int index, final String label, final Hint hint, final Image[] images, final int min, final int max, final int target) {
		if (!isAllowed(code, index)) {
			return;
		}
		if (hint != null) {
			container.setItemWithRange(index, label, null, min, max, target);
			container.itemHints[index] = hint;
		} else {
			container.setItemWithRange(index, label, images, min, max, target);
		}
	}

	public final void setIndex(final Container container, final int mode) {
		container.setMode(mode);
	}

	public final void layoutContent(final Container container) {
		// Non-dialog containers fill the whole screen at 0,0.
		int width = Device.getWidth(), x = 0, y = 0, height = Device.getHeight();

		if (isSpecialLayout(container)) {
			x = Device.getWidth();
			y = Device.getHeight() - Device.getBarHeight();
			// The first measure uses the full width and unbounded height to find the natural
			// sizes.
			container.measure(x, Integer.MAX_VALUE, true);

			int boxWidth = 0;
			if (!container.titleHidden) {
				boxWidth = Math.max(0, container.titleWidth + container.titleMargin);
			}
			int widestItem = 0;
			for (int i = 0; i < container.itemCount; ++i) {
				// Takes the third of each item's four itemRects entries and keeps the largest.
				widestItem = Math.max(widestItem, container.itemRects[(i << 2) + 2]);
			}

			// Width is the larger of the title plus its margin and the preferred width minus the
			// content slack beyond the widest item, plus 8 for a border.
			boxWidth = Math.max(boxWidth, container.preferredWidth - (container.contentWidth - widestItem));
			if (container.bordered) {
				boxWidth += 8;
			}
			// The second measure uses the chosen width and the height left above the bar.
			container.measure(boxWidth, y, true);

			int min = Math.min(container.contentHeight, container.maxHeight);
			if (container.arrangement == 1) {
				boolean hasImages = false;
				int i = container.itemCount;
				while (--i >= 0) {
					hasImages |= (container.itemImages[i] != null);
				}
				if (hasImages) {
					final int rowStep = container.rowHeight + 1;
					int rounded;
					// Arrangement 1 with any images rounds up to whole rows of rowHeight+1.
					// Example: 50 with a step of 12 gives 48, which is below 50, so it becomes 60.
					// Arrangement 0 rounds down to whole lines, so 50 with lines of 12 gives 48.
					if ((rounded = min / rowStep * rowStep) < min) {
						rounded += rowStep;
					}
					min = rounded;
				}
			} else if (container.arrangement == 0) {
				final int lineHeight = container.lineHeight;
				min = min / lineHeight * lineHeight;
			}

			// Removes the content height that is not shown from the total, then adds 8 for a
			// border.
			int boxHeight = container.totalHeight - (container.contentHeight - min);
			if (container.bordered) {
				boxHeight += 8;
			}
			width = boxWidth;
			height = boxHeight;
			// x and y still hold the available area here, so these lines center the box in it.
			x = (x - width >> 1);
			y = (y - height >> 1);
		}
		container.setBounds(x, y, width, height);
	}

	public final boolean isMenuKey(final int state) {
		switch (state) {
		// States 5, 6, 27 and 28 return false; every other state returns true.
		case 5:
		case 6:
		case 27:
		case 28:
			return false;
		}
		return true;
	}

	public final void paintOverlay(final Graphics graphics, final int progress) {
		Painter.fill(graphics, Device.getWidth(), Device.getHeight());
		// Progress is drawn out of 100 on top of the background fill.
		Renderer.drawProgress(progress, 100);
	}
}
