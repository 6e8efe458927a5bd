import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget: a title, a list of items (plain items, text, choices and ranges) and two soft
 * commands. Keys move the selection or scroll, change choices and ranges and choose; the result
 * is read once per frame with <code>getAction</code>.
 */
public final class Container {
	/** fonts of the soft key labels (left, right) and of the centre label. */
	static StyledText leftText, rightText, centerText;
	/** backdrops of the soft key labels. */
	static Hint leftHints, rightHints;
	/** widths of the soft key columns. */
	static int leftWidth, rightWidth;

	private static final int PAD = 3;
	private static final int ITEM = 0, TEXT = 1, CHOICE = 2, RANGE = 3;

	/** selection index that the menu keeps for this container between visits. */
	int id;
	/** 0 list, 2 text page, 4 and 5 dialog boxes. */
	int mode;
	/** 0 text rows (heights round to lines), 1 rows that may hold images. */
	int arrangement;
	int itemCount;
	int selection = -1;
	/** the item selected when the menu opens, -1 for the first. */
	int focusIndex = -1;
	boolean bordered;
	boolean titleHidden = true;
	int titleWidth;
	int titleMargin;
	int preferredWidth;
	int contentWidth;
	int contentHeight;
	int totalHeight;
	int maxHeight;
	int rowHeight;
	int lineHeight;
	/** false: keys are ignored. */
	boolean enabled = true;
	/** true: up and down scroll the page instead of moving the selection. */
	boolean scrolls;

	/** soft commands, [0] left and [1] right; 0 is no command. */
	int[] actions = new int[2];
	/** value of each choice and range item. */
	int[] optionValues;
	int[] itemWidths;
	/** x, y, width and height of each item in the content. */
	int[] itemRects;
	Image[][] itemImages;
	Hint[] itemHints;
	Hint[] optionHints;
	/** blink delays of items, ms per step; odd steps hide the item. */
	int[][] animationDelays;
	boolean hasHint;
	Hint hint;

	private int[] types;
	private String[] labels;
	private String[][] options;
	private String[][] lines;
	private int[] minValues, maxValues, targets;
	private boolean[] present;
	private String title;
	private Image titleImage;
	private int titleAlign;
	private int titleHeight;
	private StyledText titleFont = Painter.createText(2);
	private StyledText itemFont = Painter.createText(1);
	private StyledText textFont = Painter.createText(0);
	private int x, y, width, height;
	/** how far the content is scrolled up, in pixels. */
	int scrollY;
	private int[] pending;
	private int changed = -1;
	private int blinkTime, blinkStep;

	public final void configure(int arrangement, int itemCount, int flags) {
		this.arrangement = arrangement;
		this.itemCount = itemCount;
		bordered = (flags & 1) != 0;
		types = new int[itemCount];
		labels = new String[itemCount];
		options = new String[itemCount][];
		lines = new String[itemCount][];
		minValues = new int[itemCount];
		maxValues = new int[itemCount];
		targets = new int[itemCount];
		present = new boolean[itemCount];
		optionValues = new int[itemCount];
		itemWidths = new int[itemCount];
		itemRects = new int[itemCount << 2];
		itemImages = new Image[itemCount][];
		itemHints = new Hint[itemCount];
		optionHints = new Hint[itemCount];
	}

