/**
 * Shows a scrolling text dialog. showDialog must run first: it sets the images and fills the text,
 * wraps it to 80% of screen width, and sizes and centres a layout grid around it. handleInput and
 * handlePointer turn confirm and up/down input into scroll offsets on menuTable. updateMenu eases
 * that scroll and decays the arrow highlight in scrollPos. paintMenu draws the frame, the optional
 * icon, the clipped text and the scroll arrows from the shared static bounds.
 */
public final class MenuScreen {
  private static int[][] layout = RenderUtil.createTree(3, 6);
  private static Object[] textBox = RenderUtil.createTextState();
  private static int[][] menuTable = RenderUtil.createLayout();
  private static int iconImage;
  private static int frameImage;
  private static int arrowImage;
  private static int font;
  private static int[] bounds = new int[4];
  private static int[] newBounds = new int[4];
  private static int[] scrollPos = RenderUtil.newIntBuffer(4);

  public static void showDialog(int iconImage, String text, int extraTextId, int scrollY, int slots) {
    MenuScreen.iconImage = iconImage;
    frameImage = 148;
    arrowImage = 94;
    font = 1;
    RenderUtil.setLeaf(layout, 0, 0, 10);
    RenderUtil.setLeaf(layout, 0, 2, 10);
    RenderUtil.setLeaf(layout, 1, 0, 10);
    RenderUtil.setLeaf(layout, 1, 5, 10);
    RenderUtil.setWidth(textBox, 1);
    RenderUtil.clearText(textBox);
    final StringBuffer buffer = RenderUtil.getText(textBox);
    buffer.append(text);
    if (LevelGame.gateOpen) {
      final int[] counts = new int[3];
      GameController.fillArray(counts, 0, 3, 0);
      // counts the types found in every fourth slot
      for (int index = 0; index < 20; ++index) {
        if ((index + 1) % 4 == 0 && LevelGame.ranks[index] == 1)
          ++counts[0];
        if ((index + 1) % 4 == 0 && LevelGame.ranks[index] == 2)
          ++counts[1];
        if ((index + 1) % 4 == 0 && LevelGame.ranks[index] == 3)
          ++counts[2];
      }

      RenderUtil.replaceWithInt(buffer, "%U0", counts[0]);
      RenderUtil.replaceWithInt(buffer, "%U1", counts[1]);
      RenderUtil.replaceWithInt(buffer, "%U2", counts[2]);
      // Cleared after substitution, so later dialogs skip the counting until gateOpen is set
      // again.
      LevelGame.gateOpen = false;
    }
    // Done before wrapText so the line breaks exist when the lines are measured.
    RenderUtil.replaceAll(buffer, "\\n", "\n");
    // A 240-pixel screen gives a 192-pixel text column.
    final int panelWidth = Painter.screenWidth() * 80 / 100;
    RenderUtil.setLeaf(layout, 0, 1, panelWidth);
    RenderUtil.wrapText(textBox, panelWidth);
    // The icon slot takes the icon's height, or 0 when there is no icon.
    RenderUtil.setLeaf(layout, 1, 1, (MenuScreen.iconImage > 0 ? Painter.imageHeight(MenuScreen.iconImage) : 0));
    final int arrowHeight = (arrowImage > 0 ? Painter.imageHeight(arrowImage) : 0);
    // Arrow slots start empty and only get height if the text overflows below.
    RenderUtil.setLeaf(layout, 1, 2, 0);
    RenderUtil.setLeaf(layout, 1, 4, 0);
    RenderUtil.setRange(layout, 1, 3, RenderUtil.getLineHeight(textBox), Painter.screenHeight() * 80 / 100);
    final int gridWidth = RenderUtil.getTotalWidth(layout);
    final int gridHeight = RenderUtil.getTotalHeight(layout);
    // Centres the grid: a 240 screen and a 200 grid put it at 20.
    RenderUtil.setPosition(layout, (Painter.screenWidth() - gridWidth) >> 1, (Painter.screenHeight() - gridHeight) >> 1);
    RenderUtil.setTarget(menuTable, RenderUtil.getMaxWidth(textBox), RenderUtil.getLineHeight(textBox));
    RenderUtil.getCellRect(layout, bounds, 1, 3);
    RenderUtil.computeViewport(menuTable, newBounds);
    // When the wrapped text runs taller than the middle row, the dialog adds rows of arrow height
    // plus 2 above and below the text and lays the rows out again.
    if (newBounds[3] > bounds[3]) {
      RenderUtil.setLeaf(layout, 1, 2, (arrowHeight + 2));
      RenderUtil.setLeaf(layout, 1, 4, (arrowHeight + 2));
      RenderUtil.setRange(layout, 1, 3, RenderUtil.getLineHeight(textBox), Painter.screenHeight() * 80 / 100);
      RenderUtil.getCellRect(layout, bounds, 1, 3);
    }
    RenderUtil.restoreBounds(menuTable, bounds);
  }

