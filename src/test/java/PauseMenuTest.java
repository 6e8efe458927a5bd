import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause command in an event and on a board opens the pause menu; resume goes back to where
 * the game was, quit (confirmed) to the main menu.
 */
public class PauseMenuTest {

  private static void pause() {
    Emu.command(5);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 9, 5000));
  }

  private static void resume() {
    GameDriver.choose(0);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 35, 5000));
  }

  @Test
  public void pauseResumesTheEventAndTheBoardAndQuitLeavesForTheMainMenu() {
    GameDriver.startMode(GameDriver.PRACTICE, 20);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(17, 5000);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(66, 5000);
    StringBuffer seen = new StringBuffer();
    assertTrue("seen:" + seen, GameDriver.playUntil(48, 60000, seen));

    // the left soft key, as the phone's window sends it
    Emu.press(-6);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 9, 5000));
    int round = LevelGame.roundIndex;
    int timer = LevelGame.stageTimer;
    Emu.sleep(500);
    assertEquals(48, GameDriver.top());
    assertEquals(timer, LevelGame.stageTimer);
    resume();
    assertEquals(48, GameDriver.top());
    assertEquals(round, LevelGame.roundIndex);
    assertTrue(Emu.waitUntil(() -> LevelGame.stageTimer != timer, 5000));

    // the first board over the event: its pause and resume
    assertTrue(Emu.waitUntil(() -> GameDriver.top() >= 64 && GameDriver.top() <= 67, 60000));
    int board = GameDriver.top();
    pause();
    resume();
    assertEquals(board, GameDriver.top());
    assertEquals(48, Audio.getState(1));

    pause();
    GameDriver.choose(3);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 16, 5000));
    Emu.command(4);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 0, 10000));
  }
}
