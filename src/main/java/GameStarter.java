public final class GameStarter extends SoundPlayer {
  public static void initLevel() {
    LevelGame.trackLength = 6;
    reset();
    started = true;
    (LevelGame.offsetsA = new int[LevelGame.trackLength])[0] = MapScreen.scoreTable[0];
    applyOffsets(LevelGame.offsetsA);
  }
}
