import java.util.function.BooleanSupplier;

/** Test helper: enters a mode from the main menu and plays events with plain keys. */
final class Compete {
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private Compete() {}

	static int top() {
		return Audio.getState(0);
	}

	static void await(BooleanSupplier cond, long ms, String what) {
		if (!Emu.waitUntil(cond, ms))
			throw new AssertionError("timed out: " + what + " (state " + top() + ")");
	}

	/** Presses fire every 300 ms until cond holds. */
	static void confirmUntil(BooleanSupplier cond, String what) {
		await(() -> {
			if (cond.getAsBoolean())
				return true;
			Emu.press(FIRE);
			Emu.sleep(300);
			return cond.getAsBoolean();
		}, 30000, what);
	}

	/** Starts the game afresh and chooses the main menu's item: 2 practice, 3 map, 4 hot-seat. */
	static void enter(int item) {
		if (top() >= 0)
			Emu.restart();
		Emu.toMenu();
		Emu.stage().overlay.setSelection(item);
		Emu.press(FIRE);
		await(() -> top() >= 20, 5000, "mode " + item);
		Emu.sleep(300);
	}

	/**
	 * Confirms the start board and plays the events from it until board 64: strides (hard, by the
	 * first player only) or nothing in the flight and the races, fire in the throws, boards
	 * between rounds confirmed. Returns how many boards of round results (65) came up.
	 */
	static int play(boolean hard) {
		confirmUntil(() -> top() >= 48 && top() < 60, "event");
		int event = LevelGame.eventIndex;
		int i = 0;
		int boards = 0;
		long end = System.currentTimeMillis() + 180000;
		while (top() != 64 && System.currentTimeMillis() < end) {
			int state = top();
			if (state == 48 + event && LevelGame.stageTimer > 3000 && !LevelGame.roundRunning) {
				if (event == 1 || event == 5 || event == 8)
					Emu.press(i++ > 20 || event == 1 ? FIRE : (i & 1) == 0 ? LEFT : RIGHT);
				else if (hard && LevelGame.currentLane == 1)
					Emu.press((i++ & 1) == 0 ? LEFT : RIGHT);
			} else if (state == 65 || state == 67) {
				boards += i > 0 && state == 65 ? 1 : 0;
				i = 0;
				Emu.press(FIRE);
			}
			Emu.sleep(60);
		}
		if (top() != 64)
			throw new AssertionError("no results of event " + event + " (state " + top() + ")");
		return boards;
	}
}
