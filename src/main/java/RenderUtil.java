/**
 * Static helpers behind a scrolling list layer. int[][] layout trees hold cell sizes and
 * prefix-sum offsets per axis, a scroll layout eases a fixed-point position toward a target inside
 * a computed range, and an int[] cursor steps over positions while skipping masked ones. Drawing
 * goes through Painter with a fixed clip stack, where each successful push must be matched by
 * popClip. Resource slots are tracked in per-kind bitsets that initSlots must build before any
 * marking, counting or loading. The rest is a ring queue, an open-addressing int table, text
 * wrapping and fixed-point math with 13 fractional bits; all state is static and shared by every
 * caller.
 */
public final class RenderUtil {

  /**
   * Scratch rect (x, y, width, height) shared by lookupHandle, updateSprite, placeRect and
   * fillRect; its contents last only until the next of these calls.
   */
  private static int[] viewport = new int[4];

  private static int[][] cells = new int[8][4];

  /**
   * Index of the next free stack entry. acquireRect saves the current clip at stack[stackTop] and
   * advances it, and the entry just above then serves as scratch for the narrowed clip, so with
   * eight entries at most seven pushes can be open at once.
   */
  private static int stackTop;

  /**
   * Saved clip rects, one per open push; popClip restores them in reverse order.
   */
  private static int[][] stack = new int[8][4];

  /**
   * Holds the clip that tileArea saves before tiling and restores afterwards.
   */
  private static int[] clipRect = new int[4];

  /**
   * Per kind, a bitset of slots marked as needed by markSlot or markRange; word 0 of each holds
   * the bit count and the bits follow from word 1.
   */
  private static int[][] slotBits = new int[6][];

  /**
   * Per kind, the marked slots ResourceLoader does not hold yet, rebuilt by countPendingLoads and
   * drained by compactSlots.
   */
  private static int[][] slotMasks = new int[6][];

  /**
   * Per kind, how many pending slots one compactSlots call loads; countPendingLoads divides by the
   * same number to count batches.
   */
  private static final int[] slotLimits = {1, 100, 10, 10, 1, 1};

  /**
   * Per kind, the bit capacity of both bitsets and the number of slots releaseUnmarked scans.
   */
  private static final int[] slotSizes = {7, 158, 495, 16, 6, 2};


  public static final int max(int a, int b) {
    return a > b ? a : b;
  }


  /**
   * Integer.MIN_VALUE comes back unchanged, since its negation overflows.
   */
  public static final int abs(int v) {
    return v >= 0 ? v : -v;
  }


  public static final int min(int a, int b) {
    return a < b ? a : b;
  }


  /**
   * Floor division for positive b: a negative a is lowered by b - 1 first so Java's truncation
   * rounds down, e.g. divide(-1, 4) is (-1 - 3) / 4 = -1 where -1 / 4 is 0, and divide(-4, 4) is
   * -7 / 4 = -1.
   */
  private static int divide(int a, int b) {
    return (0 <= a ? a : a - b + 1) / b;
  }




  /**
   * Result lies in [0, b) for positive b; mod(-3, 8) turns -3 into 5.
   */
  public static final int mod(int a, int b) {
    int r = a % b;
    return r >= 0 ? r : r + b;
  }


  public static int[] newIntBuffer(int size) {
    return new int[4];
  }


  /**
   * A counter set here to 10 and lowered by decayAll stays positive for isPositive through nine
   * decay calls and reaches zero on the tenth.
   */
  public static void setFull(int[] bits, int index) {
    bits[index] = 10;
  }


  /**
   * Lowers each positive entry by one; zero and negative entries stay put, so counters stop at
   * zero.
   */
  public static void decayAll(int[] values) {
    int length = values.length;
    while (--length >= 0) {
      if (0 < values[length]) {
        values[length]--;
      }
    }
  }


  public static boolean isPositive(int[] values, int index) {
    if (0 < values[index]) {
      return true;
    }
    return false;
  }


  public static int[] getCursor(Object[] state) {
    return (int[]) state[2];
  }


  public static int[][] getGrid(Object[] state) {
    return (int[][]) state[1];
  }


  /**
   * Maps a y coordinate to a row of the inner table, or -1. y must lie within the bounds rect
   * grid[3]; the inner tree is then moved to the on-screen viewport origin and scanned vertically.
   * Inner cells alternate gap, row, gap, so only odd cell indices are rows: cell 3 gives row 1,
   * while cell 2, the gap between rows 0 and 1, gives -1.
   */
  public static int lookupHandle(Object[] state, int y) {
    int[][] grid = (int[][]) state[1];
    int[] bounds = grid[3];

    if (bounds[1] <= y && y < bounds[1] + bounds[3]) {
      computeViewport(grid, viewport);
      Object[] child = (Object[]) state[0];
      setSize(child, viewport[0], viewport[1]);
      int[][] tree = (int[][]) child[3];

      int slot;
      // In Java -1 % 2 is -1, not 0, so the not-found case needs its own test.
      if ((slot = findSlot(tree, 1, y)) % 2 == 0 | slot < 0) {
        return -1;
      }

      return slot >> 1;
    }
    return -1;
  }


  /**
   * Scrolls so the cursor's row is centred: with a non-empty inner table the row rect is read with
   * the tree at origin 0, 0, the target grid[1] is set to the row centre minus half the visible
   * bounds, and the result is clamped to the scroll range. Only the target moves; stepScroll eases
   * toward it.
   */
  public static void updateSprite(Object[] state) {
    Object[] child = (Object[]) state[0];

    if (0 < ((int[]) child[0])[0]) {
      setSize(child, 0, 0);
      readRect(child, viewport, ((int[]) state[2])[1]);

      int[][] grid = (int[][]) state[1];
      // The shift binds looser than + and -, so the whole sum becomes fixed point: a row at x 0,
      // 200 wide, in bounds 160 wide gives (0 + 100 - 80) << 13, i.e. 20.0.
      grid[1][0] = viewport[0] + (viewport[2] >> 1) - (grid[3][2] >> 1) << 13;
      grid[1][1] = viewport[1] + (viewport[3] >> 1) - (grid[3][3] >> 1) << 13;
      clampToRange(grid[1], grid[2]);
    }
  }


  /**
   * Builds a scroll-list state: slot 0 the given inner table state, slot 1 a fresh scroll layout;
   * slot 2 stays null until initCursor adds the cursor, and getCursorPosition reports -1
   * meanwhile.
   */
  public static Object[] wrapState(Object[] inner) {
    Object[] state = new Object[4];
    state[0] = inner;
    state[1] = createLayout();

    return state;
  }


  public static Object[] initCursor(Object[] state) {
    Object[] child = (Object[]) state[0];

    // Cursor layout {size, position, scaled position, mask, flags}: size is the inner row count,
    // and flags 0 leaves wrapping off, unlike createCursor.
    state[2] = new int[] {((int[]) child[0])[0], 0, 0, 0, 0};

    return state;
  }


  /**
   * Copies the scroll layout's bounds rect (x, y, width, height) into dst.
   */
  public static void copyStats(Object[] state, int[] dst) {
    GameController.copyArray(((int[][]) state[1])[3], 0, dst, 0, 4);
  }


  public static int getCursorPosition(Object[] state) {
    int[] arr;
    if ((arr = (int[]) state[2]) == null) {
      return -1;
    }

    return arr[1];
  }


