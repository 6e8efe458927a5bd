import java.util.function.BooleanSupplier;

/** Plays the events of the practice mode with scripted keys, through the game's own states. */
final class EventPlay {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private EventPlay() {}

	static int top() {
		return Audio.getState(0);
	}

	static void await(BooleanSupplier cond, long ms, String what) {
		if (!Emu.waitUntil(cond, ms))
			throw new AssertionError("timed out: " + what + " (state " + top() + ")");
	}

	/** From the main menu or the event strip, picks event idx (0-11) in practice; waits until it is under way. */
	static void practice(int idx) {
		if (top() < 0)
			GameDriver.startMode(GameDriver.PRACTICE, 20);
		// boards and the competitor screen are confirmed until the event strip is up
		await(() -> {
			if (top() == 17)
				return true;
			Emu.press(FIRE);
			Emu.sleep(250);
			return false;
		}, 60000, "event strip");
		Emu.sleep(200);
		for (int i = 0; i < idx; i++) {
			Emu.press(RIGHT);
			Emu.sleep(100);
		}
		Emu.press(FIRE);
		await(() -> top() == 66, 5000, "event board");
		await(() -> {
			if (top() >= 32 && top() < 60)
				return true;
			Emu.press(FIRE);
			Emu.sleep(250);
			return false;
		}, 10000, "intro");
		await(() -> top() == 48 + idx && LevelGame.levelId == 48 + idx && LevelGame.stageTimer > 3000, 60000, "event " + (48 + idx));
	}

	/** Strides: LEFT and RIGHT in turn, every interval ms, until the round's result or ms pass. */
	static void run(int interval, long ms) {
		long end = System.currentTimeMillis() + ms;
		for (int i = 0; !LevelGame.roundRunning && System.currentTimeMillis() < end; i++) {
			Emu.press((i & 1) == 0 ? LEFT : RIGHT);
			Emu.sleep(interval);
		}
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			Emu.press(key);
			Emu.sleep(60);
		}
	}

	/** Waits for the result of the round in hand and returns its score. */
	static int result(long ms) {
		int round = LevelGame.roundIndex;
		await(() -> LevelGame.roundRunning, ms, "result");
		return LevelGame.roundScores[0][round];
	}

	/** How long the round's result stays up before the boards come. */
	static long resultShown() {
		long t0 = System.currentTimeMillis();
		int level = LevelGame.levelId;
		await(() -> top() != level, 20000, "boards");
		return System.currentTimeMillis() - t0;
	}

	/** Waits until the next round is under way (boards between rounds are confirmed). */
	static void nextRound(int round) {
		await(() -> {
			if (LevelGame.roundIndex == round && !LevelGame.roundRunning && top() == LevelGame.levelId
					&& LevelGame.stageTimer > 3000)
				return true;
			if (top() != LevelGame.levelId)
				Emu.press(FIRE);
			Emu.sleep(250);
			return false;
		}, 60000, "round " + round);
	}

	/** Confirms the boards after the event until the event strip is back; the records are saved by then. */
	static void finish() {
		await(() -> {
			if (top() == 17)
				return true;
			if (top() >= 64)
				Emu.press(FIRE);
			Emu.sleep(250);
			return false;
		}, 60000, "end of event");
	}
}
