/*
 * Tests ResultPanel.submit, Sensor and LapTracker by writing LevelGame's static fields directly,
 * with no emulator running. rounds() installs a lanes-by-rounds score table and points roundIndex
 * at the last round. submit then orders the lanes into slotFlags, with tied scores sharing a
 * place. Sensor.placeAt and scoreOf read the ranking back, lanePoints and standingsOrder carry the
 * hot-seat totals, and LapTracker.finish decides a map unlock.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The ranking and points rules of ResultPanel, LapTracker and Sensor, without the emulator. */
public class RankingTest {

	/**
	 * Every test needs these defaults because earlier tests change laneCount and playMode, and
	 * lanePoints add up across calls until SoundPlayer.reset.
	 */
	@Before
	public void sixLanes() {
		LevelGame.laneCount = 6;
		LevelGame.playMode = 0;
		SoundPlayer.reset();
	}

	private static void rounds(int[][] scores) {
		LevelGame.roundScores = scores;
		// roundCount comes from the first row, so every row needs at least one score; roundIndex
		// is set to the last round so submit treats the event as over.
		LevelGame.roundCount = scores[0].length;
		LevelGame.roundIndex = scores[0].length - 1;
	}

	private static int[] places() {
		int[] places = new int[LevelGame.laneCount];
		for (int i = 0; i < places.length; i++)
			places[i] = Sensor.placeAt(i);
		return places;
	}

	@Test
	public void higherIsBetterRanksTheBestRoundAndFoulsLast() {
		LevelGame.eventIndex = 4;
		// Best rounds are 700, -1, 810, 700, 500 and 810, giving the order 2, 5, 0, 3, 4, 1: equal
		// scores keep lane order, and lane 1 with two -1 rounds comes last.
		rounds(new int[][] { { 700, -1 }, { -1, -1 }, { 650, 810 }, { 700, 690 }, { 500, 0 }, { 810, 600 } });
		ResultPanel.submit(6, true);
		assertArrayEquals(new int[] { 2, 5, 0, 3, 4, 1 }, LevelGame.slotFlags);
		// Ties share a place and the next place skips: two at 810 are 1, 1 and the two at 700 are
		// 3, 3.
		assertArrayEquals(new int[] { 1, 1, 3, 3, 5, 6 }, places());
		assertEquals(810, Sensor.scoreOf(2));
		assertEquals(-1, Sensor.scoreOf(1));
		assertTrue(SoundPlayer.resultsIn);
	}

	@Test
	public void lowerIsBetterRanksTheFastestTime() {
		LevelGame.eventIndex = 3;
		rounds(new int[][] { { 13100 }, { 12900 }, { 13500 }, { -1 }, { 12900 }, { 14000 } });
		ResultPanel.submit(6, false);
		// With false, the lowest time ranks first: 12900 for lanes 1 and 4, then 13100, 13500 and
		// 14000, with lane 3's -1 last.
		assertArrayEquals(new int[] { 1, 4, 0, 2, 5, 3 }, LevelGame.slotFlags);
		assertArrayEquals(new int[] { 1, 1, 3, 4, 5, 6 }, places());
	}

	@Test
	public void eventOneAddsUpItsRounds() {
		LevelGame.eventIndex = 1;
		// Event 1 sums the rounds, and a -1 round adds nothing: lane 1 scores 100 + 100 = 200 and
		// lane 5 scores 280, so lane 5 heads the list.
		rounds(new int[][] { { 90, 90, 90 }, { 100, -1, 100 }, { 109, 0, 0 }, { 1, 1, 1 }, { 50, 50, 50 }, { 80, 100, 100 } });
		ResultPanel.submit(6, true);
		assertEquals(270, Sensor.scoreOf(0));
		assertEquals(200, Sensor.scoreOf(1));
		assertArrayEquals(new int[] { 5, 0, 1, 4, 2, 3 }, LevelGame.slotFlags);
	}

