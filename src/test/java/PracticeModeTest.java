import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Practice: competitor, event strip, start list, intro, event, results, and the strip again. */
public class PracticeModeTest {

  @Test
  public void practiceRunsFromTheMenuToTheResultsAndBack() {
    GameDriver.startMode(GameDriver.PRACTICE, 20);
    assertEquals(0, LevelGame.playMode);

    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(17, 5000);
    GameDriver.key(GameDriver.RIGHT);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(66, 5000);
    assertEquals(1, LevelGame.eventIndex);
    // the start list lies over the strip it was chosen on
    assertEquals(17, Audio.getState(1));

    StringBuffer seen = new StringBuffer();
    assertTrue("seen:" + seen, GameDriver.playUntil(17, 240000, seen));
    String states = seen.toString();
    assertTrue(states, states.indexOf(" 33 ") >= 0);
    assertTrue(states, states.indexOf(" 49 ") >= 0);
    assertTrue(states, states.indexOf(" 64 ") >= 0);
    assertEquals(-1, Audio.getState(1));
  }
}