  /**
   * Gives the on-screen rect of one cell: inner content cells sit at odd indices 2n + 1, so row 2,
   * column 1 reads vertical cell 5 and horizontal cell 3.
   */
  public static void placeRect(Object[] state, int[] rect, int row,
      int column) {
    computeViewport((int[][]) state[1], viewport);

    Object[] child = (Object[]) state[0];
    setSize(child, viewport[0], viewport[1]);
    int[][] tree = (int[][]) child[3];
    getCellRect(tree, rect, 1 + (column << 1), 1 + (row << 1));
  }


  /** Like placeRect, for a whole row of the inner state: its full width. */
  public static void fillRect(Object[] state, int[] rect, int row) {
    computeViewport((int[][]) state[1], viewport);

    Object[] child = (Object[]) state[0];
    setSize(child, viewport[0], viewport[1]);
    readRect(child, rect, row);
  }


  /**
   * Lays out the inner table for a new bounds rect. The bounds reset the scroll range; any row
   * weights (inner slot 1) split the height and column weights (slot 2) the width; the inner
   * totals then become the content size, which recomputes the range once more and snaps the
   * position to its start.
   */
  public static void computeBounds(Object[] state, int[] rect) {
    int[][] grid = (int[][]) state[1];
    restoreBounds(grid, rect);

    Object[] child = (Object[]) state[0];
    int w = rect[2];
    int h = rect[3];
    int[][] tree = (int[][]) child[3];
    if (child[1] != null) {
      distributeSlack(tree, 1, h, (int[]) child[1]);
    }
    if (child[2] != null) {
      distributeSlack(tree, 0, w, (int[]) child[2]);
    }
    recomputeOffsets(tree);

    grid = (int[][]) state[1];
    child = (Object[]) state[0];
    setTarget(grid, getWidthOf(child), getHeight(child));
  }


  /**
   * Eases the scroll position one step toward its target with a base rate of 512 (1/16); returns
   * false once they already match.
   */
  public static boolean stepScroll(Object[] state, int rate, int scale) {
    int[][] grid = (int[][]) state[1];
    return stepTowards(grid, 512, scale);
  }


  public static int[][] getTree(Object[] state) {
    return (int[][]) state[3];
  }


  /**
   * Stores w and h as the tree's origin x and y in tree[1]; cell sizes and totals are untouched.
   */
  public static void setSize(Object[] state, int w, int h) {
    int[][] tree = (int[][]) state[3];
    setPosition(tree, w, h);
  }


  /**
   * Total width from the last recomputeOffsets; markRegion alone does not refresh it.
   */
  public static int getWidthOf(Object[] state) {
    return ((int[][]) state[3])[1][2];
  }


  private static int getRowCount(Object[] state) {
    return ((int[]) state[0])[0];
  }


  /**
   * Rect of a whole row: x and width come from the tree's origin and total width, y and height
   * from vertical cell 2 * index + 1.
   */
  private static void readRect(Object[] state, int[] rect, int index) {
    int[][] tree = (int[][]) state[3];
    int cell;
    rect[0] = tree[1][0];
    rect[1] = tree[1][1] + tree[5][cell = (index << 1) + 1];
    rect[2] = tree[1][2];
    rect[3] = tree[3][cell];
  }


  /**
   * Inner table state: slot 0 holds {rows, columns, a value fillAll sets, 0}, slot 3 a tree with 2
   * * columns + 1 horizontal and 2 * rows + 1 vertical cells, so 3 rows give gap, row 0, gap, row
   * 1, gap, row 2, gap. Slots 1 and 2 hold optional row and column weights for computeBounds and
   * start null.
   */
  public static Object[] createState(int rows, int columns) {
    Object[] state = new Object[4];
    state[0] = new int[] {rows, columns, 0, 0};
    state[3] = createTree(1 + (columns << 1), 1 + (rows << 1));

    return state;
  }


  /**
   * Sets the height of the given row's content cell and recomputes all offsets.
   */
  public static void extendRect(Object[] state, int row, int height) {
    int[][] tree = (int[][]) state[3];
    setLeaf(tree, 1, 1 + (row << 1), height);
  }


  public static int getHeight(Object[] state) {
    return ((int[][]) state[3])[1][3];
  }


  /**
   * Sets the width of column 0's content cell, horizontal cell 1.
   */
  public static void updateTop(Object[] state, int x, int width) {
    int[][] tree = (int[][]) state[3];
    setLeaf(tree, 0, 1 + (0 << 1), width);
  }


  /**
   * Gives every row's content cell the same height; each setLeaf recomputes the whole tree, so the
   * cost grows with rows times cells.
   */
  public static void fillColumns(Object[] state, int height) {
    int count = getRowCount(state);
    int[][] tree = (int[][]) state[3];

    while (--count >= 0) {
      setLeaf(tree, 1, 1 + (count << 1), height);
    }
  }


  /**
   * Sets every gap cell, the even indices 0 through 2 * rows and 0 through 2 * columns, to 5 on
   * both axes; there is one more gap than rows or columns.
   */
  public static void fillAll(Object[] state, int value) {
    ((int[]) state[0])[2] = 5;
    int[][] tree = (int[][]) state[3];
    int rows = getRowCount(state);
    int columns = ((int[]) state[0])[1];
    int k;

    for (k = 0; k <= rows; k++) {
      setLeaf(tree, 1, k << 1, 5);
    }

    for (k = 0; k <= columns; k++) {
      setLeaf(tree, 0, k << 1, 5);
    }
    recomputeOffsets(tree);
  }


  /**
   * Grows a cell's column width and row height to at least w and h, never shrinking them. Offsets
   * and totals are not recomputed here, so call recomputeOffsets before reading positions.
   */
  public static void markRegion(Object[] state, int row, int column, int w,
      int h) {
    int[][] tree = (int[][]) state[3];
    int rowIdx = 1 + (row << 1);
    int columnIdx = 1 + (column << 1);
    if (tree[2][columnIdx] < w) {
      tree[2][columnIdx] = w;
    }
    if (tree[3][rowIdx] < h) {
      tree[3][rowIdx] = h;
    }
  }


  /**
   * Ring queue of 16 entries of 4 ints: [0] is the read index, [1] the write index, [2] the entry
   * size, [3] the capacity, with entries from index 4, so 4 + 16 * 4 = 68. One entry always stays
   * empty to tell full from empty, leaving 15 usable.
   */
  public static int[] createBuffer(int w, int h) {
    int[] buffer = new int[68];
    buffer[2] = 4;
    buffer[3] = 16;
    return buffer;
  }


  /**
   * Takes the entry at the read index into data and advances it; returns false, leaving data
   * unchanged, when the read and write indices match, i.e. the queue is empty.
   */
  public static boolean pushQueue(int[] queue, int[] data) {
    if (queue[0] != queue[1]) {
      GameController.copyArray(queue, 4 + queue[0] * queue[2], data, 0,
          queue[2]);
      queue[0] = (queue[0] + 1) % queue[3];
      return true;
    }
    return false;
  }


  /**
   * Copies data in at the write index and advances it, wrapping at the capacity; refuses when the
   * next write index would equal the read index, so with 16 entries it holds at most 15.
   */
  public static boolean popQueue(int[] queue, int[] data) {
    int next = (queue[1] + 1) % queue[3];
    if (queue[0] != next) {
      GameController.copyArray(data, 0, queue, 4 + queue[1] * queue[2],
          queue[2]);
      queue[1] = next;
      return true;
    }
    return false;
  }


