/**
 * What the boards read of the results: the score each lane made in the event, the place at each
 * position of the finishing order (LevelGame.slotFlags) and the place at each position of the
 * standings (SoundPlayer.standingsOrder). Lanes that share a score or points share a place.
 */
public final class Sensor {
  private static int[] scores = new int[6];
  private static int[] places = new int[6];
  private static int[] standings = new int[6];

  /** The event score of a lane; -1 when it has no valid result. */
  public static int scoreOf(int lane) {
    return scores[lane];
  }

  /** The place at a position of the finishing order, from 1. */
  public static int placeAt(int position) {
    return places[position];
  }

  /** The place at a position of the standings, from 1. */
  public static int standingAt(int position) {
    return standings[position];
  }

  /** Distance from a point to x, y, rounded down. */
  public static int distance(int[] point, int x, int y) {
    int dx = point[0] - x;
    int dy = point[1] - y;
    return (int) Math.sqrt(dx * dx + dy * dy);
  }

  /** Forgets the event's results. */
  public static void reset() {
    scores = new int[LevelGame.laneCount];
    places = new int[LevelGame.laneCount];
  }

  /**
   * Takes the event scores of the lanes in finishing order and gives each position its place.
   */
  static void setResults(int[] laneScores, int[] order) {
    scores = laneScores;
    places = new int[order.length];
    for (int pos = 0; pos < order.length; pos++)
      places[pos] = pos > 0 && laneScores[order[pos]] == laneScores[order[pos - 1]] ? places[pos - 1] : pos + 1;
  }

  /** Gives each position of the standings its place from the points of its lane. */
  static void rankStandings() {
    int[] order = SoundPlayer.standingsOrder;
    standings = new int[order.length];
    for (int pos = 0; pos < order.length; pos++)
      standings[pos] = pos > 0 && LevelGame.lanePoints[order[pos]] == LevelGame.lanePoints[order[pos - 1]] ? standings[pos - 1] : pos + 1;
  }
}
