/*
 * Checks championship map progress by writing ranks and unlocks straight into memory and then
 * driving the emulator through the boards that follow. mapAfter sets up the map for both tests, so
 * each test starts from the same known progress. The first test wins one node, then restarts from
 * an empty memory to show its rank and unlock were saved. The second plays a three-event series,
 * adds up 10-8-6-4-2-1 points by place after each event, and checks the standings, the final rank
 * and the unlock that depends on it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The championship map: a node won keeps its rank and opens the next, which is saved; a fourth
 * node plays its series of events and ranks the standings over them.
 */
public class MapProgressTest {

	/** The map with nodes 0 to last won and the first-time messages seen, cursor on the next. */
	private static void mapAfter(int last) {
		// Entering comes before clearing, so the ranks and unlocks written below are the only
		// progress in memory when the board is confirmed.
		Compete.enter(3);
		GameBase.clearProgress();
		for (int node = 0; node <= last; node++) {
			// With last = 1, ranks[0] and ranks[1] become 1 and unlocked[1] and unlocked[2] are
			// set, so the cursor must land on node 2.
			LevelGame.ranks[node] = 1;
			LapTracker.unlocked[node + 1] = true;
		}
		LevelGame.setFlag(4096);
		Compete.confirmUntil(() -> Compete.top() == 66, "start board");
		assertEquals(last + 1, LapTracker.mapIndex);
	}

	@Test
	public void aNodeWonOpensTheNextAndIsSaved() {
		mapAfter(1);
		assertFalse(LapTracker.trackLocked);
		assertEquals(2, LevelGame.eventIndex);
		Compete.play(true);
		// The winning run must put the player's lane 0 at the head of the results, with place 1.
		assertEquals(1, Sensor.placeAt(0));
		assertEquals(0, LevelGame.slotFlags[0]);
		Compete.confirmUntil(() -> Compete.top() == 80, "message");
		assertEquals(18, Audio.getState(1));
		assertEquals("the fourth node's opening", 16, LevelGame.dialogTextId);
		assertEquals(1, LevelGame.ranks[2]);
		assertTrue(LapTracker.unlocked[3]);
		Compete.confirmUntil(() -> Compete.top() == 18, "map");

		// Memory is emptied before the restart, so the rank and unlock read back can only come
		// from the saved record; node 4 stays locked because node 3 was never won.
		GameBase.clearProgress();
		Emu.restart();
		Emu.toMenu();
		assertEquals(1, LevelGame.ranks[2]);
		assertTrue(LapTracker.unlocked[3]);
		assertFalse(LapTracker.unlocked[4]);
	}

	@Test
	public void aFourthNodePlaysItsSeriesToTheStandings() {
		mapAfter(2);
		assertTrue(LapTracker.trackLocked);
		int[] series = { 0, 1, 2 };
		int[] points = new int[6];
		for (int i = 0; i < 3; i++) {
			assertEquals(series[i], LevelGame.eventIndex);
			Compete.play(true);
			for (int pos = 0; pos < 6; pos++)
				points[LevelGame.slotFlags[pos]] += new int[] { 10, 8, 6, 4, 2, 1 }[Sensor.placeAt(pos) - 1];
			Compete.confirmUntil(() -> Compete.top() == 66, "standings");
			assertTrue(SoundPlayer.resultsIn);
			assertArrayEquals(points, LevelGame.lanePoints);
			for (int pos = 1; pos < 6; pos++)
				assertTrue(points[SoundPlayer.standingsOrder[pos - 1]] >= points[SoundPlayer.standingsOrder[pos]]);
			assertEquals(i == 2, LapTracker.done);
			// FIRE is pressed only between events, because the last standings hand over to the
			// map.
			if (i < 2)
				Emu.press(Compete.FIRE);
		}
		// The player's place is 1 plus the index of lane 0 in standingsOrder; with {3, 0, ...} it
		// is 2.
		int place = 1;
		while (SoundPlayer.standingsOrder[place - 1] != 0)
			place++;
		assertEquals(place, LevelGame.ranks[3]);
		Compete.confirmUntil(() -> Compete.top() == 18 || Compete.top() == 80, "map");
		assertEquals(place <= 3, LapTracker.unlocked[4]);
		if (place <= 3)
			assertEquals("the series' completion", 21, LevelGame.dialogTextId);
	}
}
