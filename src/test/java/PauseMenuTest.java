import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause command in an event opens the pause menu; resume goes back, quit to the main menu. */
public class PauseMenuTest {

  @Test
  public void pauseResumesTheEventAndQuitLeavesForTheMainMenu() {
    GameDriver.startMode(GameDriver.PRACTICE, 20);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(17, 5000);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(66, 5000);
    StringBuffer seen = new StringBuffer();
    assertTrue("seen:" + seen, GameDriver.playUntil(48, 60000, seen));

    Emu.command(5);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 9, 5000));
    int round = LevelGame.roundIndex;
    Emu.sleep(500);
    assertEquals(48, GameDriver.top());

    // resume: the event goes on where it was
    GameDriver.choose(0);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 35, 5000));
    assertEquals(48, GameDriver.top());
    assertEquals(round, LevelGame.roundIndex);
    int timer = LevelGame.stageTimer;
    assertTrue(Emu.waitUntil(() -> LevelGame.stageTimer != timer, 5000));

    // quit: asked once more, then the main menu
    Emu.command(5);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 9, 5000));
    GameDriver.choose(3);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 16, 5000));
    Emu.command(4);
    assertTrue(Emu.waitUntil(() -> GameDriver.menuState() == 0, 10000));
  }
}
