/*
 * Plays the sprint (3), the long jump (4), the pack race (6), the short course (9), the long race
 * (10) and the hurdles (11) in practice. The player strides by alternating LEFT and RIGHT and
 * presses FIRE at chosen points. Each test pairs EventPlay.practice with EventPlay.finish, so the
 * next practice call starts from the event strip. Scores are read through EventPlay.result, and
 * the player's position through x.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The races, the jump and the courses, played in practice with scripted keys. */
public class EventsTrackTest {
	private static final int LEFT = EventPlay.LEFT, FIRE = EventPlay.FIRE;

	/**
	 * Gives the x coordinate in fixed point: 1 << 13 per whole unit, the scale that the take-off
	 * and hurdle marks below are converted to.
	 */
	private static int x() {
		return Scene.get(LevelGame.playerBodyId).position[0];
	}

	@Test
	public void sprintTimeFollowsTheRhythmAndTheRecordIsKept() {
		EventPlay.practice(3);
		EventPlay.run(40, 30000);
		int fast = EventPlay.result(1000);
		// a new record is shown longer, with the fanfare
		assertTrue(LevelGame.bestChanged);
		assertTrue(EventPlay.resultShown() > 5500);
		EventPlay.finish();
		EventPlay.practice(3);
		EventPlay.run(150, 30000);
		int slow = EventPlay.result(1000);
		assertFalse(LevelGame.bestChanged);
		assertTrue(EventPlay.resultShown() < 4500);
		EventPlay.finish();
		// A stride of 40 ms must beat one of 150 ms by a half. With fast at 3000, slow must be
		// over 4500.
		assertTrue(fast + " < " + slow, fast > 2000 && fast * 3 / 2 < slow);
		assertEquals(fast, GameBase.highScores[3]);
		// a new VM: the record comes back with the saved progress, and shows on the strip
		GameBase.clearProgress();
		// The audio is stopped before the restart, and the assertions after the return to the menu
		// require index 3, the sprint, to still hold the fast time.
		Audio.stopAll();
		Emu.restart();
		Emu.toMenu();
		assertEquals(fast, GameBase.highScores[3]);
		assertEquals(fast, GameBase.secondaryValues[3]);
	}

	@Test
	public void longJumpCountsFromTheBoard() {
		EventPlay.practice(4);
		// The first round fires once x passes -2 << 13, which is -16384. The second fires from -8
		// << 13, which is -65536, further back. The third never fires.
		int[] takeOff = { -2, -8 };
		int[] marks = new int[3];
		for (int r = 0; r < 3; r++) {
			if (r > 0)
				EventPlay.nextRound(r);
			long end = System.currentTimeMillis() + 20000;
			// FIRE is pressed on every stride past the mark until launched turns true, or until 20
			// s have passed.
			for (int i = 0; !LevelGame.launched && System.currentTimeMillis() < end; i++) {
				Emu.press(i % 2 == 0 ? LEFT : EventPlay.RIGHT);
				Emu.sleep(40);
				if (r < 2 && x() > takeOff[r] << 13)
					Emu.press(FIRE);
			}
			marks[r] = EventPlay.result(20000);
		}
		// the last run has no take-off: a foul that falls just past the board
		assertTrue(java.util.Arrays.toString(marks), marks[0] > marks[1] + 400 && marks[1] > marks[2] && marks[2] == -1);
		EventPlay.finish();
	}

	@Test
	public void passingThePackAvoidsBeingCarriedBack() {
		int[] times = new int[2];
		for (int n = 0; n < 2; n++) {
			EventPlay.practice(6);
			long end = System.currentTimeMillis() + 40000;
			for (int i = 0; !LevelGame.roundRunning && System.currentTimeMillis() < end; i++) {
				Emu.press(i % 2 == 0 ? LEFT : EventPlay.RIGHT);
				Emu.sleep(40);
				// Only the first run fires, and only while flags[0] is set. The second run only
				// strides, so its time must be longer.
				if (n == 0 && LevelGame.flags[0])
					Emu.press(FIRE);
			}
			times[n] = EventPlay.result(1000);
			EventPlay.finish();
		}
		assertTrue(times[0] + " < " + times[1], times[0] > 0 && times[0] < times[1]);
	}

	@Test
	public void shortCourseAndLongRaceTimeTheirSections() {
		EventPlay.practice(9);
		EventPlay.run(40, 30000);
		int course = EventPlay.result(1000);
		EventPlay.finish();
		EventPlay.practice(10);
		EventPlay.run(40, 60000);
		int race = EventPlay.result(1000);
		int sum = 0;
		// The splits in laneScores[0] must add up to the race time, with both sides divided by 10
		// and a tolerance of 3.
		for (int split : LevelGame.laneScores[0])
			sum += split;
		EventPlay.finish();
		assertTrue(course + " " + race, course > 3000 && race > course * 3 / 2);
		assertEquals(race / 10, sum / 10, 3);
	}

	@Test
	public void hurdlesNotClearedFall() {
		EventPlay.practice(11);
		int jumped = 0;
		long end = System.currentTimeMillis() + 120000;
		for (int i = 0; !LevelGame.roundRunning && System.currentTimeMillis() < end; i++) {
			Emu.press(i % 2 == 0 ? LEFT : EventPlay.RIGHT);
			Emu.sleep(40);
			// jumps over the first five hurdles, 3000 hundredths apart from -35000
			int next = ((-35000 + jumped * 3000) << 13) / 100;
			if (jumped < 5 && x() > next - 16000 && !LevelGame.launched) {
				Emu.press(FIRE);
				jumped++;
			}
		}
		assertTrue(EventPlay.result(1000) > 0);
		// Hurdles 5 to 9 were not jumped, so only they must have attributes[0] equal to 84.
		for (int h = 0; h < 10; h++)
			assertEquals("hurdle " + h, h >= 5, Scene.get(LevelGame.hurdleIds[h]).attributes[0] == 84);
		EventPlay.finish();
	}
}