	@Test
	public void hotSeatAddsPointsOnceTheLastRoundIsMadeByAll() {
		LevelGame.playMode = 1;
		LevelGame.laneCount = 3;
		SoundPlayer.reset();
		LevelGame.eventIndex = 4;
		rounds(new int[][] { { 500, 0 }, { 600, 0 }, { 700, 0 } });
		// Round 0 of 2 is not the last round, so no points may be added yet.
		LevelGame.roundIndex = 0;
		ResultPanel.shown = true;
		ResultPanel.submit(3, true);
		assertArrayEquals("no points before the last round", new int[] { 0, 0, 0 }, LevelGame.lanePoints);
		LevelGame.roundIndex = 1;
		// On the last round, with shown left as the earlier submit left it, still nothing is
		// added.
		ResultPanel.submit(3, true);
		assertArrayEquals("no points for a player's result", new int[] { 0, 0, 0 }, LevelGame.lanePoints);
		ResultPanel.shown = true;
		ResultPanel.submit(3, true);
		// Scores of 700, 600 and 500 put lanes 2, 1 and 0 in places 1 to 3, worth 10, 8 and 6.
		assertArrayEquals(new int[] { 6, 8, 10 }, LevelGame.lanePoints);
		assertArrayEquals(new int[] { 2, 1, 0 }, SoundPlayer.standingsOrder);
		// a second event the other way round ties all three
		rounds(new int[][] { { 900 }, { 600 }, { 100 } });
		ResultPanel.shown = true;
		// 900, 600 and 100 give lanes 0, 1 and 2 points of 10, 8 and 6, so each total is 16; the
		// tie keeps lane order and shares place 1.
		ResultPanel.submit(3, true);
		assertArrayEquals(new int[] { 16, 16, 16 }, LevelGame.lanePoints);
		assertArrayEquals(new int[] { 0, 1, 2 }, SoundPlayer.standingsOrder);
		assertEquals(1, Sensor.standingAt(2));
	}

	@Test
	public void opponentsMakeResultsOfTheirOwnInEveryLane() {
		GameStarter.initLevel();
		LevelGame.eventIndex = 10;
		LevelGame.laneScores = new int[6][8];
		rounds(new int[6][1]);
		// With zeroed scores, init and reset fill lanes 1 to 5 with times whose eight lap values
		// add up to the time, and leave lane 0 at 0.
		ResultPanel.init(8);
		ResultPanel.reset();
		for (int lane = 1; lane < 6; lane++) {
			int time = LevelGame.roundScores[lane][0];
			assertTrue(time > 13500 && time < 18000);
			int sum = 0;
			for (int lap = 0; lap < 8; lap++)
				sum += LevelGame.laneScores[lane][lap];
			assertEquals(time, sum);
			for (int other = 0; other < lane; other++)
				assertTrue(LevelGame.laneCompetitors[lane] != LevelGame.laneCompetitors[other]);
		}
		assertEquals("the player's lane is left to the player", 0, LevelGame.roundScores[0][0]);
	}

	@Test
	public void aNodeWonWithRankOneToThreeOpensTheNext() {
		GameBase.clearProgress();
		LevelGame.playMode = 2;
		LapTracker.trackLocked = false;
		LapTracker.mapIndex = 5;
		LapTracker.start();
		// Lane 0 at position 3 gives rank 4, which keeps node 6 locked and leaves eventFlags at 4;
		// at position 1 it gives rank 2, which unlocks node 6 with eventFlags 1.
		LevelGame.slotFlags = new int[] { 3, 4, 5, 0, 1, 2 };
		LevelGame.ranks[5] = 4;
		LapTracker.eventFlags = 0;
		LapTracker.finish();
		assertFalse(LapTracker.unlocked[6]);
		assertEquals(4, LapTracker.eventFlags);
		LevelGame.slotFlags = new int[] { 3, 0, 5, 4, 1, 2 };
		LevelGame.ranks[5] = 2;
		LapTracker.eventFlags = 0;
		LapTracker.finish();
		assertTrue(LapTracker.unlocked[6]);
		assertEquals(1, LapTracker.eventFlags);
	}
}
