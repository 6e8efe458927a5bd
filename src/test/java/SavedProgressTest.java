import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Records, best scores, map ranks and the message flags survive a restart of the MIDlet; resetting
 * the progress from the options clears them, also after a restart.
 */
public class SavedProgressTest {

  @Test
  public void progressSurvivesARestartAndTheResetClearsIt() {
    GameDriver.startMode(GameDriver.CHAMPIONSHIP, 21);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(80, 5000);
    StringBuffer seen = new StringBuffer();
    assertTrue(GameDriver.playUntil(18, 20000, seen));
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(66, 5000);
    assertTrue("seen:" + seen, GameDriver.playUntil(18, 240000, seen));
    int rank = LevelGame.ranks[0];
    assertTrue(rank > 0);
    int[] records = (int[]) LevelGame.bestScores.clone();
    int[] bests = (int[]) LevelGame.highScores.clone();
    boolean[] unlocked = (boolean[]) LapTracker.unlocked.clone();

    // a new start of the phone's VM: nothing in memory, the record store kept
    GameBase.clearProgress();
    Emu.restart();
    Emu.toMenu();
    assertEquals(rank, LevelGame.ranks[0]);
    assertFalse(LevelGame.isFlagMissing(4096));
    assertArrayEquals(records, LevelGame.bestScores);
    assertArrayEquals(bests, LevelGame.highScores);
    assertArrayEquals(records, LevelGame.primaryValues);
    for (int i = 0; i < 20; i++) {
      assertEquals(unlocked[i], LapTracker.unlocked[i]);
    }

    // options, reset progress, yes
    GameDriver.choose(5);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 3, 5000));
    GameDriver.choose(6);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 14, 5000));
    Emu.command(4);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 15, 5000));
    assertEquals(0, LevelGame.ranks[0]);
    assertEquals(0, LevelGame.flagBits);
    assertEquals(-1, LevelGame.highScores[0]);

    Emu.restart();
    Emu.toMenu();
    assertEquals(0, LevelGame.ranks[0]);
    assertTrue(LevelGame.isFlagMissing(4096));
    assertFalse(LapTracker.unlocked[1]);
  }
}