  public static void handleInput(int type, int key) {
    // Key 53 on type 0, or keys 0, 1 or 19 on type 3, count as confirm.
    boolean enter = (type == 0 && key == 53);
    if (!enter)
      enter = ((type == 3) && (key == 1 || key == 0 || key == 19));
    if (enter) {
      // While scrollY is above zero, each confirm moves one step; when dialogTextId reaches 28, flag
      // 4096 is set.
      if (LevelGame.scrollY > 0) {
        --LevelGame.scrollY;
        LevelGame.dialogTextId++;
        if (LevelGame.dialogTextId == 28)
          LevelGame.setFlag(4096);
        Audio.playEffect(80);
      }
      else if (LevelGame.playMode != 1 || LevelGame.levelId < 48)
        Audio.stopMusic();
      else {
        Audio.playEffect(25);
        return;
      }
    }
    if (RenderUtil.isNavigationKey(type)) {
      final int dir = RenderUtil.verticalKeyDirection(key);
      if (dir != 0) {
        RenderUtil.addOffset(menuTable, 0, RenderUtil.verticalKeyDirection(key) * Painter.fontHeight(font));
        // dir -1 gives slot 2 and dir 1 gives slot 3.
        RenderUtil.setFull(scrollPos, (dir + 5) >> 1);
      }
    }
  }

  public static void handlePointer(int type, int y) {
    final boolean down = (type == 0);
    if (down) {
      // With zero dirty flags a tap acts as confirm; otherwise a tap in slot 2 or slot 4 of the
      // layout sends key 50 or 56 through handleInput.
      if (RenderUtil.computeDirtyFlags(menuTable) == 0)
        handleInput(0, 53);
      else {
        final int cell = RenderUtil.findSlot(layout, 1, y);
        int action = -1;
        if (cell == 2)
          action = 50;
        else if (cell == 4)
          action = 56;
        if (action > -1)
          handleInput(0, action);
      }
    }
  }

  public static void updateMenu() {
    RenderUtil.stepTowards(menuTable, 256, (Painter.screenHeight() << 7));
    RenderUtil.decayAll(scrollPos);
  }

  public static void paintMenu() {
    // The frame is drawn 4 pixels inset, then bounds is grown back so drawFrameBox gets the outer
    // rectangle.
    RenderUtil.copyRect(layout, bounds);
    RenderUtil.inflateRect(bounds, -4);
    Painter.setColor(0xFFFFFF);
    RenderUtil.drawFrame(bounds);
    RenderUtil.inflateRect(bounds, 4);
    Renderer.drawFrameBox(bounds, frameImage, false);
    if (iconImage > 0) {
      // bounds is reused here for the icon cell, then overwritten again by the viewport below.
      RenderUtil.getCellRect(layout, bounds, 1, 1);
      RenderUtil.drawSprite(iconImage, bounds, 0, 0, 4 << 12, 4 << 12);
    }
    RenderUtil.acquireRect();
    // viewBounds is taken before bounds holds the viewport, and the arrows are drawn against it
    // after popClip.
    final int[] viewBounds = RenderUtil.getBounds(menuTable);
    RenderUtil.releaseRect(viewBounds);
    RenderUtil.computeViewport(menuTable, bounds);
    RenderUtil.drawLines(textBox, bounds[0], bounds[1]);
    RenderUtil.popClip();
    // Only flag bits 4 and 8 reach drawArrows.
    Renderer.drawArrows(viewBounds, (RenderUtil.computeDirtyFlags(menuTable) & 0xC), 0, arrowImage, scrollPos, true);
  }
}
