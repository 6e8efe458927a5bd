import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Championship: competitor, the map with its first-time messages, a locked node refused with a
 * message, the first node played, and the map again with that node's rank.
 */
public class ChampionshipTest {

  @Test
  public void championshipPlaysANodeAndComesBackToTheMap() {
    GameDriver.startMode(GameDriver.CHAMPIONSHIP, 21);
    GameDriver.key(GameDriver.FIRE);
    assertEquals(2, LevelGame.playMode);

    // the first-time messages 26 to 28, one page per confirm, over the map
    GameDriver.expect(80, 5000);
    assertEquals(18, Audio.getState(1));
    assertEquals(21, Audio.getState(2));
    for (int page = 26; page <= 28; page++) {
      assertEquals(page, LevelGame.dialogTextId);
      assertEquals(80, GameDriver.top());
      if (page == 26) {
        // a tap on the dialog pages it as well
        AppHolder.View canvas = (AppHolder.View) AppHolder.canvas;
        canvas.pointerPressed(canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.pointerReleased(canvas.getWidth() / 2, canvas.getHeight() / 2);
        assertTrue(Emu.waitUntil(() -> LevelGame.dialogTextId == 27, 5000));
      } else {
        GameDriver.key(GameDriver.FIRE);
      }
    }
    GameDriver.expect(18, 5000);
    assertFalse(LevelGame.isFlagMissing(4096));

    // node 2 is locked: a message, and the map again
    assertFalse(LapTracker.unlocked[1]);
    GameDriver.key(GameDriver.RIGHT);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(80, 5000);
    assertEquals(415, LevelGame.dialogIcon);
    assertEquals(43, LevelGame.dialogTextId);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(18, 5000);

    GameDriver.key(GameDriver.LEFT);
    GameDriver.key(GameDriver.FIRE);
    GameDriver.expect(66, 5000);
    assertEquals(0, LapTracker.mapIndex);
    StringBuffer seen = new StringBuffer();
    assertTrue("seen:" + seen, GameDriver.playUntil(18, 240000, seen));
    assertTrue(seen.toString(), seen.indexOf(" 48 ") >= 0 && seen.indexOf(" 64 ") >= 0);
    assertEquals(21, Audio.getState(1));
    assertTrue("rank " + LevelGame.ranks[0], LevelGame.ranks[0] >= 1 && LevelGame.ranks[0] <= 6);
  }
}
