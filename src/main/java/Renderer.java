/**
 * Drawing shared by the game's screens: the screen fill, boxes and frames, the scroll arrows, the
 * loading bar and a score of an event as text.
 */
public final class Renderer {
  private static final int FRAME_COLOR = 0x1BC0F2;
  private static final int ARROW_COLOR = 0xFFFFFF;
  private static final int LIT_COLOR = 0xFFE000;
  private static final int[] rect = new int[4];

  public static void fillScreen(int color) {
    Painter.setColor(color);
    Painter.fillRect(0, 0, Painter.screenWidth(), Painter.screenHeight());
  }

  /** The menu's backdrop; frame steps its shading. */
  public static void drawFrame(int frame) {
    Stage.fillGradient(0, Painter.screenWidth(), Painter.screenHeight(),
        RenderUtil.blendColors(0x1BC0F2, 0x0E3D99, frame & 15), 0x0E3D99);
  }

  /**
   * Scroll arrows on the edges of box, one for each direction bit: 1 left, 2 right, 4 up, 8 down.
   * Placement 2 puts them outside the box, the others just inside its edges. The arrow is as big as
   * half of image; lit holds a flash counter per direction (left, right, up, down) that lights it,
   * and blink makes the arrows pulse.
   */
  public static void drawArrows(int[] box, int bits, int placement, int image, int[] lit, boolean blink) {
    int size = Math.max(6, Math.max(Painter.imageWidth(image), Painter.imageHeight(image)) >> 1);
    int pad = placement == 2 ? -size - 8 : 2;
    if (blink && (Globals.clock / 300 & 1) == 1)
      pad++;
    int cx = box[0] + (box[2] >> 1);
    int cy = box[1] + (box[3] >> 1);
    for (int dir = 0; dir < 4; dir++) {
      if ((bits & (1 << dir)) == 0)
        continue;
      Painter.setColor(lit != null && lit[dir] > 0 ? LIT_COLOR : ARROW_COLOR);
      if (dir == 0)
        drawArrow(box[0] + pad, cy, size, -1, 0);
      else if (dir == 1)
        drawArrow(box[0] + box[2] - pad, cy, size, 1, 0);
      else if (dir == 2)
        drawArrow(cx, box[1] + pad, size, 0, -1);
      else
        drawArrow(cx, box[1] + box[3] - pad, size, 0, 1);
    }
  }

  /** A triangle with its tip at (x, y), pointing along (dx, dy), as rows of strips. */
  private static void drawArrow(int x, int y, int size, int dx, int dy) {
    for (int i = 0; i < size; i++) {
      int half = i >> 1;
      if (dx != 0)
        Painter.fillRect(x - dx * i, y - half, 1, (half << 1) + 1);
      else
        Painter.fillRect(x - half, y - dy * i, (half << 1) + 1, 1);
    }
  }

  /** A row's box, tiled with image; framed draws its border. */
  public static void fillBox(int[] box, int image, boolean framed) {
    Painter.setColor(image == 157 ? 0x2E6FD0 : 0x174A99);
    Painter.fillRect(box[0], box[1], box[2], box[3]);
    if (Painter.imageWidth(image) > 0 && Painter.imageHeight(image) > 0)
      RenderUtil.fillRectArea(image, copy(box));
    if (framed) {
      Painter.setColor(FRAME_COLOR);
      drawBorder(box, 1);
    }
  }

  /** The border of a dialog, 4 pixels wide, tiled with image over a plain ring. */
  public static void drawFrameBox(int[] box, int image, boolean filled) {
    if (filled) {
      Painter.setColor(0xFFFFFF);
      Painter.fillRect(box[0], box[1], box[2], box[3]);
    }
    Painter.setColor(FRAME_COLOR);
    drawBorder(box, 4);
    Painter.setColor(0x0E3D99);
    drawBorder(box, 1);
  }

  private static void drawBorder(int[] box, int w) {
    Painter.fillRect(box[0], box[1], box[2], w);
    Painter.fillRect(box[0], box[1] + box[3] - w, box[2], w);
    Painter.fillRect(box[0], box[1], w, box[3]);
    Painter.fillRect(box[0] + box[2] - w, box[1], w, box[3]);
  }

  private static int[] copy(int[] box) {
    rect[0] = box[0];
    rect[1] = box[1];
    rect[2] = box[2];
    rect[3] = box[3];
    return rect;
  }

  /** A loading bar across the middle of the screen, value of max done. */
  public static void drawProgress(int value, int max) {
    int w = Painter.screenWidth() * 3 / 4;
    int h = 8;
    int x = Painter.screenWidth() - w >> 1;
    int y = Painter.screenHeight() - h >> 1;
    Painter.setColor(0xFFFFFF);
    rect[0] = x - 2;
    rect[1] = y - 2;
    rect[2] = w + 4;
    rect[3] = h + 4;
    drawBorder(rect, 1);
    if (max > 0) {
      Painter.setColor(FRAME_COLOR);
      Painter.fillRect(x, y, w * Math.min(value, max) / max, h);
    }
  }

  /**
   * A score of an event as text: a time in seconds for the races (kept in milliseconds), a
   * distance or height in metres for the jumps, throws and the flight (kept in centimetres), and
   * points for the bar event and the target. A score not yet set is a dash; withUnit appends the
   * unit, signed shows a foul (a negative score) as an X.
   */
  public static String formatValue(int value, int event, boolean withUnit, boolean signed) {
    if (value == Integer.MAX_VALUE || value < 0)
      return signed && value < 0 ? "X" : "-";
    StringBuffer text = new StringBuffer();
    switch (event) {
    case 3:
    case 6:
    case 9:
    case 10:
    case 11:
      int hundredths = value / 10;
      if (hundredths >= 6000)
        text.append(hundredths / 6000).append(':').append(hundredths / 1000 % 6).append(hundredths / 100 % 10);
      else
        text.append(hundredths / 100);
      text.append('.').append(hundredths / 10 % 10).append(hundredths % 10);
      if (withUnit)
        text.append('s');
      break;
    case 0:
    case 1:
      text.append(value);
      break;
    default:
      text.append(value / 100).append('.').append(value / 10 % 10).append(value % 10);
      if (withUnit)
        text.append('m');
      break;
    }
    return text.toString();
  }

  private Renderer() {}
}
