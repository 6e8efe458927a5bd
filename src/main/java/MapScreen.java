/**
 * Runs a set of selection screens chosen by a mode number from 17 to 22. Most modes show a
 * horizontally scrolling strip of level or option images with one selector row, while mode 18
 * shows a scrolling world map of 20 nodes. enterMode must run first, because it builds the
 * cursors, lists and layout grids that every other method reads through shared static fields. Key
 * and pointer events go through handleInput and handlePointer, which either move a cursor or call
 * advanceStage to commit a choice into LevelGame, LapTracker or ReplayStore and set an Audio
 * state. updateFrame animates the cursors, the hint box and the map events each tick, and
 * drawScreen paints from the same state.
 */
public final class MapScreen {

    // ------------------------------------------------------------------ //
    // Layout state
    // ------------------------------------------------------------------ //

    private static int[][] tileGrid;

    /** Screen rows: title, item strip, selectors and hint box. */
    private static int[][] layoutGrid;

    /** Selector rows, one per cursor. */
    private static Object[] selectorRows;

    /** Focus state over the selector rows. */
    private static Object[] selectorFocus;

    /** Highlight state of the arrow buttons. */
    private static int[] arrowHighlights = RenderUtil.newIntBuffer(4);

    /** Scratch rectangle reused while drawing. */
    private static int[] rectBuf = new int[4];

    /** Text and layout of the hint box. */
    private static Object[] messageText;
    /**
     * Scrollable viewport around messageText; vertical keys shift it by one line of font 1, and
     * updateFrame eases it toward its target each frame.
     */
    private static int[][] messageView;

    /**
     * Gap between strip items, an eighth of the screen width, set in layoutHud.
     */
    private static int margin;
    /**
     * A sixty-fourth of the screen height; it is the spacing above strip items and the most that a
     * centred item is lifted.
     */
    private static int lineGap;
    /**
     * Whether the hint box exists. enterMode sets it only for modes 17 and 19, and messageText
     * and messageView are created only then, so every showMessage call is guarded by it.
     * drawScreen rewrites it in mode 19 to hide the box while the extra first entry is focused.
     */
    private static boolean hasHintBox;
    /**
     * Strip item size: the size of image 110, or in mode 18 the full screen width and three
     * quarters of the screen height.
     */
    private static int itemWidth;
    private static int itemHeight;
    private static String titleText;
    private static boolean[] slotFilled = new boolean[3];
    /**
     * Number of entries the item strip wraps over, because drawScreen takes the item index modulo
     * this value. It starts at 12, 18 or 20 by mode and drops as picks shrink remaining or pool.
     */
    private static int stripLength;
    /**
     * Seven eighths of the screen width; layoutHud uses it to cap where the selector rows start,
     * so it must be set before layoutHud runs.
     */
    private static int innerWidth;
    /**
     * Mode saved by enterMode; updateFrame, updateTitle and showMessage branch on it, while the
     * input and drawing methods take the mode as an argument.
     */
    private static int screenMode;
    /**
     * One-based pick number in mode 22; it runs from 1 to 7, where 7 means all six chosenAthletes
     * entries are chosen.
     */
    private static int stage;
    /**
     * Two arrow flash counters that rest at -200; a horizontal move sets one to 200 and
     * updateFrame lowers it by 20 per frame, so a flash lasts 20 frames.
     */
    private static int[] flashCounters;

    // ------------------------------------------------------------------ //
    // Cursor states per slot
    // ------------------------------------------------------------------ //
    private static int[] levelCursor;

    /**
     * Cursor over the option strip used by modes 20, 21 and 22.
     */
    private static int[] optionCursor;

    /** Cursor over the map nodes. */
    private static int[] mapCursor;

    // ------------------------------------------------------------------ //
    // Per-screen lists
    // ------------------------------------------------------------------ //
    public static int[] chosenAthletes = new int[6];
    /**
     * Mode 22 entries not yet picked, kept in ascending order so that advanceStage can remove a
     * pick in one copy pass.
     */
    private static int[] pool;
    /**
     * Mode 19 levels not yet picked, kept in ascending order like pool.
     */
    private static int[] remaining;
    /**
     * Picks made so far in mode 19, copied to ReplayStore.count after each pick.
     */
    private static int selectedCount;


    // ------------------------------------------------------------------ //
    // Misc / transient state
    // ------------------------------------------------------------------ //
    private static int lastNode;
    /**
     * Bob height of the map marker, from 0 to 10, derived from tickCounter.
     */
    private static int markerLift;
    /**
     * Sweeps from -500 to 500 in steps of 20 on the map screen; see updateFrame.
     */
    private static int tickCounter;
    /**
     * How many selector rows are shown; it is one in every mode that enterMode sets up.
     */
    private static int filledCount;
    /**
     * Screen position of the map image's top-left corner. drawScreen writes it each frame and the
     * node hit test in handlePointer reads it, so taps are matched against the last drawn frame.
     */
    private static int[] mapOrigin;
    /**
     * X of the last drag step; -1 means no drag is in progress.
     */
    private static int lastDragX;
    /**
     * Whether the map title shows a second line naming the node's level.
     */
    private static boolean showSubtitle;
    private static String subtitleText;
    private static String slotLabel;
    private static String pageLabel;

    /** Positions of the map nodes. */
    private static final int[][] nodePositions = {
        {  31, 127 }, {  58, 148 }, {  99, 151 }, { 146, 127 }, { 176, 212 }, { 211, 228 },
        { 249, 228 }, { 294, 208 }, { 384,  98 }, { 425,  83 }, { 458, 107 }, { 489, 145 },
        { 535, 137 }, { 566, 110 }, { 608, 102 }, { 653, 122 }, { 709, 176 }, { 754, 195 },
        { 796, 203 }, { 859, 204 }
    };