	/** TrialScreen's name of configure. */
	public final void setStyle(int arrangement, int itemCount, int flags) {
		configure(arrangement, itemCount, flags);
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** Sets the title, item and text fonts; null keeps a font. */
	public final void setFonts(StyledText title, StyledText item, StyledText text) {
		if (title != null) {
			titleFont = title;
		}
		if (item != null) {
			itemFont = item;
		}
		if (text != null) {
			textFont = text;
		}
	}

	public final void setHeader(String text, Image image, int align) {
		title = text;
		titleImage = image;
		titleAlign = align;
		titleHidden = text == null && image == null && hint == null;
	}

	/** TrialScreen's name of setHeader. */
	public final void addText(String text, Image image, int align) {
		setHeader(text, image, align);
	}

	/** Adds an item: type 0 is chosen with fire and leads to the target state, type 1 is text. */
	public final void setItem(int index, int type, String label, Image[] images, int target) {
		add(index, type == 0 ? ITEM : TEXT, label, images, target);
	}

	/** TrialScreen's name of setItem. */
	public final void addItem(int index, int type, String label, Image[] images, int target) {
		setItem(index, type, label, images, target);
	}

	public final void setItemWithOptions(int index, String label, Image[] images, String[] choices, Image[] optionImages, int target) {
		add(index, CHOICE, label, images, target);
		options[index] = choices;
		maxValues[index] = choices.length - 1;
	}

	public final void setItemWithRange(int index, String label, Image[] images, int min, int max, int target) {
		add(index, RANGE, label, images, target);
		minValues[index] = min;
		maxValues[index] = max;
		optionValues[index] = min;
	}

	private void add(int index, int type, String label, Image[] images, int target) {
		types[index] = type;
		labels[index] = label;
		itemImages[index] = images;
		targets[index] = target;
		present[index] = true;
	}

	private boolean selectable(int i) {
		return i >= 0 && i < itemCount && present[i] && types[i] != TEXT;
	}

	/** Lays the items out for an outer width and height; wrap breaks text items into lines. */
	public final void measure(int w, int h, boolean wrap) {
		int border = bordered ? 4 : 0;
		preferredWidth = w - 2 * border;
		contentWidth = preferredWidth - 2 * PAD;
		titleWidth = 0;
		titleHeight = 0;
		titleMargin = 2 * PAD;
		titleHidden = title == null && titleImage == null && hint == null;
		if (!titleHidden) {
			titleWidth = titleImage != null ? titleImage.getWidth() : title != null ? titleFont.stringWidth(title) : 0;
			titleHeight = Math.max(titleFont.getHeight(), titleImage != null ? titleImage.getHeight() : 0) + 2 * PAD;
			if (hint != null) {
				titleWidth = Math.max(titleWidth, hint.getWidth());
				titleHeight = Math.max(titleHeight, hint.getHeight() + 2 * PAD);
			}
		}
		lineHeight = itemFont.getHeight() + 2;
		rowHeight = lineHeight;
		int top = 0;
		for (int i = 0; i < itemCount; i++) {
			int iw = 0, ih = 0;
			if (present[i]) {
				StyledText font = types[i] == TEXT ? textFont : itemFont;
				if (types[i] == TEXT) {
					lines[i] = labels[i] == null ? new String[0]
							: font.wrap(labels[i], wrap ? Math.max(8, contentWidth) : Integer.MAX_VALUE);
					for (int j = 0; j < lines[i].length; j++) {
						iw = Math.max(iw, font.stringWidth(lines[i][j]));
					}
					ih = lines[i].length * font.getHeight() + 2;
				} else {
					iw = font.stringWidth(text(i)) + (types[i] == ITEM ? 0 : 16);
					ih = lineHeight + (types[i] == RANGE ? 6 : 0);
				}
				if (itemImages[i] != null && itemImages[i][0] != null) {
					iw += itemImages[i][0].getWidth() + PAD;
					ih = Math.max(ih, itemImages[i][0].getHeight() + 1);
					rowHeight = Math.max(rowHeight, itemImages[i][0].getHeight());
				}
				if (itemHints[i] != null) {
					iw = Math.max(iw, itemHints[i].getWidth());
				}
				iw = Math.max(iw, itemWidths[i]);
			}
			int r = i << 2;
			itemRects[r] = 0;
			itemRects[r + 1] = top;
			itemRects[r + 2] = iw;
			itemRects[r + 3] = ih;
			top += ih;
		}
		contentHeight = top;
		int bar = mode == 4 || mode == 5 ? 0 : barHeight();
		maxHeight = Math.max(lineHeight, h - 2 * border - titleHeight - 2 * PAD - bar);
		totalHeight = titleHeight + contentHeight + 2 * PAD;
	}

	private String text(int i) {
		String s = labels[i] == null ? "" : labels[i];
		if (types[i] == CHOICE && options[i] != null && options[i].length > 0) {
			String o = options[i][optionValues[i]];
			return labels[i] == null ? o : s + ": " + o;
		}
		return s;
	}

	private static int barHeight() {
		int h = Device.getSize();
		if (leftText != null) {
			h = Math.max(h, leftText.getHeight() + 2);
		}
		return h;
	}

	public final void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		measure(w, h, true);
		scrollTo(selection);
	}

	/** Lays the container over the whole given area (TrialScreen). */
	public final void setPosition(int w, int h, boolean dialog) {
		if (dialog) {
			mode = 4;
		}
		setBounds(0, 0, w, h);
	}

	/** Selects the item, or the next selectable one after it. */
	public final void setSelected(int index) {
		selection = -1;
		for (int i = 0; i < itemCount; i++) {
			int k = (Math.max(0, index) + i) % itemCount;
			if (selectable(k)) {
				selection = k;
				break;
			}
		}
		id = selection;
		scrollY = 0;
		scrollTo(selection);
	}

	public final void setSelection(int index) {
		setSelected(index);
	}

	/** Shows the container: its commands become the soft keys. */
	public final void open() {
		Device.clear();
		for (int slot = 0; slot < 2; slot++) {
			int cmd = actions[slot];
			if (cmd >= 1 && cmd <= 8) {
				Device.setOption(cmd, slot);
			} else if (cmd != 0) {
				Device.setItem(cmd, slot);
			}
		}
		pending = null;
		changed = -1;
	}