  /**
   * Zeroes every data word but keeps the bit count in word 0; for 158 bits that is words 1 to 5.
   */
  private static void clearBits(int[] bits) {
    int words = ((bits[0] - 1) >> 5) + 1;

    for (int w = 1; w <= words; w++) {
      bits[w] = 0;
    }
  }


  /**
   * Bit i lives in word (i >> 5) + 1 at position i & 31; bit 40 is bit 8 of word 2. Nothing checks
   * i against the count in word 0.
   */
  private static void setBit(int[] bits, int index) {
    bits[(index >> 5) + 1] |= 1 << (index & 31);
  }


  private static int testBit(int[] bits, int index) {
    return bits[(index >> 5) + 1] >> (index & 31) & 1;
  }


  /**
   * One header word for the bit count plus ceil(size / 32) data words; size 158 gives 1 + 5 = 6
   * ints.
   */
  private static int[] createBitset(int size) {
    int[] bits = new int[((size - 1) >> 5) + 1 + 1];
    bits[0] = size;

    return bits;
  }


  /**
   * Walks the vertical cell heights from the tree's origin y and returns the index of the cell
   * containing pos, or -1 when pos lies above the first cell or past the last. With origin 10 and
   * heights {5, 20}, pos 12 falls in cell 0 and pos 40 gives -1.
   */
  public static int findSlot(int[][] tree, int axis, int pos) {
    int index = -1;
    int start = tree[1][1];
    int count = tree[0][1];

    while (pos >= start) {
      if (++index >= count) {
        return -1;
      }

      start += tree[3][index];
    }

    return index;
  }


  public static void setPosition(int[][] tree, int x, int y) {
    tree[1][0] = x;
    tree[1][1] = y;
  }


  public static int getTotalWidth(int[][] tree) {
    return tree[1][2];
  }


  /**
   * Layout tree: [0] the cell counts {horizontal, vertical}, [1] {origin x, origin y, total width,
   * total height}, [2] and [3] the widths and heights per cell, [4] and [5] each cell's offset
   * from the origin. Offsets and totals are only valid after recomputeOffsets.
   */
  public static int[][] createTree(int w, int h) {
    int[][] tree = new int[6][];
    tree[0] = new int[] {w, h};
    tree[1] = new int[4];
    tree[2] = new int[w];
    tree[3] = new int[h];
    tree[4] = new int[w];
    tree[5] = new int[h];

    return tree;
  }


  /**
   * Prefix sums per axis: widths {5, 20, 5} give offsets {0, 5, 25} and total 30. Each axis needs
   * at least one cell, as the total reads index count - 1.
   */
  public static void recomputeOffsets(int[][] tree) {
    for (int axis = 0; axis < 2; axis++) {
      int count = tree[0][axis + 0];
      tree[axis + 4][0] = 0;

      for (int i = 1; i < count; i++) {
        tree[axis + 4][i] = tree[axis + 4][i - 1] + tree[axis + 2][i - 1];
      }

      tree[1][axis + 2] =
          tree[axis + 4][count - 1] + tree[axis + 2][count - 1];
    }
  }


  /**
   * Gives every cell on one axis the same size, then recomputes.
   */
  public static void fillLayer(int[][] tree, int axis, int value) {
    int count = tree[0][axis + 0];

    for (int i = 0; i < count; i++) {
      tree[axis + 2][i] = value;
    }

    recomputeOffsets(tree);
  }


  /**
   * Recomputes both axes on every call, so each single change costs a full pass.
   */
  public static void setLeaf(int[][] tree, int axis, int index, int value) {
    tree[axis + 2][index] = value;
    recomputeOffsets(tree);
  }


  /**
   * Screen rect of one cell: the origin plus that cell's offsets, and its own width and height.
   */
  public static void getCellRect(int[][] tree, int[] rect, int xIdx,
      int yIdx) {
    rect[0] = tree[1][0] + tree[4][xIdx];
    rect[1] = tree[1][1] + tree[5][yIdx];
    rect[2] = tree[2][xIdx];
    rect[3] = tree[3][yIdx];
  }


  public static int getTotalHeight(int[][] tree) {
    return tree[1][3];
  }


  /**
   * Sets vertical cell index to value; if the total height then exceeds limit, that cell alone
   * gives back the overflow, e.g. a total of 120 with limit 100 turns value 50 into 30.
   */
  public static void setRange(int[][] tree, int axis, int index, int value,
      int limit) {
    tree[3][index] = value;
    recomputeOffsets(tree);

    int total;
    if ((total = tree[1][3]) > limit) {
      tree[3][index] = value + limit - total;
      recomputeOffsets(tree);
    }
  }


  /**
   * The fixed amounts of non-positive weights are taken off first; each positive weight then takes
   * a share of what is left, with the weight sum reduced as it goes, so rounding remainders land on
   * the last weighted cell and the full remainder is used.
   */
  public static void distribute(int[][] tree, int axis, int[] weights,
      int total) {
    // Works on the vertical cells, tree[0][1] of them, and their heights in tree[3].
    int n = tree[0][1];

    int fixedSum;
    int weightSum;
    fixedSum = weightSum = 0;
    for (int i = 0; i < n; i++) {
      if (0 < weights[i]) {
        weightSum += weights[i];
      } else {
        // A non-positive weight -w reserves a fixed w, counted before the weighted split.
        fixedSum -= weights[i];
      }
      fixedSum += tree[3][i];
    }

    int remaining;
    // With no room beyond what is already taken and reserved, nothing changes.
    if ((remaining = total - fixedSum) <= 0) {
      return;
    }

    // With total 100, zero heights and weights {1, -10, 3}: fixed 10, weight sum 4, remaining 90;
    // cell 0 takes 90 * 1 / 4 = 22, cell 1 takes 10, cell 2 takes the last 68 * 3 / 3 = 68, adding
    // up to 100.
    for (int i = 0; i < n; i++) {
      int share;
      if (0 < weights[i]) {
        share = remaining * weights[i] / weightSum;
        weightSum -= weights[i];
        remaining -= share;
      } else {
        share = -weights[i];
      }
      tree[3][i] += share;
    }

    recomputeOffsets(tree);
  }


  /**
   * Grows vertical cell 2 to size when it is smaller; with max positive the growth is cut so the
   * total height stays at max. With total 80, cell 10, size 40 and max 100 the cell becomes 30 and
   * the total 100.
   */
  public static void clampSize(int[][] tree, int axis, int index, int size,
      int max) {
    int current;
    if ((current = tree[3][2]) < size) {
      int limit = tree[1][3];

      if (0 < max && limit - current + size > max) {
        size = max - limit + current;
      }

      tree[3][2] = size;
      recomputeOffsets(tree);
    }
  }


  /**
   * Shares out space over one axis: cells with weight zero keep their size, which comes off the
   * space first; cells with positive weight are overwritten with shares proportional to weight,
   * the last taking the rounding remainder. Space 100, sizes {10, 0, 0} and weights {0, 1, 1} give
   * 45 and 45.
   */
  private static void distributeSlack(int[][] tree, int axis, int space,
      int[] weights) {
    int n = tree[0][axis + 0];
    int sum = 0;
    int k;

    for (k = 0; k < n; k++) {
      if (0 == weights[k]) {
        space -= tree[axis + 2][k];
      } else {
        sum += weights[k];
      }
    }

    for (k = 0; k < n; k++) {
      if (0 < weights[k]) {
        int delta = space * weights[k] / sum;
        sum -= weights[k];
        space -= delta;
        tree[axis + 2][k] = delta;
      }
    }

    recomputeOffsets(tree);
  }


