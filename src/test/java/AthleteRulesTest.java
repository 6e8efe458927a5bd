/*
 * Tests Athlete's key handling frame by frame through LevelGame's shared static fields. Before
 * each test, a common starting state is set and Athlete is reset; the test then picks a mode with
 * setMode, sends key chars through handleInput and advances frames with update. Finally it reads
 * power, jump heights, fuel or LevelGame's flags.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the events' scores rest on: what the keys do to the athlete frame by frame. */
public class AthleteRulesTest {
	@Before
	public void underWay() {
		// keysCountOnlyWhileTheRoundIsUnderWay shows keys are ignored at timer 3000 or while
		// roundRunning is true, so this timer and flag form a state where keys count.
		LevelGame.stageTimer = 3020;
		LevelGame.roundRunning = false;
		LevelGame.launched = false;
		LevelGame.levelId = 51;
		Athlete.reset();
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++)
			Athlete.update();
	}

	/**
	 * Alternates key chars 52 and 54 every frames frames over 200 updates; with 3, keys go in at
	 * frames 0, 3, 6 and so on, 52 first.
	 */
	private static int runWithStridesEvery(int frames) {
		Athlete.setMode(1);
		Athlete.start();
		for (int i = 0; i < 200; i++) {
			if (i % frames == 0)
				Athlete.handleInput(0, i / frames % 2 == 0 ? 52 : 54);
			Athlete.update();
		}
		return Athlete.getPower();
	}

	@Test
	public void alternatingStridesBuildSpeedAndItFadesWithout() {
		int quick = runWithStridesEvery(3);
		int slow = runWithStridesEvery(8);
		// Strides every 3 frames must give more than twice the power of strides every 8 frames,
		// and the slower rate must still pass 500.
		assertTrue(quick + " > " + slow, quick > slow * 2 && slow > 500);
		frames(300);
		assertTrue(Athlete.getPower() < 100);
		// one key over and over is no stride
		Athlete.start();
		for (int i = 0; i < 10; i++)
			Athlete.handleInput(0, 54);
		// Ten presses of the same key right after start must leave power at exactly 150.
		assertEquals(150, Athlete.getPower());
	}

	@Test
	public void keysCountOnlyWhileTheRoundIsUnderWay() {
		Athlete.setMode(1);
		LevelGame.stageTimer = 3000;
		Athlete.handleInput(0, 53);
		assertFalse(Athlete.triggered);
		LevelGame.stageTimer = 3020;
		LevelGame.roundRunning = true;
		Athlete.handleInput(0, 53);
		assertFalse(Athlete.triggered);
		LevelGame.roundRunning = false;
		Athlete.handleInput(1, 53);
		assertFalse(Athlete.triggered);
		Athlete.handleInput(0, 53);
		assertTrue(Athlete.triggered);
	}

	@Test
	public void aTouchedHurdleHalvesTheSpeedOnceAndTheCourseIsCapped() {
		LevelGame.levelId = 59;
		// On level 59 even a stride every frame stays at or under 1600.
		assertTrue(runWithStridesEvery(1) <= 1600);
		int before = Athlete.getPower();
		Athlete.finishJump(false);
		Athlete.finishJump(false);
		// Two untouched hurdles halve power once, so 1600 would end at 800.
		assertEquals(before >> 1, Athlete.getPower());
		Athlete.finishJump(true);
		assertEquals(before >> 1, Athlete.getPower());
	}

	@Test
	public void runningPastTheLineWithoutAThrowIsAFoul() {
		LevelGame.levelId = 53;
		LevelGame.bodyThrown = false;
		LevelGame.throwFouled = false;
		LevelGame.scrollLimit = 10;
		Athlete.setMode(2);
		assertTrue(Math.abs(LevelGame.wind) <= 300);
		// Stops at the first foul or after 400 frames; scrollStep must end equal to the
		// scrollLimit of 10.
		for (int i = 0; i < 400 && !LevelGame.throwFouled; i++) {
			if (i % 3 == 0)
				Athlete.handleInput(0, i / 3 % 2 == 0 ? 52 : 54);
			Athlete.update();
		}
		assertTrue(LevelGame.throwFouled);
		assertEquals(10, LevelGame.scrollStep);
	}

	@Test
	public void aDeepLeanSinksByItselfAShallowOneHolds() {
		Athlete.setMode(3);
		Athlete.handleInput(0, 56);
		Athlete.handleInput(0, 56);
		frames(300);
		// Two presses of 56 leave the height at 18 << 13, that is 147456, even after 300 frames.
		assertEquals(18 << 13, Athlete.jumpHeights[0]);
		Athlete.handleInput(0, 56);
		Athlete.handleInput(0, 56);
		Athlete.handleInput(0, 56);
		Athlete.handleInput(0, 56);
		frames(300);
		// Four more presses must sink it past 60 << 13, that is 491520.
		assertTrue(Athlete.jumpHeights[0] > 60 << 13);
		Athlete.handleInput(0, 50);
		assertEquals(1, Athlete.jumpCount);
	}

	@Test
	public void aStrongThrottleSavesFuel() {
		Athlete.setMode(4);
		frames(100);
		// Fuel used is measured as what is gone from 2457600.
		int idle = 2457600 - Athlete.fuel;
		Athlete.setMode(4);
		for (int i = 0; i < 100; i++) {
			Athlete.handleInput(0, i % 2 == 0 ? 52 : 54);
			Athlete.update();
		}
		assertTrue(Athlete.boosted);
		int strong = 2457600 - Athlete.fuel;
		// Idling must burn more than three times the fuel of alternating keys, and the throttle
		// must burn some.
		assertTrue(idle + " > 3 * " + strong, idle > 3 * strong && strong > 0);
	}
}
