import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Hot-seat: two competitors, one event, each player's turn behind the interstitial, the round
 * results and the standings; then, once more from the menu, six picks end the picking.
 */
public class HotSeatTest {

  @Test
  public void twoPlayersPlayAnEventAndSixPicksAreTheMost() {
    GameDriver.startMode(GameDriver.HOT_SEAT, 22);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.key(GameDriver.FIRE);
    assertEquals(2, LevelGame.laneCount);
    assertEquals(22, GameDriver.top());
    // entry 0 now ends the picking
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(19, 5000);
    assertEquals(1, LevelGame.playMode);

    GameDriver.key(GameDriver.FIRE);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(66, 5000);
    StringBuffer seen = new StringBuffer();
    assertTrue("seen:" + seen, GameDriver.playUntil(19, 300000, seen));
    String states = seen.toString();
    assertTrue(states, states.indexOf(" 25 ") >= 0);
    assertTrue(states, states.indexOf(" 65 ") >= 0);
    assertTrue(states, states.indexOf(" 64 66 ") >= 0);

    // leave through the pause menu, and pick six: the seventh press is already on screen 19
    Emu.command(5);
    Emu.waitUntil(() -> GameDriver.menuState() == 9, 5000);
    GameDriver.choose(3);
    Emu.waitUntil(() -> GameDriver.menuState() == 16, 5000);
    Emu.command(4);
    Emu.waitUntil(() -> GameDriver.menuState() == 0, 10000);
    GameDriver.choose(GameDriver.HOT_SEAT);
    GameDriver.expect(22, 30000);
    for (int pick = 1; pick <= 6; pick++) {
      assertEquals(22, GameDriver.top());
      GameDriver.key(GameDriver.RIGHT);
      GameDriver.key(GameDriver.FIRE);
    }
    GameDriver.expect(19, 5000);
    assertEquals(6, LevelGame.laneCount);
  }
}