	public final void close() {
		pending = null;
	}

	/** Key input: action 0 pressed, 1 released, 2 repeated, 3 a command of the given code. */
	public final void handleKey(int code, int action) {
		if (!enabled || action == 1) {
			return;
		}
		if (code == -6 || code == -7) {
			// the soft keys as raw keys: the command shown on that side
			int slot = onLeft(actions[0]) == (code == -6) ? 0 : 1;
			code = actions[slot];
			action = 3;
		}
		if (action == 3) {
			if (code != 0 && code == actions[0]) {
				// the first command confirms: it chooses the selected item like fire
				choose();
			} else if (code != 0 && code == actions[1]) {
				pending = new int[] { 0, code };
			}
			return;
		}
		int key = Device.toKeyChar(code);
		if (key == 50 || key == 56) {
			if (scrolls) {
				int step = textFont.getHeight();
				int max = Math.max(0, contentHeight - view());
				scrollY = Math.max(0, Math.min(max, scrollY + (key == 50 ? -step : step)));
			} else {
				move(key == 50 ? -1 : 1);
			}
		} else if ((key == 52 || key == 54) && selectable(selection)) {
			int i = selection;
			if (types[i] == CHOICE || types[i] == RANGE) {
				int v = optionValues[i] + (key == 52 ? -1 : 1);
				if (types[i] == CHOICE) {
					v = v < 0 ? maxValues[i] : v > maxValues[i] ? 0 : v;
				} else {
					v = Math.max(minValues[i], Math.min(maxValues[i], v));
				}
				if (v != optionValues[i]) {
					optionValues[i] = v;
					changed = i;
				}
			}
		} else if (key == 53 && action == 0) {
			choose();
		}
	}

	/** Chooses the selected item: its target state, or else the first command. */
	private void choose() {
		if (selectable(selection)) {
			changed = selection;
			if (targets[selection] >= 0 && types[selection] == ITEM) {
				pending = new int[] { 1, targets[selection] };
				return;
			}
			if (types[selection] != ITEM) {
				return;
			}
		}
		if (actions[0] != 0) {
			pending = new int[] { 0, actions[0] };
		}
	}

	/**
	 * Whether the phone shows the command on the left soft key: the default device puts back,
	 * cancel, stop and exit there and the others on the right.
	 */
	private static boolean onLeft(int cmd) {
		return cmd == 2 || cmd == 3 || cmd == 6 || cmd == 7;
	}

	private void move(int step) {
		if (selection < 0) {
			return;
		}
		int i = selection;
		for (int n = 0; n < itemCount; n++) {
			i = (i + step + itemCount) % itemCount;
			if (selectable(i)) {
				break;
			}
		}
		selection = id = i;
		scrollTo(i);
	}

	private void scrollTo(int i) {
		if (i < 0 || itemRects == null) {
			return;
		}
		int top = itemRects[(i << 2) + 1], h = itemRects[(i << 2) + 3];
		if (top < scrollY) {
			scrollY = top;
		} else if (top + h > scrollY + maxHeight) {
			scrollY = top + h - maxHeight;
		}
	}

	/** TrialScreen's name of getAction. */
	public final int[] handleInput(int ms) {
		return getAction(ms);
	}

	/** The item chosen or changed since the last call, -1 if none. */
	final int takeChanged() {
		int i = changed;
		changed = -1;
		return i;
	}

	/**
	 * Advances the blinking by ms and returns the chosen command, {0, command} or {1, state}, or
	 * null.
	 */
	public final int[] getAction(int ms) {
		blinkTime += ms;
		int[] steps = animationDelays == null ? null : firstDelays();
		if (steps != null && blinkTime >= steps[blinkStep % steps.length]) {
			blinkTime = 0;
			blinkStep = (blinkStep + 1) % steps.length;
		}
		int[] a = pending;
		pending = null;
		return a;
	}

	private int[] firstDelays() {
		for (int i = 0; i < animationDelays.length; i++) {
			if (animationDelays[i] != null) {
				return animationDelays[i];
			}
		}
		return null;
	}

	public final void paint(Graphics g) {
		paint(g, 0, 0);
	}