  /**
   * Copies {origin x, origin y, total width, total height} into rect.
   */
  public static void copyRect(int[][] tree, int[] rect) {
    GameController.copyArray(tree[1], 0, rect, 0, 4);
  }


  /**
   * Entry for key: (key << 2) + ((key & 3) << (log - 2)) masked to the table's entry count, times
   * the stride, past the 4 header ints. With log 3 and key 5: 20 + 2 = 22, 22 & 7 = 6, so index 4
   * + 6 * 5 = 34. Needs log of at least 2, which createHashTable always gives.
   */
  private static int hashIndex(int[] table, int key) {
    int log = table[2];

    return 4 + ((key << 2) + ((key & 3) << log - 2) & (1 << log) - 1)
        * table[1];
  }


  /**
   * Linear probing one stride at a time, wrapping to the first entry at index 4; key 0 marks an
   * empty entry and ends the search, so key 0 cannot be looked up as data. On a hit, copies the
   * table[0] data ints that follow the key.
   */
  public static boolean findAndCopy(int[] table, int key, int[] out) {
    int length = table.length;
    int stride = table[1];
    int pos = hashIndex(table, key);

    while (table[pos] != key) {
      if (table[pos] == 0) {
        return false;
      }

      if ((pos += stride) >= length) {
        pos = 4;
      }
    }

    GameController.copyArray(table, pos + 1, out, 0, table[0]);

    return true;
  }


  /**
   * Table layout: [0] data ints per entry (4), [1] stride (5: key plus data), [2] log2 of the
   * entry count, [3] the entry count, then the entries. Entries number 8 times the largest power
   * of two at most count - 1, so count 5 gives 32 and count 1 gives 4.
   */
  public static int[] createHashTable(int entrySize, int count) {
    // val becomes floor(log2(count - 1)), or -1 for a single entry
    int val;
    if ((val = count - 1) == 0) {
      val = -1;
    } else {
      int acc = 0;
      int bit = 4;
      // Binary search over shifts 16, 8, 4, 2, 1, each adding one bit to acc. For count 5, val 4
      // fails the tests for 16, 8 and 4 bits, passes for 2 (val becomes 1, acc 1), then fails for
      // 1, leaving acc 2.
      while (true) {
        int step = 1 << bit;
        if (val >= 1 << step) {
          val >>= step;
          acc |= 1;
        }
        if (--bit < 0) {
          break;
        }
        acc <<= 1;
      }

      val = acc;
    }

    int bits = val + 3;
    int size = 1 << bits;
    int[] table = new int[4 + size * 5];

    table[0] = 4;
    table[1] = 5;
    table[2] = bits;
    table[3] = size;

    return table;
  }


  /**
   * Puts key in the first empty entry along its probe path and copies table[0] ints of data after
   * it. An equal key already present is not replaced, so findAndCopy keeps returning the earlier
   * entry.
   */
  public static void insertEntry(int[] table, int key, int[] data) {
    int length = table.length;
    int stride = table[1];
    int pos = hashIndex(table, key);

    while (table[pos] != 0) {
      if ((pos += stride) >= length) {
        pos = 4;
      }
    }

    table[pos] = key;
    GameController.copyArray(data, 0, table, pos + 1, table[0]);
  }


  /**
   * Count word of wrapText's growable line list.
   */
  private static int getListSize(Object[] state) {
    return ((int[]) state[0])[0];
  }


  /**
   * Adds dy pixels in fixed point to the scroll target's y and clamps the target into the scroll
   * range; the target's x is left as it was.
   */
  public static void addOffset(int[][] tree, int dx, int dy) {
    tree[1][0] += toFixed(0);
    tree[1][1] += toFixed(dy);
    clampToRange(tree[1], tree[2]);
  }


  public static int[] getBounds(int[][] tree) {
    return tree[3];
  }


  /**
   * On-screen origin of the content: the bounds origin minus the current scroll offset in whole
   * pixels; width and height are the content size.
   */
  public static int[] computeViewport(int[][] tree, int[] out) {
    out[0] = tree[3][0] - fromFixed(tree[0][0]);
    out[1] = tree[3][1] - fromFixed(tree[0][1]);
    out[2] = tree[4][0];
    out[3] = tree[4][1];

    return out;
  }


  /**
   * Scroll layout: [0] current position and [1] target position, both fixed point; [2] the range
   * {min x, min y, extent x, extent y}, also fixed point; [3] the bounds rect in pixels; [4] the
   * content size in pixels.
   */
  public static int[][] createLayout() {
    int[][] tree = new int[5][];
    tree[0] = new int[2];
    tree[1] = new int[2];
    tree[2] = new int[4];
    tree[3] = new int[4];
    tree[4] = new int[2];

    return tree;
  }


  /**
   * Per axis one bit for room to scroll back (target above the range minimum) and one for room
   * forward (target below its maximum): x uses bits 1 and 2, y bits 4 and 8.
   */
  public static int computeDirtyFlags(int[][] tree) {
    int flags = 0;

    for (int axis = 0; axis < 2; axis++) {
      if (tree[1][axis] > tree[2][axis]) {
        flags |= 1 << (axis << 1);
      }

      if (tree[1][axis] < tree[2][axis] + tree[2][axis + 2]) {
        flags |= 2 << (axis << 1);
      }
    }

    return flags;
  }


  /**
   * Snaps the current position to the target without easing.
   */
  public static void commitPosition(int[][] tree) {
    tree[0][0] = tree[1][0];
    tree[0][1] = tree[1][1];
  }


  /**
   * Derives the scroll range from content size minus bounds size. Content smaller than the bounds
   * gets a zero extent and a negative minimum of half the shortfall, which centres it: 60 wide in
   * 100 gives -20, so computeViewport places it 20 pixels in. Larger content gets minimum 0 and
   * the excess as extent. Target and position then both jump to the minimum.
   */
  private static void updateDelta(int[][] tree) {
    for (int axis = 0; axis < 2; axis++) {
      int delta;

      if ((delta = tree[4][axis] - tree[3][axis + 2]) < 0) {
        tree[2][axis] = delta >> 1;
        tree[2][axis + 2] = 0;
      } else {
        tree[2][axis] = 0;
        tree[2][axis + 2] = delta;
      }

      tree[2][axis] <<= 13;
      tree[2][axis + 2] <<= 13;
      tree[1][axis] = tree[2][axis];
    }

    commitPosition(tree);
  }


  /**
   * Copies a new bounds rect in and resets the range and position from it.
   */
  public static void restoreBounds(int[][] tree, int[] bounds) {
    GameController.copyArray(bounds, 0, tree[3], 0, 4);
    updateDelta(tree);
  }


  /**
   * Stores the content size, then resets the range and position from it.
   */
  public static void setTarget(int[][] tree, int x, int y) {
    tree[4][0] = x;
    tree[4][1] = y;
    updateDelta(tree);
  }


