/**
 * The events of a hot-seat game in the order they were picked on screen 19 (picks, count), and
 * the one in play (index). Every player makes each event in turn; when two or more are picked
 * (playing), the standings with points are shown between them.
 */
public final class ReplayStore {
  public static int[] picks = new int[12];
  public static int count;
  public static int index;
  public static boolean playing;
  /** The event in play is the last one. */
  public static boolean lastEntry;

  /** A new hot-seat game: the players picked on screen 22 take the lanes, no events yet. */
  public static void reset() {
    count = 0;
    index = 0;
    playing = false;
    lastEntry = false;
    SoundPlayer.reset();
    LevelGame.laneCompetitors = new int[LevelGame.laneCount];
    GameController.copyArray(MapScreen.chosenAthletes, 0, LevelGame.laneCompetitors, 0, LevelGame.laneCount);
  }

  /**
   * Plays the first picked event: as the start of a series with standings when series is set,
   * or else the only one, after which the game closes.
   */
  public static void setRecording(boolean series) {
    if (!series && lastEntry) {
      Audio.stop();
      return;
    }
    index = 0;
    playing = series;
    lastEntry = count == 1;
    LevelGame.eventIndex = picks[0];
    Audio.play(32 + LevelGame.eventIndex);
  }
}
