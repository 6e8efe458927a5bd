/**
 * Sets up a six-lane level with the first chosen athlete in lane 0, then draws the opponents.
 */
public final class GameStarter extends SoundPlayer {
  public static void initLevel() {
    LevelGame.laneCount = 6;
    reset();
    opponentsDrawn = true;
    (LevelGame.laneCompetitors = new int[LevelGame.laneCount])[0] = MapScreen.chosenAthletes[0];
    drawOpponents(LevelGame.laneCompetitors);
  }
}
