/**
 * Championship progress: which map nodes are open, and the node in play. A regular node plays one
 * event; every fourth node plays the series of events in order and ranks the standings over
 * them; advance also adds up the points of a hot-seat game. Its news for the map is eventFlags: 1
 * the next node was opened, 2 placed 1-3 at a single event, 8 placed 1-3 in a series, 4 not
 * placed.
 */
public final class LapTracker {
  /** Points won by the places 1 to 6 of an event. */
  private static final int[] points = { 10, 8, 6, 4, 2, 1 };

  /** Nodes open to play; GameBase keeps them with the saved progress. */
  public static boolean[] unlocked = new boolean[20];
  public static int eventFlags;
  /** The node in play and whether it plays a series. */
  public static int mapIndex;
  public static boolean trackLocked;
  /** Events of the series, and which one is in play. */
  public static int[] order;
  public static int orderLength;
  public static int lapIndex;
  /** An event of the node has been started; one is being played; the node's last is over. */
  public static boolean active;
  public static boolean busy;
  public static boolean done;

  /** Starts the chosen node: six lanes, the player's competitor in lane 0, no points yet. */
  public static void start() {
    GameStarter.initLevel();
    ResultPanel.enabled = false;
    if (!trackLocked)
      orderLength = 1;
    reset();
  }

  /** Forgets which event of a node is in play. */
  public static void reset() {
    lapIndex = 0;
    active = false;
    busy = false;
    done = false;
  }

  /**
   * Adds the points of the places of the event just ranked (LevelGame.slotFlags) to the
   * standings and ranks them: most points first, equal points in lane order.
   */
  public static void advance() {
    int[] standings = LevelGame.lanePoints;
    int[] ranking = SoundPlayer.standingsOrder;
    for (int pos = 0; pos < LevelGame.laneCount; pos++)
      standings[LevelGame.slotFlags[pos]] += points[Sensor.placeAt(pos) - 1];
    for (int lane = 0; lane < ranking.length; lane++) {
      int j = lane;
      for (; j > 0 && standings[ranking[j - 1]] < standings[lane]; j--)
        ranking[j] = ranking[j - 1];
      ranking[j] = lane;
    }
    Sensor.rankStandings();
  }

  /**
   * The node's last event is over: a rank of 1-3 (LevelGame.ranks, kept at the best) opens the
   * next node. Posts the news for the map; board 64 saves the progress.
   */
  static void finish() {
    int[] finish = trackLocked ? SoundPlayer.standingsOrder : LevelGame.slotFlags;
    int place = 0;
    while (finish[place] != 0)
      place++;
    if (place >= 3)
      eventFlags |= 4;
    else if (trackLocked)
      eventFlags |= 8;
    int rank = LevelGame.ranks[mapIndex];
    if (rank >= 1 && rank <= 3 && mapIndex < 19 && !unlocked[mapIndex + 1]) {
      unlocked[mapIndex + 1] = true;
      eventFlags |= 1;
    }
  }
}