	public final void paint(Graphics g, int dx, int dy) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		int left = x + dx, top = y + dy;
		if (mode == 4 || mode == 5) {
			g.setColor(0xf0f0f0);
			g.fillRect(left, top, width, height);
			if (bordered) {
				g.setColor(0x303060);
				g.drawRect(left + 1, top + 1, width - 3, height - 3);
			}
		}
		int border = bordered ? 4 : 0;
		int inner = left + border + PAD;
		int ty = top + border + PAD;
		if (!titleHidden) {
			int tx = titleAlign == 1 ? inner + contentWidth / 2 : left + width / 2;
			if (hint != null) {
				hint.paint(g, tx - hint.getWidth() / 2, ty);
			}
			if (titleImage != null) {
				g.drawImage(titleImage, tx, ty, Graphics.TOP | Graphics.HCENTER);
			} else if (title != null) {
				g.setColor(0);
				titleFont.drawString(g, title, tx, ty, Graphics.TOP | Graphics.HCENTER);
			}
			ty += titleHeight;
		}
		int view = view();
		g.clipRect(inner, ty, contentWidth, view);
		for (int i = 0; i < itemCount; i++) {
			if (!present[i] || (animationDelays != null && animationDelays[i] != null && (blinkStep & 1) != 0)) {
				continue;
			}
			int r = i << 2;
			int iy = ty + itemRects[r + 1] - scrollY;
			int ih = itemRects[r + 3];
			if (iy + ih < ty || iy > ty + view) {
				continue;
			}
			paintItem(g, i, inner, iy, ih);
		}
		g.setClip(cx, cy, cw, ch);
		if (contentHeight > view) {
			g.setColor(0x303060);
			int mx = left + width - border - 4;
			if (scrollY > 0) {
				g.fillTriangle(mx - 3, ty + 4, mx + 3, ty + 4, mx, ty);
			}
			if (scrollY < contentHeight - view) {
				g.fillTriangle(mx - 3, ty + view - 4, mx + 3, ty + view - 4, mx, ty + view);
			}
		}
		paintCommands(g);
	}

	/** Height of the visible part of the content; a scrolled page shows whole lines. */
	private int view() {
		int view = Math.min(maxHeight, contentHeight);
		if (scrolls && view < contentHeight) {
			int line = textFont.getHeight();
			view = view / line * line;
		}
		return view;
	}

	private void paintItem(Graphics g, int i, int left, int top, int h) {
		int mid = left + contentWidth / 2;
		boolean sel = i == selection;
		if (sel) {
			g.setColor(0x3050a0);
			g.fillRect(left, top, contentWidth, h);
		}
		if (itemHints[i] != null) {
			itemHints[i].paint(g, mid - itemHints[i].getWidth() / 2, top);
		}
		if (itemImages[i] != null && itemImages[i][0] != null) {
			Image im = itemImages[i][sel && itemImages[i].length > 1 && itemImages[i][1] != null ? 1 : 0];
			g.drawImage(im, left, top, Graphics.TOP | Graphics.LEFT);
		}
		if (types[i] == TEXT) {
			g.setColor(0);
			int lh = textFont.getHeight();
			for (int j = 0; j < lines[i].length; j++) {
				textFont.drawString(g, lines[i][j], mid, top + 1 + j * lh, Graphics.TOP | Graphics.HCENTER);
			}
			return;
		}
		g.setColor(sel ? 0xffffff : 0);
		itemFont.drawString(g, text(i), mid, top + 1, Graphics.TOP | Graphics.HCENTER);
		if (types[i] == CHOICE || types[i] == RANGE) {
			g.setColor(sel ? 0xffffff : 0x303060);
			int ay = top + 1 + itemFont.getHeight() / 2;
			g.fillTriangle(left + 2, ay, left + 7, ay - 4, left + 7, ay + 4);
			int rx = left + contentWidth - 2;
			g.fillTriangle(rx, ay, rx - 5, ay - 4, rx - 5, ay + 4);
		}
		if (types[i] == RANGE) {
			int bw = contentWidth - 24, by = top + lineHeight;
			int span = Math.max(1, maxValues[i] - minValues[i]);
			g.drawRect(left + 12, by, bw, 4);
			g.fillRect(left + 12, by, bw * (optionValues[i] - minValues[i]) / span, 5);
		}
	}

	/** Draws the labels of the soft commands at the foot of the screen. */
	private void paintCommands(Graphics g) {
		int h = Device.getHeight();
		int bar = barHeight();
		for (int slot = 0; slot < 2; slot++) {
			String label = actions[slot] > 0 && actions[slot] < 16 ? Device.getString(44 + actions[slot]) : null;
			if (label == null) {
				continue;
			}
			boolean left = onLeft(actions[slot]);
			StyledText font = left ? leftText : rightText;
			Hint tip = left ? leftHints : rightHints;
			int w = Math.max(left ? leftWidth : rightWidth, font == null ? 0 : font.stringWidth(label) + 6);
			int lx = left ? 0 : Device.getWidth() - w;
			if (tip != null) {
				tip.setLine(0, w, true);
				tip.paint(g, lx, h - bar);
			}
			if (font != null) {
				g.setColor(0);
				font.drawString(g, label, lx + w / 2, h - bar + 1, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}
}
