import static org.junit.Assert.*;

import org.junit.Test;

/** The limbo walks, the throws and the flight, played in practice with scripted keys. */
public class EventsFieldTest {
	private static final int LEFT = EventPlay.LEFT, RIGHT = EventPlay.RIGHT, FIRE = EventPlay.FIRE;

	@Test
	public void limboScoresTheHeightUnderTheBarAndTheBarComesDown() {
		EventPlay.practice(0);
		int[] taps = { 3, 5, 10 };
		int[] bars = new int[3];
		int[] scores = new int[3];
		for (int r = 0; r < 3; r++) {
			if (r > 0)
				EventPlay.nextRound(r);
			bars[r] = LevelGame.barHeights[0];
			EventPlay.press(EventPlay.DOWN, taps[r]);
			scores[r] = EventPlay.result(20000);
		}
		EventPlay.finish();
		// leaning 27 and 45 deep passes at 135 - lean; the next bar sits at that lean; 90 falls
		assertArrayEquals(new int[] { 108, 90, -1 }, scores);
		assertArrayEquals(new int[] { 9, 27, 45 }, bars);
		assertEquals(90, GameBase.highScores[0]);
	}

	@Test
	public void limboWalkGoesOnWhileTheLeanHolds() {
		int[] far = new int[2];
		for (int n = 0; n < 2; n++) {
			EventPlay.practice(7);
			EventPlay.press(EventPlay.DOWN, 2 - n);
			far[n] = EventPlay.result(60000);
			EventPlay.finish();
		}
		assertTrue(far[0] + " > " + far[1], far[1] > 0 && far[0] > far[1] + 500);
	}

	@Test
	public void targetThrowScoresOnlyInsideTheWindow() {
		EventPlay.practice(1);
		int[] scores = new int[3];
		for (int r = 0; r < 3; r++) {
			if (r > 0)
				EventPlay.nextRound(r);
			// the body in hand rises: thrown at once it drops short; aimed sideways it misses
			if (r == 2)
				EventPlay.press(LEFT, 10);
			Emu.sleep(r == 0 ? 0 : 1800);
			Emu.press(FIRE);
			scores[r] = EventPlay.result(20000);
		}
		EventPlay.finish();
		assertTrue(java.util.Arrays.toString(scores), scores[0] == 0 && scores[1] > 50 && scores[2] == 0);
		assertEquals(scores[1], GameBase.highScores[1]);
	}

	@Test
	public void javelinFliesWithTheRunUpAndOffLineScoresMinusOne() {
		EventPlay.practice(5);
		int[] scores = new int[3];
		for (int r = 0; r < 3; r++) {
			if (r > 0)
				EventPlay.nextRound(r);
			EventPlay.run(r == 0 ? 150 : 60, 1500);
			Emu.press(FIRE);
			Emu.sleep(100);
			// steer against the side wind, or hard off-line in the last round
			int vx = Scene.get(LevelGame.thrownBodyId).velocity[0];
			if (r < 2)
				EventPlay.press(vx > 0 ? LEFT : RIGHT, (Math.abs(vx) + 10) / 20);
			else
				EventPlay.press(LEFT, 15);
			scores[r] = EventPlay.result(20000);
		}
		EventPlay.finish();
		assertTrue(java.util.Arrays.toString(scores), scores[1] > scores[0] && scores[0] > 0 && scores[2] == -1);
	}

	@Test
	public void slidingThrowFollowsThePowerAndAFoulScoresNothing() {
		EventPlay.practice(8);
		int[] scores = new int[3];
		for (int r = 0; r < 3; r++) {
			if (r > 0)
				EventPlay.nextRound(r);
			// the last run-up goes on past the line
			EventPlay.run(r == 0 ? 150 : 60, r == 2 ? 15000 : 1500);
			if (r < 2)
				Emu.press(FIRE);
			scores[r] = EventPlay.result(20000);
		}
		EventPlay.finish();
		assertTrue(java.util.Arrays.toString(scores), scores[1] > scores[0] + 1000 && scores[0] > 0 && scores[2] == -1);
	}

	@Test
	public void flightLastsWithTheThrottle() {
		EventPlay.practice(2);
		EventPlay.run(40, 40000);
		int pumped = EventPlay.result(1000);
		EventPlay.finish();
		EventPlay.practice(2);
		int idle = EventPlay.result(30000);
		EventPlay.finish();
		assertTrue(pumped + " > " + idle, idle > 300 && pumped > 2 * idle);
		assertEquals(pumped, GameBase.highScores[2]);
	}
}