  /**
   * Moves every coordinate the same fraction of its remaining gap, rate plus scale divided by the
   * largest gap, so both axes arrive together; once the fraction reaches 8192 (1.0) the position
   * snaps to the target. With rate 512, scale 81920 (10.0) and a largest gap of 819200 (100.0),
   * the fraction is 512 + 819 = 1331, about 16%.
   */
  public static boolean stepTowards(int[][] tree, int rate, int scale) {
    if (tree[0][0] == tree[1][0] & tree[0][1] == tree[1][1]) {
      return false;
    }

    int[] current = tree[0];
    int[] target = tree[1];

    int length = current.length;
    int maxDelta = 0;

    for (int k = 0; k < length; k++) {
      int absDelta;
      if ((absDelta = abs(target[k] - current[k])) > maxDelta) {
        maxDelta = absDelta;
      }
    }

    if (8192 <= (rate += fixedDivide(scale, maxDelta))) {
      for (int k = 0; k < length; k++) {
        current[k] = target[k];
      }
    } else {
      for (int k = 0; k < length; k++) {
        current[k] += fixedMultiply(rate, target[k] - current[k]);
      }
    }

    return true;
  }


  public static int getY(int[] cursor) {
    return cursor[1];
  }


  /**
   * Flags bit 0 turns wrapping on.
   */
  public static boolean isWrapping(int[] cursor) {
    if ((cursor[4] & 1) != 0) {
      return true;
    }
    return false;
  }


  /**
   * Steps pos by delta, skipping masked positions, and stores the result; returns false for delta
   * 0 or, without wrapping, when a step leaves [0, size), leaving the cursor unchanged.
   */
  public static boolean moveCursor(int[] cursor, int pos, int delta) {
    if (0 != delta) {
      int size = cursor[0];
      int mask = cursor[3];

      boolean wrapping = isWrapping(cursor);
      // With every position masked a wrapping cursor has nowhere to go.
      if (wrapping && (mask | -2 << size - 1) == -1) {
        return false;
      }
      do {
        pos += delta;

        if (wrapping) {
          if (pos < 0) {
            pos += size;
            // Wrapping shifts the scaled position by the same size so easing continues across the
            // seam: with size 5, stepping from 0 to 4 moves the scaled position from 0.0 to 5.0,
            // and applyFriction eases it down to 4.0.
            cursor[2] += size << 13;
          } else if (pos >= size) {
            pos -= size;
            cursor[2] -= size << 13;
          }
        } else {
          if (pos < 0 | pos >= size) {
            return false;
          }
        }
      } while ((mask & 1 << pos) != 0);

      cursor[1] = pos;

      return true;
    }
    return false;
  }


  public static boolean moveBy(int[] cursor, int delta) {
    return moveCursor(cursor, cursor[1], delta);
  }


  /**
   * Sets the position and its scaled value together, so no easing follows.
   */
  public static void setCursorPosition(int[] cursor, int pos) {
    cursor[1] = pos;
    cursor[2] = pos << 13;
  }


  /**
   * Cursor layout: [0] size, [1] position, [2] scaled position in fixed point, eased toward the
   * position by applyFriction, [3] mask of skipped positions, one bit each, [4] flags. Created
   * with wrapping on.
   */
  public static int[] createCursor(int size) {
    int[] cursor = new int[5];
    cursor[0] = size;

    cursor[4] |= 1;

    return cursor;
  }


  /**
   * With clear true the position's bit is freed; with false it is masked, so moveCursor skips that
   * position.
   */
  public static void setFlag(int[] cursor, int bit, boolean clear) {
    if (clear) {
      cursor[3] &= ~(1 << bit);
      return;
    }
    cursor[3] |= 1 << bit;
  }


  /**
   * Reports 5 when a free position lies below the current one and 10 when one lies above; a
   * wrapping cursor always reports 15. With mask 0 this only depends on not being at either end.
   */
  public static int getDirections(int[] cursor) {
    if (isWrapping(cursor)) {
      return 15;
    }

    int pos = cursor[1];
    int mask = cursor[3];
    int left;
    int right = left = 0;

    int start = pos;
    if (mask == 0) {
      return 0 | (start > 0 ? 5 : 0) | (start < cursor[0] - 1 ? 10 : 0);
    }

    while (--pos >= 0) {
      if ((mask & 1 << pos) == 0) {
        left = 1;
        break;
      }
    }

    pos = start;
    int last = cursor[0] - 1;
    while (++pos <= last) {
      if ((mask & 1 << pos) == 0) {
        right = 1;
        break;
      }
    }

    return 0 | (left != 0 ? 5 : 0) | (right != 0 ? 10 : 0);
  }


  public static int getScaledPos(int[] cursor) {
    return cursor[2];
  }


  /**
   * Index of the first visible position: the scaled position converted to pixels by scale, less
   * offset, floor-divided by scale. Scaled 2.5 (20480), scale 40, offset 60: 100 - 60 = 40, so
   * index 1; without wrap the result is held at 0 or above.
   */
  public static int computeScaledLeft(int[] cursor, int scale, int offset,
      boolean wrap) {
    int scaled = divide((cursor[2] * scale >> 13) - offset, scale);

    if (wrap) {
      return scaled;
    }
    return max(scaled, 0);
  }


  /**
   * Counterpart for the last visible position: with the same numbers (100 + 60) / 40 = 4, held at
   * size - 1 without wrap.
   */
  public static int computeScaledRight(int[] cursor, int scale, int offset,
      boolean wrap) {
    int scaled = divide((cursor[2] * scale >> 13) + offset, scale);

    if (wrap) {
      return scaled;
    }
    return min(scaled, cursor[0] - 1);
  }


  /**
   * Changing the size resets both the position and the scaled position to 0.
   */
  public static void setDimension(int[] cursor, int value) {
    cursor[0] = value;
    setCursorPosition(cursor, 0);
  }


  /**
   * Eases the scaled position toward the position: each call covers 1/16 of the gap plus 1/16 of a
   * unit, snapping once that step reaches the gap.
   */
  public static void applyFriction(int[] cursor) {
    cursor[2] = interpolate(cursor[2], toFixed(cursor[1]), 512, 512);
  }


  public static void clearArray(int[] arr, int unused) {
    int length = arr.length;
    while (--length >= 0) {
      arr[length] = 0;
    }
  }


  public static void drawBackground() {
    Painter.fillRect(0, 0, Painter.screenWidth(), Painter.screenHeight());
  }


  /**
   * Draws the image centred on x, y: 4096 is 0.5 in fixed point, so half its width and height come
   * off.
   */
  public static void drawPatch(int image, int x, int y, int w, int h) {
    Painter.drawImage(image, x - (4096 * Painter.imageWidth(image) >> 13), y
        - (4096 * Painter.imageHeight(image) >> 13));
  }


  /**
   * Resets rect to the full screen.
   */
  public static void resetRect(int[] rect) {
    rect[0] = 0;
    rect[1] = 0;
    rect[2] = Painter.screenWidth();
    rect[3] = Painter.screenHeight();
  }


  /**
   * Saves the current clip onto the stack; the caller must balance it with popClip or by lowering
   * stackTop.
   */
  public static int[] acquireRect() {
    int[] rect;
    (rect = stack[stackTop++])[0] = Painter.getClipX();
    rect[1] = Painter.getClipY();
    rect[2] = Painter.getClipWidth();
    rect[3] = Painter.getClipHeight();

    return rect;
  }


  /**
   * Applies rect as the clip; popClip uses it to restore a saved one.
   */
  public static void releaseRect(int[] rect) {
    Painter.setClip(rect[0], rect[1], rect[2], rect[3]);
  }