    /** Level shown at each regular map node. */
    private static int[] nodeLevels = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 2, 1, 7 };

    /** Level sequences played at every fourth map node, one per group. */
    private static int[] groupA = { 0, 1, 2 };

    /**
     * The five groups hold 3, 3, 6, 9 and 12 levels, and advanceStage passes the matching count as
     * LapTracker.orderLength.
     */
    private static int[] groupB = { 3, 4, 5 };

    private static int[] groupC = { 6, 7, 8, 2, 1, 4 };

    private static int[] groupD = { 9, 10, 11, 8, 0, 4, 1, 6, 5 };

    /**
     * The last group covers every level from 0 to 11 exactly once.
     */
    private static int[] groupE = { 3, 8, 0, 6, 5, 2, 9, 1, 7, 4, 10, 11 };


    /** Width of the title row on the map screen. */
    private static int mapTitleWidth;

    /**
     * Resets all per-screen state for the given mode. The three cursors are sized to their lists:
     * 12 levels, 18 pool entries and 20 map nodes. Only modes 17 to 22 have a case, so any other
     * value keeps the title and item sizes from the previous screen.
     */
    public static void enterMode(int mode) {
        lastDragX = -1;
        levelCursor = RenderUtil.createCursor(12);
        optionCursor = RenderUtil.createCursor(18);
        mapCursor = RenderUtil.createCursor(20);
        pool = new int[18];
        remaining = new int[12];
        screenMode = mode;
        hasHintBox = false;
        flashCounters = new int[2];
        // Both flash counters start at the resting value of -200.
        GameController.fillArray(flashCounters, 0, 2, -200);

        for (int i = 0; i < 3; i++) {
            slotFilled[i] = false;
        }

        // Each case fills exactly one slotFilled entry, and that entry picks the selector row and
        // its cursor: row 0 (levelCursor) for modes 17 and 19, row 1 (optionCursor) for modes 20
        // to 22, and row 2 (mapCursor) for the map.
        switch (mode) {
            case 17:
                stripLength = 12;
                titleText = ResourceLoader.getString(60);
                hasHintBox = true;
                itemWidth = Painter.imageWidth(110);
                itemHeight = Painter.imageHeight(110);
                slotFilled[0] = true;
                break;

            case 19:
                // Mode 19 starts a fresh pick sequence over all twelve levels and clears any
                // stored replay picks.
                for (int i = 0; i < 12; i++) {
                    remaining[i] = i;
                }
                ReplayStore.reset();
                selectedCount = 0;
                stripLength = 12;
                titleText = ResourceLoader.getString(60);
                hasHintBox = true;
                itemWidth = Painter.imageWidth(110);
                itemHeight = Painter.imageHeight(110);
                slotFilled[0] = true;
                break;

            case 18:
                LevelGame.playMode = 2;
                stripLength = 20;
                // The map title starts as string 145 followed by 1; updateTitle replaces it once
                // the cursor node is known.
                titleText = new StringBuffer().append(ResourceLoader.getString(145))
                        .append(" ").append(1).toString();
                itemWidth = Painter.screenWidth();
                itemHeight = Painter.screenHeight() - (Painter.screenHeight() >> 2);
                slotFilled[2] = true;
                lastNode = 0;
                tickCounter = 0;
                mapOrigin = new int[2];
                showSubtitle = false;
                subtitleText = "";
                LapTracker.eventFlags = 0;
                // Leaves 40 pixels on each side of the map title, because drawScreen shifts the
                // title rectangle right by 40. Example: a width of 240 gives a title 160 wide
                // starting at x 40.
                mapTitleWidth = Painter.screenWidth() - 80;
                break;
            case 20:
            case 21:
                // Integer.MAX_VALUE marks every score slot as unset until a pick fills it.
                GameController.fillArray(chosenAthletes, 0, 6, Integer.MAX_VALUE);
                stripLength = 18;
                titleText = ResourceLoader.getString(61);
                hasHintBox = false;
                itemWidth = Painter.imageWidth(110);
                itemHeight = Painter.imageHeight(110);
                slotFilled[1] = true;
                break;

            case 22:
                // The 18-entry pool starts as 0 to 17 in order, which the removal loop in
                // advanceStage relies on.
                for (int i = 0; i < 18; i++) {
                    pool[i] = i;
                }
                GameController.fillArray(chosenAthletes, 0, 6, Integer.MAX_VALUE);
                stage = 1;
                stripLength = 18;
                titleText = new StringBuffer().append(ResourceLoader.getString(115))
                        .append(" ").append(stage).append(": ").append(ResourceLoader.getString(61))
                        .toString();
                hasHintBox = false;
                itemWidth = Painter.imageWidth(110);
                itemHeight = Painter.imageHeight(110);
                slotFilled[1] = true;
                break;
        }

        tileGrid = RenderUtil.createTree(3, 3);
        RenderUtil.fillLayer(tileGrid, 0, 30);
        RenderUtil.fillLayer(tileGrid, 1, 30);
        RenderUtil.recomputeOffsets(tileGrid);

        // Builds one column with three selector rows; selectorFocus is built from selectorRows, so
        // both refer to the same rows.
        selectorRows = RenderUtil.createState(3, 1);
        int[][] tree = RenderUtil.getTree(selectorRows);
        RenderUtil.fillLayer(tree, 1, 0);
        selectorFocus = RenderUtil.wrapState(selectorRows);
        RenderUtil.initCursor(selectorFocus);

        int[] stats = RenderUtil.getCursor(selectorFocus);
        // Row height is the font 2 height, doubled when there is a hint box, and never less than
        // 29. Example: a font height of 12 with a hint box gives 24, so 29 is used.
        int rowHeight = RenderUtil.max(
                hasHintBox ? 2 * Painter.fontHeight(2) : Painter.fontHeight(2),
                29);
        int placed = 0;
        // Only filled rows get a height. A spacing leaf of 5 goes before each filled row after the
        // first, and each row's focus flag follows slotFilled, so focus can only land on shown
        // rows.
        for (int slot = 0; slot < 3; slot++) {
            if (slotFilled[slot]) {
                RenderUtil.extendRect(selectorRows, slot, rowHeight);
                if (placed != 0) {
                    RenderUtil.setLeaf(tree, 1, slot << 1, 5);
                }
                placed = 1;
            }
            RenderUtil.setFlag(stats, slot, slotFilled[slot]);
        }
        RenderUtil.moveCursor(stats, -1, 1);

        innerWidth = Painter.screenWidth() - (Painter.screenWidth() >> 3);
        RenderUtil.recomputeOffsets(tree);

        // Layer 1 holds six rows: the title, the item strip, the selectors, a 12-pixel row, the
        // hint box, and a bottom row sized from GameController.getCounter().
        layoutGrid = RenderUtil.createTree(1, 6);

        // showMessage writes into messageText and messageView, so they are created first. The map
        // mode starts with string 152 and the other modes with string 62.
        if (hasHintBox) {
            messageText = RenderUtil.createTextBuffer(1);
            messageView = RenderUtil.createLayout();
            if (mode != 18) {
                showMessage(62);
            } else {
                showMessage(152);
            }
        }

        // layoutHud reads slotFilled, innerWidth, itemHeight and mapTitleWidth, so it must run
        // after all of them are set.
        layoutHud(mode);

        if (mode == 18) {
            // On the map, the cursor is first moved off a completed node, and then the title is
            // built from the node it lands on.
            resolveCursor();
        }
        updateTitle();
    }

    /** Moves the map cursor off a completed node and refreshes the hint. */
    public static void resolveCursor() {
        // Index of the node under the map cursor.
        int node = RenderUtil.getY(mapCursor);

        // Acts only when the current node has rank 1 to 3. While flag 4194304 is missing (1 << 22,
        // the bit updateFrame sets once the last fourth node is ranked), the cursor first returns
        // to node 0. It then moves to the first unlocked node that has no rank, if there is one.
        // Example: with nodes 0 to 4 ranked and node 5 unlocked but unranked, the cursor lands on
        // 5.
        if (LevelGame.ranks[node] > 0 && LevelGame.ranks[node] <= 3) {
            if (LevelGame.isFlagMissing(4194304)) {
                RenderUtil.setCursorPosition(mapCursor, 0);
            }
            for (int i = 0; i < 20; i++) {
                if (LapTracker.unlocked[i]
                        && (LevelGame.ranks[i] < 1 || LevelGame.ranks[i] > 3)) {
                    RenderUtil.setCursorPosition(mapCursor, i);
                    break;
                }
            }
            // The hint is chosen by node state: 153 for a locked node, 156, 155 or 154 for ranks
            // 1, 2 or 3, and 152 otherwise.
            if (hasHintBox) {
                int cur = RenderUtil.getY(mapCursor);
                if (!LapTracker.unlocked[cur]) {
                    showMessage(153);
                } else if (LevelGame.ranks[cur] == 1) {
                    showMessage(156);
                } else if (LevelGame.ranks[cur] == 2) {
                    showMessage(155);
                } else if (LevelGame.ranks[cur] == 3) {
                    showMessage(154);
                } else {
                    showMessage(152);
                }
            }
        }
        updateTitle();
    }

    public static void announceHint() {
        if (hasHintBox) {
            showMessage(62);
        }
    }

    /**
     * Seeds the history with two entries in order: first 0 for modes 17 to 22 or 19 for any other
     * mode, then 5.
     */
    public static void prepareBoard(int mode) {
        GameController.clearHistory();
        int firstEntry = 0;
        switch (mode) {
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                firstEntry = 0;
                break;
            default:
                firstEntry = 19;
                break;
        }
        GameController.pushHistory(firstEntry);
        GameController.pushHistory(5);
    }

    /**
     * Sizes the six layout rows and places the selector rows and the hint box. It needs
     * selectorRows and selectorFocus already built, plus messageView and messageText when
     * hasHintBox is set.
     */
    private static void layoutHud(int mode) {
        margin = Painter.screenWidth() >> 3;
        lineGap = Painter.screenHeight() >> 6;
        filledCount = 0;

        for (int i = 0; i < 3; i++) {
            if (slotFilled[i]) {
                filledCount++;
            }
        }

        // The title row spans the full screen width, narrowed to mapTitleWidth on the map.
        RenderUtil.setLeaf(layoutGrid, 0, 0, Painter.screenWidth());
        RenderUtil.fillLayer(layoutGrid, 1, 0);

        if (mode == 18) {
            RenderUtil.setLeaf(layoutGrid, 0, 0, mapTitleWidth);
            RenderUtil.setLeaf(layoutGrid, 1, 0, 2 * Painter.fontHeight(2));
        } else {
            // Outside the map, the title row is as tall as image 107, and the strip gets
            // itemHeight plus a thirty-second of the screen height.
            RenderUtil.setLeaf(layoutGrid, 1, 0, Painter.imageHeight(107));
            int stripHeight = itemHeight + (Painter.screenHeight() >> 5);
            RenderUtil.setLeaf(layoutGrid, 1, 1, stripHeight);
        }

        // With a hint box, the rows are sized as follows: the selectors, then 12, then the hint
        // text, then a bottom row of at least 14. The hint row gets the tallest wrapped height of
        // string 62 at seven eighths of the screen width, for example 210 pixels on a 240-wide
        // screen. The weight array marks rows 1 and 4 when the screen height is distributed.
        if (hasHintBox) {
            RenderUtil.setLeaf(layoutGrid, 1, 2, RenderUtil.getHeight(selectorRows));
            RenderUtil.setLeaf(layoutGrid, 1, 3, 12);
            RenderUtil.setLeaf(layoutGrid, 1, 5, RenderUtil.max(14, GameController.getCounter()));

            int hintHeight = 0;
            Object[] texts = RenderUtil.createTextBuffer(1);
            for (int i = 0; i < 12; i++) {
                RenderUtil.clearText(texts);
                StringBuffer buffer = RenderUtil.getText(texts);
                buffer.append(ResourceLoader.getString(62));
                RenderUtil.wrapText(texts, Painter.screenWidth() - Painter.screenWidth() / 8);
                hintHeight = RenderUtil.max(hintHeight, RenderUtil.getLineHeight(texts));
            }
            RenderUtil.setRange(layoutGrid, 1, 4, hintHeight, Painter.screenHeight());
            RenderUtil.distribute(layoutGrid, 1, new int[] { 0, 1, 0, 0, 1, 0 }, Painter.screenHeight());
        } else {
            // Without a hint box, rows 1 and 3 carry the weights; the map skips this step so its
            // rows keep the sizes set above.
            RenderUtil.setLeaf(layoutGrid, 1, 5, GameController.getCounter());
            RenderUtil.recomputeOffsets(layoutGrid);

            if (mode != 18) {
                RenderUtil.clampSize(layoutGrid, 1, 2,
                        RenderUtil.getHeight(selectorRows), Painter.screenHeight());
                RenderUtil.distribute(layoutGrid, 1, new int[] { 0, 1, 0, 1, 0, 0 }, Painter.screenHeight());
            }
        }

        // The selector top is the smaller of innerWidth plus 80 and the screen width minus 70.
        // Example: a width of 240 gives an innerWidth of 210, so min(290, 170) = 170.
        RenderUtil.updateTop(selectorRows, 0, RenderUtil.min(innerWidth + 70 + 10, Painter.screenWidth() - 70));
        RenderUtil.recomputeOffsets(RenderUtil.getTree(selectorRows));

        // Selector bounds come from layout row 2. rectBuf is shared scratch space, and every
        // getCellRect call overwrites it.
        RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 2);
        RenderUtil.computeBounds(selectorFocus, rectBuf);
        RenderUtil.updateSprite(selectorFocus);
        RenderUtil.commitPosition(RenderUtil.getGrid(selectorFocus));

        // After the layout changes, the hint text is rewrapped and its viewport is set to row 4.
        if (hasHintBox) {
            refreshMessage();
            RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 4);
            RenderUtil.restoreBounds(messageView, rectBuf);
        }
    }

    // ------------------------------------------------------------------ //
    //  Input handling
    // ------------------------------------------------------------------ //

    public static void handleInput(int mode, int type, int code) {
        int pressed = type == 0 ? 1 : 0;
        int fire = pressed != 0 && code == 53 ? 1 : 0;
        // The fire key, or an action event with code 0, 1 or 19, confirms.
        int advance = fire != 0 || type == 3 && (code == 1 || code == 0 || code == 19) ? 1 : 0;

        int toggled;
        // While the map is paused, key 35 on a press flips LevelGame.gateClosed and posts message
        // 106, with dialogTextId 140 when closed or 141 when open.
        if (mode == 18 && GameController.isPaused()) {
            toggled = pressed != 0 && code == 35 ? 1 : 0;
            if (toggled != 0) {
                LevelGame.gateClosed = !LevelGame.gateClosed;
                LevelGame.dialogIcon = 106;
                if (LevelGame.gateClosed) {
                    LevelGame.dialogTextId = 140;
                } else {
                    LevelGame.dialogTextId = 141;
                }
                LevelGame.dialogExtraTextId = 0;
                Audio.setState(80);
            }
        }

        if (RenderUtil.isNavigationKey(type)) {
            int[] stats = RenderUtil.getCursor(selectorFocus);

            int vertical;
            // Vertical keys scroll the hint box by one line of font 1 and flash arrow entry 2 or
            // 3: a direction of -1 gives (-1 + 5) >> 1 = 2, and +1 gives 3.
            if ((vertical = RenderUtil.verticalKeyDirection(code)) != 0 && hasHintBox) {
                RenderUtil.addOffset(messageView, 0, RenderUtil.verticalKeyDirection(code) * Painter.fontHeight(1));
                RenderUtil.setFull(arrowHighlights, vertical + 5 >> 1);
            }

            int horizontal;
            int[] cursor;
            // Horizontal keys move the cursor of the focused selector row, if that row has one,
            // and flash entry 0 or 1: (-1 + 1) >> 1 = 0 and (1 + 1) >> 1 = 1. On the map, the node
            // being left is saved in lastNode so drawScreen can slide away from it.
            if ((horizontal = RenderUtil.horizontalKeyDirection(code)) != 0
                    && (cursor = cursorForSlot(RenderUtil.getY(stats))) != null) {
                if (mode == 18) {
                    lastNode = RenderUtil.getY(mapCursor);
                }
                RenderUtil.moveBy(cursor, horizontal);
                RenderUtil.setFull(arrowHighlights, horizontal + 1 >> 1);
                if (horizontal < 0) {
                    flashCounters[0] = 200;
                }
                if (horizontal > 0) {
                    flashCounters[1] = 200;
                }
                // After the move, the hint is rebuilt for the new item. In mode 19 this is skipped
                // while the extra first entry is focused after a pick.
                int current = RenderUtil.getY(levelCursor);
                if (mode == 19) {
                    if (selectedCount < 1 || current != 0) {
                        showMessage(62);
                    }
                } else if (hasHintBox) {
                    if (mode == 18) {
                        int cur = RenderUtil.getY(mapCursor);
                        if (!LapTracker.unlocked[cur]) {
                            showMessage(153);
                        } else if (LevelGame.ranks[cur] == 1) {
                            showMessage(156);
                        } else if (LevelGame.ranks[cur] == 2) {
                            showMessage(155);
                        } else if (LevelGame.ranks[cur] == 3) {
                            showMessage(154);
                        } else {
                            showMessage(152);
                        }
                    } else {
                        showMessage(62);
                    }
                }
            }
        }

        // Confirmation runs after navigation, and the title is refreshed on every event.
        if (advance != 0) {
            advanceStage(mode);
        }
        updateTitle();
    }

    /**
     * Commits the focused choice for the mode and sets the Audio state held in sound, where -1
     * means no change. Mode 21 pushes the state instead of replacing it.
     */
    private static void advanceStage(int mode) {
        int sound = -1;
        switch (mode) {
            case 17:
                LevelGame.playMode = 0;
                LevelGame.eventIndex = RenderUtil.getY(cursorForSlot(0));
                GameStarter.initLevel();
                sound = 66;
                break;

            case 18:
                LevelGame.playMode = 2;
                int node;
                // step is the one-based node number. A locked node skips the start and falls
                // through to the message below.
                int step = (node = RenderUtil.getY(cursorForSlot(2))) + 1;
                if (LapTracker.unlocked[node]) {
                    if (step % 4 == 0) {
                        // Every fourth node plays a fixed level sequence chosen by its group.
                        LapTracker.trackLocked = true;
                        int group;
                        // Example: node 7 gives step 8 and group 2, so groupB is played, starting
                        // from its first level, 3.
                        if ((group = step / 4) == 1) {
                            LapTracker.order = groupA;
                            LapTracker.orderLength = 3;
                        } else if (group == 2) {
                            LapTracker.order = groupB;
                            LapTracker.orderLength = 3;
                        } else if (group == 3) {
                            LapTracker.order = groupC;
                            LapTracker.orderLength = 6;
                        } else if (group == 4) {
                            LapTracker.order = groupD;
                            LapTracker.orderLength = 9;
                        } else if (group == 5) {
                            LapTracker.order = groupE;
                            LapTracker.orderLength = 12;
                        }
                        LevelGame.eventIndex = LapTracker.order[0];
                    } else {
                        LapTracker.trackLocked = false;
                        // Regular nodes skip one index for each fourth node before them. Example:
                        // node 4 gives step 5 and index 5 - 1 - 1 = 3, while node 18, the last
                        // regular node, gives 14, the end of nodeLevels.
                        int index = step - step / 4 - 1;
                        LevelGame.eventIndex = nodeLevels[index];
                    }
                    LapTracker.mapIndex = node;
                    LapTracker.start();
                    sound = 66;
                    break;
                }
                // Choosing a locked node posts message 415, with dialogTextId 42 for a fourth node and
                // 43 otherwise.
                LevelGame.dialogIcon = 415;
                if (step % 4 == 0) {
                    LevelGame.dialogTextId = 42;
                } else {
                    LevelGame.dialogTextId = 43;
                }
                LevelGame.dialogExtraTextId = 0;
                sound = 80;
                break;

            case 19:
                LevelGame.playMode = 1;
                // After the first pick, entry 0 of the strip is an extra entry that starts play
                // with the first stored pick.
                if (selectedCount > 0 && RenderUtil.getY(cursorForSlot(0)) == 0) {
                    LevelGame.eventIndex = ReplayStore.picks[0];
                    sound = 66;
                    break;
                }
                // Stores the chosen level, shifting the cursor index down by one once the extra
                // entry exists, and then removes that level from remaining. Example: with
                // remaining holding 0 to 11 and a pick of 5, entries 0 to 4 are copied and entries
                // 6 to 11 move down one slot.
                if (selectedCount < 12) {
                    if (selectedCount < 1) {
                        ReplayStore.picks[selectedCount] =
                                remaining[RenderUtil.getY(cursorForSlot(0))];
                    } else if (RenderUtil.getY(cursorForSlot(0)) > 0) {
                        ReplayStore.picks[selectedCount] =
                                remaining[RenderUtil.getY(cursorForSlot(0)) - 1];
                    }
                    int[] next = new int[remaining.length - 1];
                    int pos;
                    for (pos = 0; remaining[pos] < ReplayStore.picks[selectedCount]; pos++) {
                        next[pos] = remaining[pos];
                    }
                    for (; pos < next.length; pos++) {
                        next[pos] = remaining[pos + 1];
                    }
                    remaining = next;
                    ReplayStore.count = ++selectedCount;

                    // After the first pick the strip still has twelve entries (eleven levels plus
                    // the extra one), so only the cursor resets. Each later pick shrinks the strip
                    // by one, and the twelfth pick starts play with picks[0].
                    if (selectedCount == 1) {
                        RenderUtil.setCursorPosition(levelCursor, 0);
                    } else if (selectedCount == 12) {
                        LevelGame.eventIndex = ReplayStore.picks[0];
                        sound = 66;
                    } else {
                        RenderUtil.setDimension(levelCursor, --stripLength);
                    }
                }
                break;

            case 20:
                // Mode 20 stores the option index itself as the first score entry.
                chosenAthletes[0] = RenderUtil.getY(cursorForSlot(1));
                sound = 17;
                break;

            case 21:
                LevelGame.selectedOption = RenderUtil.getY(cursorForSlot(1));
                LevelGame.steer();
                sound = 18;
                break;

            case 22:
                // From stage 3 on, entry 0 is an extra entry that ends picking with sound 19.
                if (stage > 2 && RenderUtil.getY(cursorForSlot(1)) == 0) {
                    sound = 19;
                    break;
                }
                // Uses the same removal as mode 19, but over pool. LevelGame.laneCount receives
                // the stage just filled, and then stage moves on.
                if (stage <= 6) {
                    if (stage <= 2) {
                        chosenAthletes[stage - 1] = pool[RenderUtil.getY(cursorForSlot(1))];
                    } else if (RenderUtil.getY(cursorForSlot(1)) > 0) {
                        chosenAthletes[stage - 1] =
                                pool[RenderUtil.getY(cursorForSlot(1)) - 1];
                    }
                    int[] next = new int[pool.length - 1];
                    int pos;
                    for (pos = 0; pool[pos] < chosenAthletes[stage - 1]; pos++) {
                        next[pos] = pool[pos];
                    }
                    for (; pos < next.length; pos++) {
                        next[pos] = pool[pos + 1];
                    }
                    pool = next;
                    LevelGame.laneCount = stage++;

                    // After the second pick, the strip holds 16 pool entries plus the extra one,
                    // 17 in all, so stripLength stays 17 and only the cursor resets. Each later
                    // pick lowers it by one, and stage 7 means all six picks are made.
                    if (stage == 3) {
                        RenderUtil.setCursorPosition(optionCursor, 0);
                    } else if (stage == 7) {
                        sound = 19;
                    } else {
                        RenderUtil.setDimension(optionCursor, --stripLength);
                    }
                }
                break;
        }

        if (sound >= 0) {
            if (mode == 21) {
                Audio.pushState(sound);
            } else {
                Audio.setState(sound);
            }
        }
    }

    // ------------------------------------------------------------------ //
    //  Pointer handling
    // ------------------------------------------------------------------ //

    public static void handlePointer(int mode, int type, int x, int y) {
        // Pointer types here are 0 for press, 2 for drag and 1 for release.
        int pressed = type == 0 ? 1 : 0;
        int dragged = type == 2 ? 1 : 0;
        int released = type == 1 ? 1 : 0;

        // hit is the layout row under y, where 0 is the title row.
        int hit = RenderUtil.findSlot(layoutGrid, 1, y);

        // Dragging across the strip outside the map steps the cursor once per eighth of the screen
        // width. It sends code 52 when the finger moves right and 54 when it moves left, then
        // measures again from the new x. Example: a width of 240 gives a 30-pixel step.
        if (dragged != 0 && mode != 18 && hit == 1) {
            if (lastDragX < 0) {
                lastDragX = x;
            } else if (lastDragX - x < -(Painter.screenWidth() >> 3)) {
                handleInput(mode, 0, 52);
                lastDragX = x;
            } else if (lastDragX - x > Painter.screenWidth() >> 3) {
                handleInput(mode, 0, 54);
                lastDragX = x;
            }
        } else if (pressed != 0) {
            lastDragX = -1;

            // Taps on rows 3 and 5 are forwarded as key codes 50 and 56.
            if (hit == 3) {
                handleInput(mode, 0, 50);
            } else if (hit == 5) {
                handleInput(mode, 0, 56);
            } else if (mode == 18) {
                if (hit == 0) {
                    // On the map's title row, taps in the outer 40 pixels step the cursor and taps
                    // in the middle confirm.
                    if (x < 40) {
                        handleInput(mode, 0, 52);
                    } else if (x > Painter.screenWidth() - 40) {
                        handleInput(mode, 0, 54);
                    } else {
                        advanceStage(mode);
                    }
                } else {
                    // Tapping a node moves the cursor there; tapping the current node selects it.
                    int best = -1;
                    // Only nodes closer than half the width of image 414 count, the closest one
                    // wins, and a negative distance is ignored. Node coordinates are offset by
                    // mapOrigin, and 100 * v / 100 leaves them unchanged.
                    int bestDist = Painter.imageWidth(414) >> 1;
                    for (int i = 0; i < 20; i++) {
                        int dist;
                        if ((dist = Sensor.distance(new int[] {
                                mapOrigin[0] + 100 * nodePositions[i][0] / 100,
                                mapOrigin[1] + 100 * nodePositions[i][1] / 100 },
                                x, y)) >= 0 && dist < bestDist) {
                            bestDist = dist;
                            best = i;
                        }
                    }
                    if (best > -1) {
                        if (best == RenderUtil.getY(mapCursor)) {
                            advanceStage(mode);
                        } else {
                            RenderUtil.setCursorPosition(mapCursor, best);
                        }
                    }
                }
            } else if (hit == 1) {
                // A tap on the strip within half an item width of the screen centre confirms.
                if (RenderUtil.abs((Painter.screenWidth() >> 1) - x) < itemWidth >> 1) {
                    advanceStage(mode);
                }
            } else {
                int handle;
                // A tap on a selector row that is not focused only moves focus to it. On the
                // focused row, a tap more than half the row width from the centre steps left or
                // right. Since every mode has a single row, a central tap confirms.
                if ((handle = RenderUtil.lookupHandle(selectorFocus, y)) >= 0) {
                    int[] stats;
                    if (RenderUtil.getY(stats = RenderUtil.getCursor(selectorFocus)) == handle) {
                        int mid = Painter.screenWidth() >> 1;
                        if (cursorForSlot(handle) != null && filledCount != 1
                                || RenderUtil.abs(x - mid) >= RenderUtil.getWidthOf(selectorRows) >> 1) {
                            handleInput(mode, 0, x < mid ? 52 : 54);
                        } else {
                            advanceStage(mode);
                        }
                    } else {
                        RenderUtil.setCursorPosition(stats, handle);
                        RenderUtil.updateSprite(selectorFocus);
                    }
                }
            }
        } else {
            // A release, or any other type, ends a drag in progress.
            lastDragX = -1;
        }
        updateTitle();
    }

    /**
     * Per-frame update. On the map, it first posts at most one pending event and returns, which
     * skips all animation for that frame; the checks run in the order shown.
     */
    public static void updateFrame() {
        if (screenMode == 18) {
            // Flag 4096 is checked first; while it is missing, nothing else on the map is posted
            // or animated.
            if (LevelGame.isFlagMissing(4096)) {
                LevelGame.dialogIcon = 106;
                LevelGame.dialogTextId = 26;
                LevelGame.dialogExtraTextId = 0;
                LevelGame.scrollY = 2;
                Audio.setState(80);
                return;
            }
            for (int i = 0; i < 20; i++) {
                // For each fourth node i, the group g = (i + 1) / 4 runs from 1 to 5. Shift binds
                // looser than addition, so the unlock bit is 1 << (12 + g), which is 8192 for i =
                // 3, and the completion bit is 1 << (17 + g). Each bit is set when its message is
                // posted, so each event is shown once. dialogTextId is 16 + i / 4 (16 to 20) for
                // unlocks and 21 + i / 4 (21 to 25) for completions.
                if ((i + 1) % 4 == 0) {
                    if (LapTracker.unlocked[i]
                            && LevelGame.isFlagMissing(1 << 12 + (i + 1) / 4)) {
                        LevelGame.setFlag(1 << 12 + (i + 1) / 4);
                        LevelGame.dialogIcon = 106;
                        LevelGame.dialogTextId = 16 + i / 4;
                        LevelGame.dialogExtraTextId = 0;
                        Audio.setState(80);
                        LapTracker.eventFlags = 0;
                        return;
                    }
                    if (LevelGame.ranks[i] > 0 && LevelGame.ranks[i] <= 3
                            && LevelGame.isFlagMissing(1 << 17 + (i + 1) / 4)) {
                        LevelGame.setFlag(1 << 17 + (i + 1) / 4);
                        LevelGame.dialogIcon = 106;
                        LevelGame.dialogTextId = 21 + i / 4;
                        LevelGame.dialogExtraTextId = 0;
                        // Only the completion of the fifth group's node, node 19, also sets
                        // LevelGame.gateOpen.
                        if (i / 4 == 4) {
                            LevelGame.gateOpen = true;
                        }
                        Audio.setState(80);
                        LapTracker.eventFlags = 0;
                        return;
                    }
                }
            }
            // The value 3 is tested before the single bits, so the combined case gets its own
            // dialogTextId of 30; each case adds GameController.randomInt(5) to its base dialogExtraTextId.
            if (LapTracker.eventFlags == 3) {
                LevelGame.dialogIcon = 106;
                LevelGame.dialogTextId = 30;
                LevelGame.dialogExtraTextId = 36 + GameController.randomInt(5);
                LapTracker.eventFlags = 0;
                Audio.setState(80);
                return;
            }
            if (1 == (LapTracker.eventFlags & 1)) {
                LevelGame.dialogIcon = 106;
                LevelGame.dialogTextId = 29;
                LevelGame.dialogExtraTextId = 31 + GameController.randomInt(5);
                LapTracker.eventFlags = 0;
                Audio.setState(80);
                return;
            }
            if (4 == (LapTracker.eventFlags & 4)) {
                LevelGame.dialogIcon = 106;
                LevelGame.dialogTextId = 41;
                LevelGame.dialogExtraTextId = 31 + GameController.randomInt(5);
                LapTracker.eventFlags = 0;
                Audio.setState(80);
                return;
            }
        }

        RenderUtil.stepScroll(selectorFocus, 512, Painter.screenHeight() << 7);

        RenderUtil.decayAll(arrowHighlights);

        int slot;
        // Friction is applied to the cursor of the row that getCursorPosition returns, the same value
        // drawScreen compares with each slot, and always to levelCursor.
        if (cursorForSlot(slot = RenderUtil.getCursorPosition(selectorFocus)) != null) {
            RenderUtil.applyFriction(cursorForSlot(slot));
        }
        RenderUtil.applyFriction(levelCursor);

        if (hasHintBox) {
            RenderUtil.stepTowards(messageView, 512, 8192);
        }

        // Flash counters fall by 20 toward -200 and are clamped there.
        for (int i = 0; i < 2; i++) {
            if (flashCounters[i] > -200) {
                flashCounters[i] -= 20;
            }
            if (flashCounters[i] < -200) {
                flashCounters[i] = -200;
            }
        }

        if (screenMode == 18) {
            // tickCounter climbs from -500 to 500 and then jumps back, so markerLift =
            // |tickCounter / 50| rises and falls between 0 and 10 over about 50 frames.
            if ((tickCounter += 20) > 500) {
                tickCounter = -500;
            }
            markerLift = RenderUtil.abs(tickCounter / 50);
        }
    }

    /**
     * Rebuilds the title for modes 22 and 18; the other modes keep the text set in enterMode.
     */
    private static void updateTitle() {
        if (screenMode == 22) {
            titleText = new StringBuffer().append(ResourceLoader.getString(115))
                    .append(" ").append(stage).append(": ").append(ResourceLoader.getString(61)).toString();
        } else if (screenMode == 18) {
            int step;
            // A fourth node takes title string step / 4 + 146 and has no subtitle. Other nodes
            // show string 145 with their regular node number, step - step / 4, and the subtitle
            // names level nodeLevels[number - 1], the same index advanceStage plays. Example: node
            // 4 gives step 5, number 4 and level nodeLevels[3].
            if ((step = RenderUtil.getY(mapCursor) + 1) % 4 == 0) {
                titleText = ResourceLoader.getString(step / 4 + 147 - 1);
                showSubtitle = false;
            } else {
                int position = step - step / 4;
                titleText = new StringBuffer().append(ResourceLoader.getString(145))
                        .append(" ").append(position).toString();
                subtitleText = ResourceLoader.getString(103 + nodeLevels[position - 1]);
                showSubtitle = true;
            }
        }
    }

    /**
     * Sets the hint to string messageId and fills %U1 and %U2 with the formatted primaryValues and
     * secondaryValues of the level under levelCursor. In mode 19 the level is looked up through
     * remaining, with the same minus-one shift as the strip, and on the extra entry nothing is
     * filled in. The two-character sequence of a backslash followed by n becomes a real line
     * break, and the text is then rewrapped.
     */
    private static void showMessage(int messageId) {
        RenderUtil.clearText(messageText);
        StringBuffer buffer = RenderUtil.getText(messageText);
        buffer.append(ResourceLoader.getString(messageId));

        int item = RenderUtil.getY(levelCursor);
        if (screenMode == 19) {
            if (selectedCount < 1) {
                RenderUtil.replaceAll(buffer, "%U1",
                        Renderer.formatValue(LevelGame.primaryValues[remaining[item]],
                                remaining[item], true, false));
                RenderUtil.replaceAll(buffer, "%U2",
                        Renderer.formatValue(LevelGame.secondaryValues[remaining[item]],
                                remaining[item], true, false));
            } else if (item != 0) {
                RenderUtil.replaceAll(buffer, "%U1",
                        Renderer.formatValue(LevelGame.primaryValues[remaining[item - 1]],
                                remaining[item - 1], true, false));
                RenderUtil.replaceAll(buffer, "%U2",
                        Renderer.formatValue(LevelGame.secondaryValues[remaining[item - 1]],
                                remaining[item - 1], true, false));
            }
        } else {
            RenderUtil.replaceAll(buffer, "%U1",
                    Renderer.formatValue(LevelGame.primaryValues[item], item, true, false));
            RenderUtil.replaceAll(buffer, "%U2",
                    Renderer.formatValue(LevelGame.secondaryValues[item], item, true, false));
        }

        RenderUtil.replaceAll(buffer, "\\n", "\n");
        refreshMessage();
    }

    /**
     * Wraps the text to seven eighths of the screen width and sets the viewport target to the
     * wrapped width and height, so messageText and messageView must already exist.
     */
    private static void refreshMessage() {
        RenderUtil.wrapText(messageText, Painter.screenWidth() - Painter.screenWidth() / 8);
        RenderUtil.setTarget(messageView,
                RenderUtil.getMaxWidth(messageText), RenderUtil.getLineHeight(messageText));
    }

    /**
     * Paints either the map or the item strip, then the title row, the selector rows, the hint box
     * and the bottom arrows, each into a rectangle taken from layoutGrid into rectBuf.
     */
    public static void drawScreen(int mode) {
        if (mode == 18) {
            // Map view.
            int node = RenderUtil.getY(mapCursor);
            // The cursor position is fixed point with 8192 units per node, as node * 8192 shows.
            // Its distance from the current node scales the vector from node lastNode to the
            // current one, so the view slides between the two nodes while the cursor settles.
            int scaled = RenderUtil.getScaledPos(mapCursor);
            int[] origin = nodePositions[lastNode];
            int dx = RenderUtil.fromFixed(RenderUtil.abs(scaled - node * 8192)
                    * 100 * (nodePositions[node][0] - origin[0]) / 100);
            int dy = RenderUtil.fromFixed(RenderUtil.abs(scaled - node * 8192)
                    * 100 * (nodePositions[node][1] - origin[1]) / 100);

            Stage.fillGradient(0, Painter.screenWidth(), Painter.screenHeight(), 1818622, 367082);
            int halfW = Painter.screenWidth() >> 1;
            int halfH = Painter.screenHeight() >> 1;
            // The view is centred on the node and then clamped so the map's left edge stays
            // between 0 and the screen width minus the width of image 408. Vertically, the origin
            // is only kept from going above half the screen height minus half the map height.
            mapOrigin[0] = RenderUtil.max(
                    RenderUtil.min(halfW - 100 * nodePositions[node][0] / 100 + dx,
                            halfW - (Painter.screenWidth() >> 1)),
                    halfW - (Painter.imageWidth(408) - (Painter.screenWidth() >> 1)));
            mapOrigin[1] = RenderUtil.max(
                    halfH - 100 * nodePositions[node][1] / 100 + dy,
                    halfH - (Painter.imageHeight(408) >> 1));
            int baseX = mapOrigin[0];
            int baseY = mapOrigin[1];

            // Layers 408 to 411 and then layers 403 to 407 are all drawn at the map origin, in
            // that order.
            for (int index = 0; index < 4; index++) {
                Painter.drawImage(index + 408,
                        baseX,
                        baseY);
            }

            for (int index = 0; index < 5; index++) {
                Painter.drawImage(index + 403,
                        baseX,
                        baseY);
            }

            int iconId;
            // The current node gets icon 413 if it is a fourth node and icon 414 otherwise, with
            // marker 412 drawn above it and raised by markerLift.
            if ((node + 1) % 4 == 0) {
                iconId = 413;
            } else {
                iconId = 414;
            }
            int halfIconW = Painter.imageWidth(iconId) >> 1;
            int halfIconH = Painter.imageHeight(iconId) >> 1;
            int cx = baseX + 100 * nodePositions[node][0] / 100;
            int cy = baseY + 100 * nodePositions[node][1] / 100;
            Painter.drawImage(iconId,
                    cx - halfIconW,
                    cy - halfIconH);
            Painter.drawImage(412,
                    cx - (Painter.imageWidth(412) >> 1),
                    cy - halfIconH - Painter.imageHeight(412)
                            - markerLift);

            // Locked nodes show image 415. Ranked nodes show 395 to 397 for fourth nodes or 398 to
            // 400 for others, by rank 1 to 3. Unlocked nodes without a rank get no image.
            for (int index = 0; index < 20; index++) {
                int nx = baseX + 100 * nodePositions[index][0] / 100;
                int ny = baseY + 100 * nodePositions[index][1] / 100;
                int rank = LevelGame.ranks[index];
                if (!LapTracker.unlocked[index]) {
                    Painter.drawImage(415,
                            nx - (Painter.imageWidth(415) >> 1),
                            ny - (Painter.imageHeight(415) >> 1));
                } else if (rank > 0 && rank <= 3) {
                    int spriteId;
                    if ((index + 1) % 4 == 0) {
                        spriteId = rank + 395 - 1;
                    } else {
                        spriteId = rank + 398 - 1;
                    }
                    Painter.drawImage(spriteId,
                            nx - (Painter.imageWidth(spriteId) >> 1),
                            ny - (Painter.imageHeight(spriteId) >> 1));
                }
            }
        } else {
            Renderer.fillScreen(Globals.backgroundColor);

            int[] cursor;
            // Modes 20 to 22 draw the optionCursor strip, and the other modes draw levelCursor.
            if (screenMode != 21 && screenMode != 22 && screenMode != 20) {
                cursor = levelCursor;
            } else {
                cursor = optionCursor;
            }
            int scaledPos = RenderUtil.getScaledPos(cursor);

            RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 1);
            int cellW = itemWidth + margin;
            int mid = (Painter.screenWidth() + itemWidth) / 2;
            boolean wrapping = RenderUtil.isWrapping(cursor);
            // left and right bound the item positions drawn. cx is where item left is centred: the
            // screen centre, plus whole cells, minus the fixed-point position times the cell
            // width.
            int left = RenderUtil.computeScaledLeft(cursor, cellW, mid, wrapping);
            int right = RenderUtil.computeScaledRight(cursor, cellW, mid, wrapping);
            int cx = Painter.screenWidth() / 2 + left * cellW
                    - RenderUtil.fromFixed(scaledPos * cellW);
            while (left <= right) {
                // Positions wrap modulo stripLength, the current length of the list.
                int item = RenderUtil.mod(left, stripLength);
                RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 1);
                rectBuf[0] = cx - itemWidth / 2;
                rectBuf[2] = itemWidth;
                int lineH = itemHeight + lineGap;
                // The item is centred vertically in row 1 and moved down by lineGap; without a
                // hint box it moves a further quarter of the remaining gap.
                rectBuf[1] += rectBuf[3] - lineH >> 1;
                rectBuf[1] += lineGap;
                if (!hasHintBox) {
                    rectBuf[1] += rectBuf[3] - rectBuf[1] >> 2;
                }
                rectBuf[3] = itemHeight;

                // phase is 8192 for the item at the cursor position and falls linearly to 0 one
                // item (8192 units) away; it lifts the item by fromFixed(phase * lineGap).
                // Example: a cursor halfway between items 2 and 3 gives each of them a phase of
                // 4096.
                int phase = RenderUtil.max(8192 - RenderUtil.abs(scaledPos - (item << 13)), 0);
                rectBuf[1] -= RenderUtil.fromFixed(phase * lineGap);

                // Each item is drawn between acquireRect and releaseRect and the popClip below.
                RenderUtil.acquireRect();
                RenderUtil.releaseRect(rectBuf);

                int imageId;
                // Image ids: modes 20 and 21 use 120 plus the index, mode 22 uses 120 plus the
                // pool entry, mode 19 uses 108 plus the remaining entry, and other modes use 108
                // plus the index. After the first pick in mode 19, or from stage 3 in mode 22,
                // index 0 shows image 138 and the rest shift by one.
                if (mode != 21 && mode != 20) {
                    if (mode == 22) {
                        if (stage <= 2) {
                            imageId = 120 + pool[item];
                        } else if (item == 0) {
                            imageId = 138;
                        } else {
                            imageId = 120 + pool[item - 1];
                        }
                    } else if (mode == 19) {
                        if (selectedCount < 1) {
                            imageId = 108 + remaining[item];
                        } else if (item == 0) {
                            imageId = 138;
                        } else {
                            imageId = 108 + remaining[item - 1];
                        }
                    } else {
                        imageId = item + 108;
                    }
                } else {
                    imageId = item + 120;
                }
                Painter.drawImage(imageId,
                        rectBuf[0]
                                + (rectBuf[2] - Painter.imageWidth(imageId) >> 1),
                        rectBuf[1]
                                + (rectBuf[3] - Painter.imageHeight(imageId) >> 1));

                RenderUtil.popClip();
                left++;
                cx += cellW;
            }
        }

        RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 0);
        // The map title is drawn only while Audio state 0 is 18, moved right by 40 to sit in the
        // mapTitleWidth-wide row; with a subtitle, the two lines sit at the upper and lower
        // positions.
        if (mode == 18) {
            if (Audio.getState(0) == 18) {
                rectBuf[0] += 40;
                if (showSubtitle) {
                    RenderUtil.drawLabel(2, titleText, rectBuf, 0, 0,
                            4096, 2048, Globals.clock);
                    RenderUtil.drawLabel(2, subtitleText, rectBuf, 0, 0,
                            4096, 8192, Globals.clock);
                } else {
                    RenderUtil.drawLabel(2, titleText, rectBuf, 0, 0,
                            4096, 4096, Globals.clock);
                }

                Renderer.drawArrows(rectBuf, 3, 2, 102, arrowHighlights, false);
            }
        } else {
            RenderUtil.fillRectArea(107, rectBuf);
            RenderUtil.drawLabel(2, titleText, rectBuf, 0, 0, 4096, 4096, Globals.clock);
        }

        // Selector rows are drawn inside the rectangle from copyStats, which the popClip after the
        // loop closes.
        RenderUtil.acquireRect();
        RenderUtil.copyStats(selectorFocus, rectBuf);
        RenderUtil.releaseRect(rectBuf);

        int focusedSlot = RenderUtil.getCursorPosition(selectorFocus);
        for (int slot = 0; slot < 3; slot++) {
            if (slotFilled[slot]) {
                RenderUtil.placeRect(selectorFocus, rectBuf, slot, 0);
                int[] cursor;
                // The focused row also gets its horizontal arrows, taken from the low two
                // direction bits of its cursor.
                if (slot == focusedSlot && (cursor = cursorForSlot(slot)) != null) {
                    int dir = RenderUtil.getDirections(cursor) & 3;
                    Renderer.drawArrows(rectBuf, dir, 0, 102, arrowHighlights,
                            false);
                }
                int[] slotCursor;
                int item;
                if ((slotCursor = cursorForSlot(slot)) != null) {
                    item = RenderUtil.getY(slotCursor);
                } else {
                    item = 0;
                }

                RenderUtil.adjustMargins(rectBuf, -5, 0);

                // Row text follows the same index shift as the strip images. In mode 19 this also
                // sets hasHintBox, which hides the hint box while the extra entry is focused.
                switch (mode) {
                    case 17:
                        slotLabel = ResourceLoader.getString(item + 103);
                        break;

                    case 19:
                        if (selectedCount < 1) {
                            slotLabel = ResourceLoader.getString(103 + remaining[item]);
                            hasHintBox = true;
                        } else if (item == 0) {
                            slotLabel = ResourceLoader.getString(81);
                            hasHintBox = false;
                        } else {
                            slotLabel = ResourceLoader.getString(103 + remaining[item - 1]);
                            hasHintBox = true;
                        }
                        break;

                    case 20:
                    case 21:
                        slotLabel = ResourceLoader.getString(item + 63);
                        break;

                    case 22:
                        if (stage <= 2) {
                            slotLabel = ResourceLoader.getString(63 + pool[item]);
                        } else if (item == 0) {
                            slotLabel = ResourceLoader.getString(81);
                        } else {
                            slotLabel = ResourceLoader.getString(63 + pool[item - 1]);
                        }
                        break;

                    default:
                        slotLabel = "";
                        break;
                }

                // Mode 17 shows the position as "n/12" above the level name.
                if (mode == 17) {
                    pageLabel = new StringBuffer().append(item + 1).append("/").append(12).toString();
                    RenderUtil.drawLabel(2, pageLabel, rectBuf, 0, 0,
                            4096, 0, Globals.clock);
                    RenderUtil.drawLabel(2, slotLabel, rectBuf, 0, 0,
                            4096, 8192, Globals.clock);
                } else {
                    RenderUtil.drawLabel(2, slotLabel, rectBuf, 0, 0,
                            4096, 4096, Globals.clock);
                }
            }
        }

        RenderUtil.popClip();

        RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 4);

        // The hint text is drawn clipped to messageView's bounds, at the viewport origin given by
        // computeViewport.
        if (hasHintBox) {
            RenderUtil.acquireRect();
            RenderUtil.releaseRect(RenderUtil.getBounds(messageView));
            RenderUtil.computeViewport(messageView, rectBuf);
            RenderUtil.drawLines(messageText, rectBuf[0], rectBuf[1]);
            RenderUtil.popClip();
        }

        int flags;
        // The bottom arrows use direction bits 2 and 3, taken from the hint box when it exists and
        // drawn in row 4, or otherwise from the selector focus and drawn in row 2.
        if (hasHintBox) {
            flags = RenderUtil.computeDirtyFlags(messageView) & 0xC;
            RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 4);
        } else {
            flags = RenderUtil.getDirections(RenderUtil.getCursor(selectorFocus)) & 0xC;
            RenderUtil.getCellRect(layoutGrid, rectBuf, 0, 2);
        }

        Renderer.drawArrows(rectBuf, flags, 1, 94, arrowHighlights, true);
    }

    /**
     * Maps a selector row to its cursor; any other row gives null, which callers treat as a row
     * with no cursor.
     */
    private static int[] cursorForSlot(int slot) {
        switch (slot) {
            case 0:
                return levelCursor;
            case 1:
                return optionCursor;
            case 2:
                return mapCursor;
        }
        return null;
    }
}
