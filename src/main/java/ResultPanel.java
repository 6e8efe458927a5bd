/**
 * The results of an event. In practice and on the map the five opponents in lanes 1-5 make a
 * result of their own in each round (reset), and each round's results are ranked (submit) and
 * shown on board 65 (process). In a hot-seat game all lanes are players.
 */
public final class ResultPanel {
  /** A good result of each event in LevelGame's units (the times in ms): the opponents' measure. */
  private static final int[] par = { 85, 80, 1000, 3700, 1100, 6500, 8000, 2000, 4300, 7000, 13500, 43000 };

  /** Set when a practice event starts; the map's opponents are stronger node by node. */
  public static boolean enabled;
  /** The round's results are not yet ranked and shown. */
  public static boolean pending;
  /**
   * Set for the ranking of a hot-seat round that every player has made (submit is also called
   * at each player's result); the last round's ranking adds the event's points.
   */
  public static boolean shown;
  private static int laps = 1;

  /** A race of lapCount laps: the opponents' times come with a split for each lap. */
  public static void init(int lapCount) {
    laps = lapCount;
  }

  /** The opponents make their results of the round now starting. */
  public static void reset() {
    if (!SoundPlayer.opponentsDrawn)
      return;
    int event = LevelGame.eventIndex;
    boolean lower = GameBase.isLowerBetter(event);
    for (int lane = 1; lane < LevelGame.laneCount; lane++) {
      // Quality in thousandths of par: 850 to 952 by the competitor, less in practice and early
      // on the map, and a little luck.
      int quality = 850 + LevelGame.laneCompetitors[lane] * 5 % 18 * 6 + GameController.randomInt(41) - 20
          + (enabled ? -30 : LapTracker.mapIndex * 3 - 40);
      int score = lower ? par[event] * 1000 / quality : par[event] * quality / 1000;
      if (LevelGame.roundCount > 1 && GameController.randomInt(12) == 0)
        score = -1;
      if (event == 3 || event == 6 || event >= 9) {
        score = score / 10 * 10;
        int left = score;
        for (int lap = 0; lap < laps - 1; lap++)
          left -= LevelGame.laneScores[lane][lap] = score / laps;
        LevelGame.laneScores[lane][laps - 1] = left;
      }
      LevelGame.roundScores[lane][LevelGame.roundIndex] = score;
    }
  }

  /**
   * Ranks the first tracks lanes on their rounds so far into LevelGame.slotFlags: the best round,
   * or in event 1 the sum of the rounds; a lane with no valid result comes last.
   */
  public static void submit(int tracks, boolean higherIsBetter) {
    int[] scores = new int[tracks];
    int[] order = new int[tracks];
    for (int lane = 0; lane < tracks; lane++) {
      int best = -1;
      for (int round = 0; round <= LevelGame.roundIndex; round++) {
        int score = LevelGame.roundScores[lane][round];
        if (score <= 0)
          continue;
        if (LevelGame.eventIndex == 1)
          best = best < 0 ? score : best + score;
        else if (best < 0 || (higherIsBetter ? score > best : score < best))
          best = score;
      }
      scores[lane] = best;
      int pos = lane;
      for (; pos > 0 && isBetter(best, scores[order[pos - 1]], higherIsBetter); pos--)
        order[pos] = order[pos - 1];
      order[pos] = lane;
    }
    LevelGame.slotFlags = order;
    Sensor.setResults(scores, order);
    SoundPlayer.resultsIn = true;
    if (shown && LevelGame.roundIndex == LevelGame.roundCount - 1)
      LapTracker.advance();
    shown = false;
  }

  private static boolean isBetter(int score, int other, boolean higherIsBetter) {
    if (score < 0 || other < 0)
      return other < 0 && score >= 0;
    return higherIsBetter ? score > other : score < other;
  }

  /** Shows the round's results (board 65); the map's node is settled after its last event. */
  public static void process() {
    pending = false;
    if (LevelGame.playMode == 2 && LevelGame.roundIndex == LevelGame.roundCount - 1
        && LapTracker.lapIndex + 1 >= LapTracker.orderLength)
      LapTracker.finish();
    Audio.pushState(65);
  }
}