  /**
   * Narrows the clip on one axis (0 for x, 1 for y) to its overlap with [start, start + length)
   * and applies it. Clip x 0, width 240 against start 20, length 100: the excess 120 is cut from
   * the end, then the 20 before start, leaving x 20, width 100. An empty overlap undoes the push
   * and returns false, so call popClip only after true.
   */
  public static boolean clipAndPush(int axis, int start, int length) {
    int[] rect = acquireRect();
    int[] clip = stack[stackTop];
    GameController.copyArray(rect, 0, clip, 0, 4);

    int over;
    if ((over = clip[axis] + clip[axis + 2] - (start + length)) > 0) {
      clip[axis + 2] -= over;
    }

    int shift;
    if ((shift = start - clip[axis]) > 0) {
      clip[axis] += shift;
      clip[axis + 2] -= shift;
    }

    if (clip[axis + 2] <= 0) {
      stackTop--;
      return false;
    }
    releaseRect(clip);

    return true;
  }


  /**
   * Restores the clip saved by the last successful push.
   */
  public static void popClip() {
    releaseRect(stack[--stackTop]);
  }


  /**
   * alignX and alignY are fixed-point fractions of the free space (4096 centres). Text wider than
   * the box is clipped to it and scrolls in a loop: hold at the start for 1000 time units, scroll
   * over period - 1000, hold at the end for 1000, then scroll back.
   */
  public static void drawLabel(int id, String text, int[] box, int x, int y,
      int alignX, int alignY, int time) {
    int boxW = box[2];
    int boxH = box[3];
    int tx = x + box[0];
    int ty = y + box[1];
    int ly = ty + ((boxH - Painter.fontHeight(2)) * alignY >> 13);

    int textW;
    if ((textW = Painter.stringWidth(2, text)) > boxW) {
      // text wider than the box scrolls back and forth inside a clip
      if (clipAndPush(0, tx, boxW)) {
        // A longer overflow scrolls more slowly: 120 pixels over on a 240-pixel screen gives
        // period 1000 + 1500 = 2500, a 5000-unit cycle.
        int period = 1000 + 3000 * (textW - boxW) / Painter.screenWidth();
        int phase;

        // The second half runs backwards, offset by 1000, so its first 1000 units clamp to the
        // full scroll as the end hold: phase 3000 becomes 6000 - 3000 = 3000, held at 2500.
        if ((phase = time % (period << 1)) > period) {
          phase = (period << 1) + 1000 - phase;
        }

        if (phase > 1000) {
          if (phase > period) {
            phase = period;
          }
          tx -= (textW - boxW) * (phase - 1000) / (period - 1000);
        }
        Painter.drawString(2, text, tx, ly);
        popClip();
      }
    } else {
      Painter.drawString(2, text, tx + ((boxW - textW) * alignX >> 13), ly);
    }
  }


  /**
   * Same narrowing as clipAndPush, done for both axes of rect; on an empty overlap the push is
   * undone and false returned.
   */
  private static boolean pushIntersection(int[] rect) {
    int x = rect[0];
    int y = rect[1];
    int w = rect[2];
    int h = rect[3];
    int[] saved = acquireRect();
    int[] top = stack[stackTop];
    GameController.copyArray(saved, 0, top, 0, 4);

    for (int k = 0; k < 2; k++) {
      int lo = k == 0 ? x : y;
      int len = k == 0 ? w : h;
      int over;
      if ((over = top[k] + top[k + 2] - (lo + len)) > 0) {
        top[k + 2] -= over;
      }
      int shift;
      if ((shift = lo - top[k]) > 0) {
        top[k] += shift;
        top[k + 2] -= shift;
      }
      if (top[k + 2] <= 0) {
        stackTop--;
        return false;
      }
    }

    releaseRect(top);

    return true;
  }


  /**
   * Tiles the image across rect from its top-left corner; the clip cuts the last row and column of
   * tiles at rect's edge.
   */
  public static void fillRectArea(int id, int[] rect) {
    int stepX = Painter.imageWidth(id);
    int stepY = Painter.imageHeight(id);

    if (pushIntersection(rect)) {
      int bottom = rect[1] + rect[3];
      int right = rect[0] + rect[2];

      for (int y = rect[1]; y < bottom; y += stepY) {
        for (int x = rect[0]; x < right; x += stepX) {
          Painter.drawImage(id, x, y);
        }
      }

      popClip();
    }
  }


  public static void drawFrame(int[] rect) {
    Painter.fillRect(rect[0], rect[1], rect[2], rect[3]);
  }


  /**
   * A null box means the whole screen; otherwise x and y are relative to the box. alignX and
   * alignY place the image within the free space as fixed-point fractions, e.g. 8192 against the
   * far edge.
   */
  public static void drawSprite(int id, int[] box, int x, int y, int alignX,
      int alignY) {
    int width;
    int height;
    if (box == null) {
      width = Painter.screenWidth();
      height = Painter.screenHeight();
    } else {
      x += box[0];
      y += box[1];

      width = box[2];
      height = box[3];
    }

    Painter.drawImage(id, x + ((width - Painter.imageWidth(id)) * alignX >> 13), y
        + ((height - Painter.imageHeight(id)) * alignY >> 13));
  }


  /**
   * alpha runs 0 to 256, weighting c1 by 256 - alpha and c2 by alpha before the shift by 8; the
   * masks split the channels so that two of them share one multiply without their products
   * overlapping.
   */
  public static int blendColors(int c1, int c2, int alpha) {
    return ((c1 & 16711935) * (256 - alpha) + (c2 & 16711935) * alpha & -16711936 | (c1 & 65280)
        * (256 - alpha) + (c2 & 65280) * alpha & 16711680) >> 8;
  }


  /**
   * Tiles the image from x 0 across width w and from y over height h inside a clip set to that
   * area, then restores the clip saved in clipRect.
   */
  public static void tileArea(int id, int x, int y, int w, int h) {
    int stepX = Painter.imageWidth(id);
    int stepY = Painter.imageHeight(id);
    Painter.getClip(clipRect);
    Painter.clipRect(0, y, w, h);

    for (int j = y; j < y + h; j += stepY) {
      for (int i = 0; i < w + 0; i += stepX) {
        Painter.drawImage(id, i, j);
      }
    }

    releaseRect(clipRect);
  }


  /**
   * Inside the box clip, fills above the band at y with topColor and below it with bottomColor,
   * then tiles image 35 along the band. The first tile starts up to one tile before the box so
   * tiles stay aligned with x as it moves: box x 0, x 37, tile width 16 gives -11, then 5, 21, 37.
   */
  public static void drawBorderedRect(int[] box, int unused, int x, int y,
      int topColor, int bottomColor) {
    if (pushIntersection(box)) {
      int stepX = Painter.imageWidth(35);
      int stepY = Painter.imageHeight(35);

      if (y > box[1]) {
        Painter.setColor(topColor);
        Painter.fillRect(box[0], box[1], box[2], y - box[1]);
      }

      if (y + stepY < box[1] + box[3]) {
        Painter.setColor(bottomColor);
        Painter.fillRect(box[0], y + stepY, box[2], box[1] + box[3] - y + stepY);
      }

      int tileX = box[0] + mod(x - box[0], stepX) - stepX;
      int end = box[0] + box[2];
      while (tileX < end) {
        Painter.drawImage(35, tileX, y);
        tileX += stepX;
      }
      popClip();
    }
  }


