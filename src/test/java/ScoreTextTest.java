/*
 * Calls Renderer.formatValue with a value, an event number and two flags, and checks the text it
 * returns, including the text for unset scores and fouls. It also feeds GameBase.loadProgress byte
 * arrays it cannot read and checks that the flags, ranks and scores come back as fresh values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A score as text by its event, and saved progress that cannot be read. */
public class ScoreTextTest {

  @Test
  public void racesAreTimesJumpsAndThrowsMetresTheRestPoints() {
    // The value 65200 becomes 1:05.20, so race values are thousandths of a second shown to
    // hundredths; 12340 is 12.34s.
    assertEquals("12.34s", Renderer.formatValue(12340, 3, true, false));
    assertEquals("1:05.20", Renderer.formatValue(65200, 11, false, true));
    // Event 4 shows 705 as 7.05m, which puts jump lengths in hundredths of a metre.
    assertEquals("7.05m", Renderer.formatValue(705, 4, true, false));
    assertEquals("68.10", Renderer.formatValue(6810, 5, false, true));
    assertEquals("27", Renderer.formatValue(27, 0, true, false));
    assertEquals("231", Renderer.formatValue(231, 1, false, true));
  }

  @Test
  public void unsetScoresAreADashAndFoulsAnX() {
    // Integer.MAX_VALUE and -1 both show as "-" here, while -1 under event 5 with the other flags
    // shows "X".
    assertEquals("-", Renderer.formatValue(Integer.MAX_VALUE, 3, true, false));
    assertEquals("-", Renderer.formatValue(-1, 0, true, false));
    assertEquals("X", Renderer.formatValue(-1, 5, false, true));
  }

  @Test
  public void unreadableProgressStartsAfresh() {
    LevelGame.flagBits = 4096;
    LevelGame.ranks[0] = 2;
    // The flag 4096 and rank 2 set just before must not survive a record that is not accepted.
    GameBase.loadProgress(new byte[] { 1, 0, 0 });
    assertEquals(0, LevelGame.flagBits);
    assertEquals(0, LevelGame.ranks[0]);
    GameBase.loadProgress(new byte[] { 9, 0, 0, 16, 0 });
    assertEquals(0, LevelGame.flagBits);
    // After the second record, best scores come back as Integer.MAX_VALUE and high score 3 as -1,
    // yet high score 4 is 0.
    assertEquals(Integer.MAX_VALUE, LevelGame.bestScores[3]);
    assertEquals(-1, LevelGame.highScores[3]);
    assertEquals(0, LevelGame.highScores[4]);
  }
}
