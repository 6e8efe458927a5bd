import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Practice against five opponents: the event board lists six competitors, each makes a result of
 * its own, and the results board ranks all six by them; a fast flight wins, an idle one loses.
 */
public class OpponentsTest {

	/** Picks the competitor and the flight (event 2) in practice and plays it. */
	private static void practiceFlight(boolean hard) {
		Compete.enter(2);
		Compete.confirmUntil(() -> Compete.top() == 17, "event strip");
		Emu.press(Compete.RIGHT);
		Emu.press(Compete.RIGHT);
		Emu.sleep(300);
		Emu.press(Compete.FIRE);
		Compete.await(() -> Compete.top() == 66, 5000, "event board");
		assertEquals(2, LevelGame.eventIndex);
		assertEquals(6, LevelGame.laneCount);
		assertEquals(MapScreen.chosenAthletes[0], LevelGame.laneCompetitors[0]);
		for (int lane = 1; lane < 6; lane++)
			for (int other = 0; other < lane; other++)
				assertTrue("lane " + lane, LevelGame.laneCompetitors[lane] != LevelGame.laneCompetitors[other]);
		Compete.play(hard);
	}

	/** The results as ranked: scores from best to worst, places from 1, each lane once. */
	private static int placeOfPlayer() {
		int seen = 0;
		int place = 0;
		for (int pos = 0; pos < 6; pos++) {
			int lane = LevelGame.slotFlags[pos];
			seen |= 1 << lane;
			assertTrue("lane " + lane + " has a result", Sensor.scoreOf(lane) > 0);
			assertEquals(Sensor.scoreOf(lane), LevelGame.roundScores[lane][0]);
			if (pos > 0) {
				int before = Sensor.scoreOf(LevelGame.slotFlags[pos - 1]);
				assertTrue("ordered", before >= Sensor.scoreOf(lane));
				assertEquals(before == Sensor.scoreOf(lane) ? Sensor.placeAt(pos - 1) : pos + 1, Sensor.placeAt(pos));
			}
			if (lane == 0)
				place = Sensor.placeAt(pos);
		}
		assertEquals(63, seen);
		assertTrue(SoundPlayer.resultsIn);
		return place;
	}

	@Test
	public void aFastFlightWinsAndAnIdleOneLoses() {
		practiceFlight(true);
		assertEquals(1, placeOfPlayer());
		Compete.confirmUntil(() -> Compete.top() == 17, "event strip");
		practiceFlight(false);
		assertTrue(placeOfPlayer() > 3);
		Compete.confirmUntil(() -> Compete.top() == 17, "event strip");
	}
}