  public static int horizontalKeyDirection(int key) {
    // keypad '4' and '6'
    if (key == 52) {
      return -1;
    }
    if (key == 54) {
      return 1;
    }
    return 0;
  }


  public static int verticalKeyDirection(int key) {
    // keypad '2' and '8'
    if (key == 50) {
      return -1;
    }
    if (key == 56) {
      return 1;
    }
    return 0;
  }


  /**
   * True only for key 0 and key 2.
   */
  public static boolean isNavigationKey(int key) {
    if (0 != key && key != 2) {
      return false;
    }
    return true;
  }


  /**
   * For each valid kind, walks the slots ResourceLoader.nextSlot yields for 1 and loads any not
   * yet held; the walk ends when nextSlot returns 0 or less.
   */
  public static void releaseUnused(int unused) {
    for (int kind = 0; kind < 6; kind++) {
      if (!ResourceLoader.isValidKind(kind)) {
        continue;
      }
      int frame = 0;

      while ((frame = ResourceLoader.nextSlot(1, kind, frame)) > 0) {
        if (!ResourceLoader.hasEntry(kind, frame)) {
          ResourceLoader.loadEntry(kind, frame);
        }
      }
    }
  }


  /**
   * Rebuilds each kind's pending mask from marked slots ResourceLoader lacks and returns the sum
   * over kinds of loading batches: 23 pending with a limit of 10 gives 22 / 10 + 1 = 3. Run it
   * before compactSlots, which only loads what this leaves in the masks.
   */
  public static int countPendingLoads() {
    int total = 0;

    for (int kind = 0; kind < 6; kind++) {
      if (!ResourceLoader.isValidKind(kind)) {
        continue;
      }
      int[] bits = slotBits[kind];
      int[] masks = slotMasks[kind];

      clearBits(masks);
      int size = bits[0];
      int count = 0;
      for (int slot = 0; slot < size; slot++) {
        if (testBit(bits, slot) == 1) {
          if (!ResourceLoader.hasEntry(kind, slot)) {
            count++;
            setBit(masks, slot);
          }
        }
      }
      if (0 < count) {
        total += (count - 1) / slotLimits[kind] + 1;
      }
    }

    return total;
  }


  /**
   * Drops every held entry whose slot is not marked, scanning slotSizes[kind] slots per valid
   * kind.
   */
  public static void releaseUnmarked() {
    for (int kind = 0; kind < 6; kind++) {
      if (!ResourceLoader.isValidKind(kind)) {
        continue;
      }
      int[] bits = slotBits[kind];
      int limit = slotSizes[kind];

      for (int slot = 0; slot < limit; slot++) {
        if (0 == testBit(bits, slot)) {
          if (ResourceLoader.hasEntry(kind, slot)) {
            ResourceLoader.clearEntry(kind, slot);
          }
        }
      }
    }
  }


  /**
   * Marks a slot as needed; invalid kinds are ignored.
   */
  public static void markSlot(int kind, int slot) {
    if (ResourceLoader.isValidKind(kind)) {
      setBit(slotBits[kind], slot);
    }
  }


  /**
   * Marks every slot nextSlot yields for frame, for each valid kind.
   */
  public static void markRange(int frame) {
    for (int kind = 0; kind < 6; kind++) {
      if (!ResourceLoader.isValidKind(kind)) {
        continue;
      }
      int slot = 0;

      while ((slot = ResourceLoader.nextSlot(frame, kind, slot)) > 0) {
        setBit(slotBits[kind], slot);
      }
    }
  }


  /**
   * Clears all marks, but not the pending masks.
   */
  public static void resetAll() {
    for (int kind = 0; kind < 6; kind++) {
      clearBits(slotBits[kind]);
    }
  }


  /**
   * Loads up to slotLimits[kind] pending slots per kind, lowest slot first, clearing each from the
   * mask as it goes; the bit count only decides whether there is anything to do.
   */
  public static void compactSlots() {
    for (int kind = 0; kind < 6; kind++) {
      if (!ResourceLoader.isValidKind(kind)) {
        continue;
      }
      int[] masks = slotMasks[kind];

      int bitCount = 0;

      for (int word = 1, last = (masks[0] - 1 >> 5) + 1; word <= last; word++) {
        int val = masks[word];
        int ones = 0;
        for (; val != 0; val >>>= 1) {
          if ((val & 1) != 0) {
            ones++;
          }
        }
        bitCount += ones;
      }
      if (bitCount > 0) {
        int quota = slotLimits[kind];

        while (quota > 0) {
          // lowest set bit in the mask, or -1 when none is left
          int words = (masks[0] - 1 >> 5) + 1;
          int slot = -1;
          for (int word = 0; word < words; word++) {
            int val = masks[word + 1];
            if (val != 0) {
              int bit = 0;
              while ((val & 1) == 0) {
                val >>>= 1;
                bit++;
              }
              slot = word << 5 | bit;
              break;
            }
          }

          if (slot >= 0) {
            masks[(slot >> 5) + 1] &= ~(1 << (slot & 31));
            ResourceLoader.loadEntry(kind, slot);
            quota--;
          } else {
            break;
          }
        }
      }
    }
  }


  /**
   * Must run before any marking, counting or loading, as those read the bitsets built here.
   */
  public static void initSlots() {
    for (int kind = 0; kind < 6; kind++) {
      slotBits[kind] = createBitset(slotSizes[kind]);
      slotMasks[kind] = createBitset(slotSizes[kind]);
    }
  }


  /**
   * Replaces occurrences one at a time, searching again from the buffer start after each
   * replacement, so text a replacement inserts is searched too.
   */
  public static void replaceAll(StringBuffer buffer, String pattern,
      String replacement) {
    while (true) {
      int length = pattern.length();
      int limit = buffer.length() - length + 1;
      int pos = 0;
      int found = -1;
      for (; pos < limit; pos++) {
        int k = 0;
        for (; k < length; k++) {
          if (buffer.charAt(pos + k) != pattern.charAt(k)) {
            break;
          }
        }
        if (k >= length) {
          found = pos;
          break;
        }
      }

      if (found < 0) {
        return;
      }

      buffer.delete(found, found + pattern.length());
      buffer.insert(found, replacement);
    }
  }


  public static void replaceWithInt(StringBuffer buffer, String pattern, int value) {
    replaceAll(buffer, pattern, Integer.toString(value));
  }


  /**
   * Moves x right by 5 and narrows the width by 10, trimming 5 from each side.
   */
  public static void adjustMargins(int[] rect, int padX, int padY) {
    rect[0] -= -5;
    rect[2] -= 10;
  }


  /**
   * Grows rect by amount on every side; a negative amount shrinks it.
   */
  public static void inflateRect(int[] rect, int amount) {
    rect[0] -= amount;
    rect[1] -= amount;
    rect[2] += amount << 1;
    rect[3] += amount << 1;
  }


  /**
   * Clamps each axis of pos into [range min, range min + extent].
   */
  private static void clampToRange(int[] pos, int[] range) {
    for (int axis = 0; axis < 2; axis++) {
      int lo = range[axis];
      if (pos[axis] < lo) {
        pos[axis] = lo;
      } else {
        int hi = lo + range[axis + 2];
        if (pos[axis] > hi) {
          pos[axis] = hi;
        }
      }
    }
  }


