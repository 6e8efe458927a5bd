/**
 * The competitors of one competition and their standings: LevelGame.laneCompetitors holds the competitor
 * of each lane, LevelGame.lanePoints the points of each lane, standingsOrder the lanes in standings
 * order. GameStarter sets up the six lanes of practice and the map; ReplayStore the players of
 * a hot-seat game.
 */
public class SoundPlayer {
  /** Lanes 1 and up hold opponents drawn by drawOpponents, not players. */
  public static boolean opponentsDrawn;
  /** Results are in: the boards show places, and board 66 the standings. */
  public static boolean resultsIn;
  /** Lanes in standings order, best first. */
  public static int[] standingsOrder = new int[6];

  /** New standings over LevelGame.laneCount lanes: no points, lanes in order, no results. */
  public static void reset() {
    opponentsDrawn = false;
    resultsIn = false;
    LevelGame.lanePoints = new int[LevelGame.laneCount];
    standingsOrder = new int[LevelGame.laneCount];
    for (int i = 0; i < standingsOrder.length; i++)
      standingsOrder[i] = i;
    Sensor.reset();
    Sensor.rankStandings();
  }

  /**
   * Fills lanes 1 and up with competitors drawn from the 18, each once and none the same as the
   * competitor in lane 0.
   */
  public static void drawOpponents(int[] lanes) {
    for (int lane = 1; lane < lanes.length; lane++) {
      int pick;
      boolean taken;
      do {
        pick = GameController.randomInt(18);
        taken = false;
        for (int i = 0; i < lane; i++)
          taken |= lanes[i] == pick;
      } while (taken);
      lanes[lane] = pick;
    }
  }
}
