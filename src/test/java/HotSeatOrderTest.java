import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Hot-seat: two players, the flight and then the target throw picked in that order; each event is
 * played by both in turn, with the round results between the rounds and the standings with
 * points after each event.
 */
public class HotSeatOrderTest {

	private static void keys(int key, int times) {
		for (int i = 0; i < times; i++) {
			Emu.press(key);
			Emu.sleep(150);
		}
	}

	@Test
	public void twoPlayersPlayThePickedEventsInOrder() {
		Compete.enter(4);
		keys(Compete.FIRE, 2);
		Emu.press(Compete.FIRE);
		Compete.await(() -> Compete.top() == 19, 5000, "event picks");
		assertEquals(2, LevelGame.laneCount);
		Emu.sleep(300);
		keys(Compete.RIGHT, 2);
		keys(Compete.FIRE, 1);
		keys(Compete.RIGHT, 2);
		keys(Compete.FIRE, 1);
		assertEquals(2, ReplayStore.count);
		assertArrayEquals(new int[] { 2, 1 }, new int[] { ReplayStore.picks[0], ReplayStore.picks[1] });
		Emu.press(Compete.FIRE);
		Compete.await(() -> Compete.top() == 66, 5000, "players' board");
		assertEquals(MapScreen.chosenAthletes[1], LevelGame.laneCompetitors[1]);

		// the flight: the first player flies, the second waits; one round
		Compete.play(true);
		assertEquals(2, LevelGame.eventIndex);
		assertTrue(LevelGame.roundScores[0][0] > LevelGame.roundScores[1][0]);
		assertArrayEquals(new int[] { 0, 1 }, LevelGame.slotFlags);
		Compete.confirmUntil(() -> Compete.top() == 66, "standings");
		assertArrayEquals(new int[] { 10, 8 }, LevelGame.lanePoints);
		assertTrue(ReplayStore.playing && !ReplayStore.lastEntry);

		// the target throw: three rounds of both players, the round results between them
		assertEquals(2, Compete.play(false));
		assertEquals(1, LevelGame.eventIndex);
		assertEquals(2, LevelGame.roundIndex);
		Compete.confirmUntil(() -> Compete.top() == 66, "standings");
		assertTrue(ReplayStore.lastEntry);
		int[] points = LevelGame.lanePoints;
		assertTrue(points[0] + points[1] >= 18 + 10 + 8);
		assertTrue(points[SoundPlayer.standingsOrder[0]] >= points[SoundPlayer.standingsOrder[1]]);
		assertEquals(1, Sensor.standingAt(0));
		Compete.confirmUntil(() -> Compete.top() == 19, "the picks again");
	}
}