  /**
   * Moves from toward to by rate times the gap plus bias, snapping to to once that step reaches
   * the gap. From 0 to 8192 with rate and bias 512: step 512 + 512 = 1024.
   */
  public static final int interpolate(int from, int to, int rate, int bias) {
    int d = to - from;
    int sign = 0 == d ? 0 : d < 0 ? -1 : 1;
    int mag = sign * d;

    int step;
    if ((step = fixedMultiply(rate, mag) + bias) >= mag) {
      return to;
    }
    return from + sign * step;
  }


  /**
   * Text state: [0] info {font, line count, widest line, total height}, [1] the text, [2] the
   * wrapped lines and [3] their widths, both filled by wrapText.
   */
  public static Object[] createTextState() {
    return new Object[] {new int[4], new StringBuffer(), null, null};
  }


  /**
   * Stores the value in info[0], which wrapText and drawLines read as the font.
   */
  public static void setWidth(Object[] state, int width) {
    ((int[]) state[0])[0] = width;
  }


  public static void clearText(Object[] state) {
    StringBuffer buffer;
    (buffer = (StringBuffer) state[1]).delete(0, buffer.length());
  }


  public static StringBuffer getText(Object[] state) {
    return (StringBuffer) state[1];
  }


  /**
   * Widest line measured by the last wrapText.
   */
  public static int getMaxWidth(Object[] state) {
    return ((int[]) state[0])[2];
  }


  /**
   * Total height of all lines from the last wrapText.
   */
  public static int getLineHeight(Object[] state) {
    return ((int[]) state[0])[3];
  }


  /**
   * Breaks at the last space once the width passes maxWidth. A break point only counts when it
   * lies past the first character of the text, and without one the line ends before the character
   * that overflowed; a first character that overflows alone takes a line of its own.
   */
  public static void wrapText(Object[] state, int maxWidth) {
    int[] info;
    int font = (info = (int[]) state[0])[0];
    String text = ((StringBuffer) state[1]).toString();

    // growable list: [0] holds the count, [1] the backing array
    Object[] lines = new Object[] {new int[1], new Object[8]};

    int length = text.length();
    int pos = 0;
    // With 6-pixel characters, maxWidth 30 and text "ab cd ef", the space at index 5 brings the
    // width to 36, so the line ends at that space as "ab cd" and the next starts at "ef".
    while (pos < length) {
      int lineW = 0;
      int lastSpace = 0;
      int end = pos;
      char ch;
      while (end < length
          && (ch = text.charAt(end)) != '\n') {
        if (ch == ' ') {
          lastSpace = end;
        }
        if ((lineW += Painter.charWidth(font, ch)) > maxWidth) {
          if (lastSpace > 0) {
            end = lastSpace;
          } else if (end == pos) {
            end++;
          }
          break;
        }
        end++;
      }
      String piece = text.substring(pos, end);

      // Doubles the backing array when it is full.
      if (getListSize(lines) == ((Object[]) lines[1]).length) {
        Object[] grown = new Object[getListSize(lines) << 1];
        GameController.copyArray((Object[]) lines[1], 0,
            grown, 0, getListSize(lines));
        lines[1] = grown;
      }

      ((Object[]) lines[1])[getListSize(lines)] = piece;
      ((int[]) lines[0])[0]++;
      // Spaces and newlines after a break are skipped, so blank lines and the next line's leading
      // spaces disappear.
      for (pos = end; pos < length; pos++) {
        char next;
        if ((next = text.charAt(pos)) == ' '
            || next == '\n') {
          continue;
        }
        break;
      }
    }

    int lineCount = getListSize(lines);
    String[] lineStrings = new String[lineCount];

    for (int k = 0; k < lineCount; k++) {
      int index = k;
      if (index < 0) {
        index = getListSize(lines) + index;
      }
      lineStrings[k] = (String) ((Object[]) lines[1])[index];
    }

    int[] widths = new int[lineStrings.length];

    state[2] = lineStrings;
    state[3] = widths;

    info[1] = lineStrings.length;
    info[3] = max(0,
        lineStrings.length * Painter.fontHeight(font));

    int maxLine = 0;
    for (int k = 0; k < lineStrings.length; k++) {
      int w = Painter.stringWidth(font, lineStrings[k]);
      widths[k] = w;
      if (maxLine < w) {
        maxLine = w;
      }
    }
    info[2] = maxLine;
  }


  public static Object[] createTextBuffer(int unused) {
    return new Object[] {new int[] {1, 0, 0, 0}, new StringBuffer(), null,
        null};
  }


  /**
   * Draws each wrapped line one font height below the last, starting at y; wrapText must have run,
   * or state[2] is still null and the loop throws NullPointerException.
   */
  public static void drawLines(Object[] state, int x, int y) {
    int[] info = (int[]) state[0];
    String[] lines = (String[]) state[2];

    int font = info[0];
    int lineH = Painter.fontHeight(font);

    int x0 = x + (0 >> 13);
    for (int i = 0; i < lines.length; i++) {
      Painter.drawString(font, lines[i], x0, y);
      y += lineH;
    }
  }


  // Fixed-point helpers use 13 fractional bits (8192 == 1.0).
  public static final int toFixed(int v) {
    return v >= 0 ? v << 13 : -(-v << 13);
  }


  /**
   * Rounds toward zero in both directions: -1 gives 0, where -1 >> 13 would give -1.
   */
  public static final int fromFixed(int v) {
    return v >= 0 ? v >> 13 : -(-v >> 13);
  }


  /**
   * A b of 0 saturates to the extreme of a's sign. From 262144 (32.0) up, a << 13 would reach
   * 2^31, so the shift is done in long.
   */
  public static final int fixedDivide(int a, int b) {
    if (b == 0) {
      return a >= 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    }

    if (a >= 0 ? a >= 262144 : a <= -262144) {
      return (int) (((long) a << 13) / (long) b);
    }
    return (a << 13) / b;
  }


  /**
   * Eight Newton steps r = (r + v / r) / 2 from (v + 1.0) / 2; v 4.0 (32768) starts at 20480
   * (2.5), then 16793, and approaches 16384 (2.0).
   */
  public static final int fixedSqrt(int v) {
    int r = v + 8192 >> 1;
    int n = 8;

    while (--n >= 0) {
      r = r + fixedDivide(v, r) >> 1;
    }

    return r;
  }


  /**
   * The product is taken in long, so only the shifted result must fit an int.
   */
  public static final int fixedMultiply(int a, int b) {
    return (int) ((long) a * (long) b >> 13);
  }


  /**
   * Reduces angle into one period of 51470, folds it into the first quarter (0 to 12867) with a
   * sign by symmetry about the quarter and half points, then evaluates x * (1 + sq * (62 * sq -
   * 1360)) with every product in fixed point.
   */
  public static final int fixedSin(int angle) {
    int x;
    if ((x = angle % 51470) < 0) {
      x += 51470;
    }

    int sign = 1;
    if (12867 < x && x <= 25735) {
      x = 25735 - x;
    } else if (25735 < x && x <= 25735 + 12867) {
      x -= 25735;
      sign = -1;
    } else if (x > 25735 + 12867) {
      x = 51470 - x;
      sign = -1;
    }

    int sq = fixedMultiply(x, x);
    int result = fixedMultiply(
        fixedMultiply(62, sq)
            - 1360,
        sq);
    result += 8192;

    return sign * fixedMultiply(result, x);
  }


  /**
   * Sine shifted by a quarter period.
   */
  public static final int fixedCos(int angle) {
    return fixedSin(12867 - angle);
  }
}
