import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's progress that LevelGame carries: records and best scores of the twelve events, the
 * ranks won at the twenty map nodes, the message flags and the dialog in hand. It is kept in the
 * record that GameController.loadGameData and saveSlotFlagged read and write.
 */
public class GameBase {
  /** Events whose score is a time or a penalty: the lower the better. */
  private static final boolean[] lowerIsBetter = {
    true, false, false, true, false, false, true, false, false, true, true, true };

  private static final int VERSION = 1;

  /** Rank won at each map node, 0 while none. */
  public static int[] ranks = new int[20];
  /** Personal best of each event; -1 is unset where lower is better. */
  public static int[] highScores = new int[12];
  /** Record of each event. */
  public static int[] bestScores = new int[12];
  /** The records and best scores as last saved: the hints of the event strip. */
  public static int[] primaryValues = new int[12];
  public static int[] secondaryValues = new int[12];
  /** Flags of messages shown and series opened, set by LevelGame.setFlag. */
  public static int flagBits;
  /** The dialog in hand: string of its text, and how many pages follow. */
  public static int dialogTextId;
  public static int scrollY;
  /** Competitor chosen for the championship. */
  public static int selectedOption;

  static {
    clearProgress();
  }

  /** Forgets all progress in memory. */
  public static void clearProgress() {
    for (int i = 0; i < 12; i++) {
      highScores[i] = lowerIsBetter[i] ? -1 : 0;
      bestScores[i] = lowerIsBetter[i] ? Integer.MAX_VALUE : 0;
    }
    GameController.fillArray(ranks, 0, 20, 0);
    flagBits = 0;
    selectedOption = 0;
    for (int i = 0; i < LapTracker.unlocked.length; i++)
      LapTracker.unlocked[i] = i == 0;
    commit();
  }

  /** Whether a lower score of the event is the better one: times and the bar event. */
  public static boolean isLowerBetter(int event) {
    return lowerIsBetter[event];
  }

  /** Takes the records and best scores as they stand into the hints and saves them. */
  public static void commitScores() {
    commit();
    saveProgress();
  }

  private static void commit() {
    GameController.copyArray(bestScores, 0, primaryValues, 0, 12);
    GameController.copyArray(highScores, 0, secondaryValues, 0, 12);
  }

  /** The championship's competitor is the one chosen on screen 21. */
  public static void steer() {
    MapScreen.chosenAthletes[0] = selectedOption;
  }

  public static void saveProgress() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeByte(VERSION);
      out.writeInt(flagBits);
      out.writeInt(selectedOption);
      for (int i = 0; i < 12; i++) {
        out.writeInt(highScores[i]);
        out.writeInt(bestScores[i]);
      }
      for (int i = 0; i < 20; i++) {
        out.writeByte(ranks[i]);
        out.writeBoolean(LapTracker.unlocked[i]);
      }
      out.close();
    } catch (IOException e) {
      return;
    }
    GameController.saveSlotFlagged(0, bytes.toByteArray(), true);
  }

  /** Reads saved progress; anything missing or of another version leaves a fresh start. */
  public static void loadProgress(byte[] data) {
    clearProgress();
    if (data == null || data.length == 0 || data[0] != VERSION)
      return;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    try {
      in.readByte();
      flagBits = in.readInt();
      selectedOption = in.readInt();
      for (int i = 0; i < 12; i++) {
        highScores[i] = in.readInt();
        bestScores[i] = in.readInt();
      }
      for (int i = 0; i < 20; i++) {
        ranks[i] = in.readByte();
        LapTracker.unlocked[i] = in.readBoolean();
      }
    } catch (IOException e) {
      clearProgress();
    }
    commit();
  }
}
