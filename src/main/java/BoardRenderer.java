/**
 * Draws and animates a board with one row per lane, and a key from 64 to 67 picks its content and
 * behaviour. initLevel must run first, since it sets the row order, column widths, table and
 * layout that every other method reads. On each frame, update eases the slide positions that move
 * rows in and later out, starts the row timers one after another, and calls advanceStep when the
 * exit slide ends. render draws the header and then each row, shifted by its slide. applyInput and
 * handleTouch scroll the table or confirm, and a confirm either skips ahead through advanceStep or
 * starts the exit.
 */
public final class BoardRenderer {

	/**
	 * Two-layer layout: layer 0 spans the screen width and layer 1 holds five slots found by y, of
	 * which handleTouch treats slots 1, 3 and 4 as buttons.
	 */
	private static int layout[][];
	/**
	 * Arrow glow levels that applyInput lights and update fades; a step of -1 lights entry (-1 +
	 * 5) >> 1 = 2 and a step of +1 lights entry 3.
	 */
	private static final int litArrows[] = RenderUtil.newIntBuffer(4);
	private static int scrollIndex;
	/**
	 * Set by a confirm once rows have slid in; it stops the slide-in easing, drives the exit slide
	 * and panel collapse in update, and hides the arrows in render.
	 */
	private static boolean exiting;

	/**
	 * Row count fixed at init; rowTaken and rowOrder have this length, so render's loop over
	 * laneCount must not go past it before the next initLevel.
	 */
	private static int length;

	private static String hintText;
	private static String labelText;
	private static String titleText;
	/**
	 * True while rows are still entering; a confirm then calls advanceStep instead of exiting, and
	 * update clears it once slides and timers finish.
	 */
	private static boolean awaitingInput;
	private static int delayPos;
	/**
	 * Stage passed to Stage.show for keys 64, 65 and 67.
	 */
	public static int currentStage;
	/**
	 * Number of row timers started so far, from 0 up to laneCount; render shows a row's current
	 * score once its row is below this count and its timer has stopped.
	 */
	private static int timersStarted;
	/**
	 * Scratch rectangles reused by initLevel and render, with x at index 0 and width at index 2;
	 * each call overwrites them.
	 */
	private static final int rect[] = new int[4];
	private static final int iconRect[] = new int[4];
	private static boolean rowTaken[] = null;
	/**
	 * Horizontal slide positions in pixels, eased toward the screen width on entry and toward
	 * twice the width on exit; render turns each into a row shift.
	 */
	private static int slidePos[];
	private static int slideCount;
	private static FrameAnimation timers[];
	/**
	 * State grid with one row per board row and four columns: column 0 holds the icon and columns
	 * 1 to 3 the cells.
	 */
	private static Object columnLayout[];
	/**
	 * Maps an element (lane) index to the row it is drawn in.
	 */
	private static int rowOrder[];
	/**
	 * Wraps columnLayout with the cursor, grid and sprite used by scrolling, touch lookup and
	 * drawing.
	 */
	private static Object table[];

	/**
	 * Key 67 uses three rows and three slide positions; every other key uses laneCount rows and
	 * six. Key 67 also starts with no pending confirm.
	 */
	public static void initLevel(int key) {
		awaitingInput = false;
		exiting = false;
		// slideCount sizes slidePos; update and applyInput read slidePos[slideCount - 1], so it must
		// stay at least 1.
		slideCount = key == 67 ? 3 : 6;
		BoardRenderer.length = LevelGame.laneCount;
		slidePos = new int[slideCount];
		delayPos = 0;
		if (key != 67) {
			awaitingInput = true;
		}

		// After the first round, key 67 restarts the panel at height 0 so update eases it open
		// again.
		if (key == 67 && LevelGame.roundIndex > 0) {
			LevelGame.panelHeight = 0;
		}

		rowTaken = new boolean[BoardRenderer.length];
		rowOrder = new int[BoardRenderer.length];
		// The timers array always holds six entries, but only the laneCount that update advances
		// are created here.
		if (key == 65 && LevelGame.playMode != 1) {
			timers = new FrameAnimation[6];
			for (int element = 0; element < LevelGame.laneCount; ++element) {
				timers[element] = new FrameAnimation();
			}
			// Resetting the count makes update wait for the first slide to arrive before it starts
			// timer 0.
			timersStarted = 0;
		}

		int stateCount;
		// Builds rowOrder as a map from element to row, giving each element the first free row at
		// or after its index; rowTaken marks the rows used.
		for (stateCount = 0; stateCount < length; ++stateCount) {

			int element = 0;
			// Key 66 orders rows by SoundPlayer.standingsOrder; the rest use LevelGame.slotFlags.
			// Either value must lie in 0..length-1 to index rowOrder.
			if (key == 66) {
				element = SoundPlayer.standingsOrder[stateCount];
			} else {
				element = LevelGame.slotFlags[stateCount];
			}

			// move past rows that are already taken
			if (rowTaken[stateCount]) {
				while (rowTaken[stateCount] && stateCount < rowTaken.length - 1) {
					++stateCount;
				}
			}

			// Each pass marks its own index, so rows come out in pass order and rowOrder inverts
			// the chosen order: slotFlags {2, 0, 1} gives rowOrder {1, 2, 0}.
			rowOrder[element] = stateCount;
			rowTaken[stateCount] = true;
		}

		layout = RenderUtil.createTree(1, 5);
		// stateCount is reused as the table row count: 3 for key 67, otherwise one per lane.
		stateCount = key == 67 ? 3 : length;
		columnLayout = RenderUtil.createState(stateCount, 4);
		scrollIndex = 0;
		RenderUtil.fillColumns(columnLayout, 31);
		RenderUtil.fillAll(columnLayout, 5);
		// Column 0 is 80 percent of the width of image 166, so a 50 pixel image gives 40.
		int pw = Painter.imageWidth(166) * 80 / 100;
		int bw;
		for (int i = 0; i < stateCount; ++i) {
			RenderUtil.markRegion(columnLayout, i, 0, pw, 31);
		     // The cell width splits 90 percent of the screen, less column 0 and a 10 pixel gap,
		     // three ways: a 240 pixel screen with pw 40 gives (216 - 40 - 10) / 3 = 55.
		     bw = (Painter.screenWidth() * 90 / 100 - pw - 10) / 3;
			if (key == 65 && LevelGame.roundCount > 1) {
				RenderUtil.markRegion(columnLayout, i, 1, bw, 31);
				RenderUtil.markRegion(columnLayout, i, 2, bw, 31);
				RenderUtil.markRegion(columnLayout, i, 3, bw, 31);
			} else if (key == 65) {
				// A single round puts all of that width in column 1 and leaves columns 2 and 3 at
				// zero.
				RenderUtil.markRegion(columnLayout, i, 1, Painter.screenWidth() * 90 / 100 - pw - 10, 31);
				RenderUtil.markRegion(columnLayout, i, 2, 0, 31);
				RenderUtil.markRegion(columnLayout, i, 3, 0, 31);
			} else {
				// Other keys use half, one and a half and one cell widths, so a cell width of 55
				// gives 27, 82 and 55.
				RenderUtil.markRegion(columnLayout, i, 1, bw >> 1, 31);
				RenderUtil.markRegion(columnLayout, i, 2, bw + (bw >> 1), 31);
				RenderUtil.markRegion(columnLayout, i, 3, bw, 31);
			}
		}

		// Offsets are recomputed after every width is set and before the state is wrapped, so
		// table starts from final positions.
		RenderUtil.recomputeOffsets(RenderUtil.getTree(columnLayout));
		  RenderUtil.initCursor(table = RenderUtil.wrapState(columnLayout));
		RenderUtil.setLeaf(layout, 0, 0, Painter.screenWidth());
		RenderUtil.fillLayer(layout, 1, 0);
		// The font height is tripled for key 67 and doubled for silent key 66 outside playMode
		// 1.
		if (key == 67) {
			RenderUtil.setLeaf(layout, 1, 0, Painter.fontHeight(2) * 3);
		} else if (key == 66 && !SoundPlayer.resultsIn && LevelGame.playMode != 1) {
			RenderUtil.setLeaf(layout, 1, 0, Painter.fontHeight(2) << 1);
		} else {
			RenderUtil.setLeaf(layout, 1, 0, Painter.fontHeight(2));
		}

		RenderUtil.setLeaf(layout, 1, 1, 14);
		// Slot 4 is never shorter than 14 pixels, even when the counter is lower.
		RenderUtil.setLeaf(layout, 1, 4, Math.max(14, GameController.getCounter()));
		if (key == 67) {
			RenderUtil.setLeaf(layout, 1, 3, 65);
		}

		RenderUtil.recomputeOffsets(layout);
		// Slot 2 takes its range from the screen height and its cell becomes the table bounds; the
		// sprite and grid position are then refreshed so the first render and touch see them.
		RenderUtil.setRange(layout, 1, 2, Painter.screenHeight(), Painter.screenHeight() - 1);
		RenderUtil.getCellRect(layout, rect, 0, 2);
		RenderUtil.computeBounds(table, rect);
		RenderUtil.updateSprite(table);
		RenderUtil.commitPosition(RenderUtil.getGrid(table));
	}

	/**
	 * Pushes history entry 19 for key 67 and 14 otherwise; applyInput accepts type 3 with either
	 * value as a confirm.
	 */
	public static void showSoftKeys(int key) {
		if (key == 67) {
			GameController.pushHistory(19);
		} else {
			GameController.pushHistory(14);
		}
	}

	public static void applyInput(int type, int key) {
		boolean navigation = RenderUtil.isNavigationKey(type);
		// A confirm is key 53 of type 0, or type 3 with key 0, 1, 14 or 19; handleTouch sends type
		// 0 key 53 for a touch that counts as a confirm.
		boolean confirm = (type == 0 && key == 53) || (type == 3 && (key == 1 || key == 0 || key == 19)) || (type == 3 && key == 14);

		int direction;
		// Each vertical step scrolls the grid 36 pixels and lights the matching arrow entry.
		if (navigation && (direction = RenderUtil.verticalKeyDirection(key)) != 0) {
			RenderUtil.addOffset(RenderUtil.getGrid(table), 0, direction * 36);
			RenderUtil.setFull(litArrows, direction + 5 >> 1);
		}

		if (confirm) {
			// While rows are still sliding in, confirm skips to the next step using the first
			// audio state as the key.
			if (awaitingInput) {
				advanceStep(Audio.getState(0));
				return;
			}

			// Once the last slide position is past half the screen, confirm starts the exit slide
			// that update runs while exiting is set.
			if (slidePos[slideCount - 1] > Painter.screenWidth() >> 1) {
				exiting = true;
				GameController.clearHistory();
			}
		}
	}

	/**
	 * Only event 0 is handled. With no dirty grid the touch counts as confirm; slot 1 maps to key
	 * 50 and slot 4 to key 56, otherwise the touch picks the row under y.
	 */
	public static void handleTouch(int key, int event, int y) {
		boolean pressed = event == 0;
		if (pressed) {
			if (RenderUtil.computeDirtyFlags(RenderUtil.getGrid(table)) == 0) {
				applyInput(0, 53);
				return;
			}

			int slot;
			if ((slot = RenderUtil.findSlot(layout, 1, y)) == 1) {
				applyInput(0, 50);
				return;
			}

			if (slot == 4) {
				applyInput(0, 56);
				return;
			}

			// Key 67 also treats slot 3 as key 56 but does not return, so the same touch goes on
			// to the row lookup.
			if (key == 67 && slot == 3) {
				applyInput(0, 56);
			}

			int index;
			// A negative handle means no row lies under y, and the cursor stays where it was.
			if ((index = RenderUtil.lookupHandle(table, y)) >= 0) {
				RenderUtil.setCursorPosition(RenderUtil.getCursor(table), index);
				RenderUtil.updateSprite(table);
			}
		}
	}

	public static void update(int key) {
		if (LevelGame.playMode == 2 && key == 66 && !LapTracker.trackLocked && LapTracker.active) {
			Audio.stop();
		}

		// Row highlight timers run one after another: the first starts once the first slide
		// position reaches screen size, and each next one starts when the one before stops.
		if (key == 65 && LevelGame.playMode != 1) {
			for (int i = 0; i < LevelGame.laneCount; ++i) {
				// Every created timer advances on each frame, including those not yet started.
				timers[i].advance();
			}

			if (timersStarted == 0 && slidePos[timersStarted] == Painter.screenWidth()) {
				timers[timersStarted].start(208, 5, 500);
				++timersStarted;
			} else if (timersStarted > 0 && timersStarted < LevelGame.laneCount && !timers[timersStarted - 1].isRunning()) {
				timers[timersStarted].start(208, 5, 500);
				++timersStarted;
			}
		}

		// One duration is shared by the scroll step and every easing below.
		int duration = 512;
		RenderUtil.stepScroll(table, duration, Painter.screenHeight() << 7);
		RenderUtil.decayAll(litArrows);
		if (!exiting) {
			for (int i = 0; i < slideCount; ++i) {
				int shift = slideCount < 6 ? 3 : 2;
				// Positions ease in 8192-unit fixed point, and the last argument halves for each
				// later index: on a 240 pixel screen with six positions it is 60 pixels for index
				// 0 and 30 for index 1.
				slidePos[i] = RenderUtil.fromFixed(RenderUtil.interpolate(8192 * slidePos[i], 8192 * Painter.screenWidth(), duration, 8192 * Painter.screenWidth() >> shift + i));
			}
		}

		if (awaitingInput && slidePos[slideCount - 1] >= Painter.screenWidth()) {
			// Entry finishes as soon as the slides arrive for most keys; for key 65 outside
			// playMode 1 it also waits until every lane timer has started and the last one has
			// stopped.
			boolean ended = !(key == 65 && LevelGame.playMode != 1 && (timersStarted < LevelGame.laneCount || timers[LevelGame.laneCount - 1].isRunning()));

			if (ended) {
				awaitingInput = false;
				GameController.clearHistory();
				// History is reset to entry 1, which applyInput accepts as a type 3 confirm.
				GameController.pushHistory(1);
			}
		}

		if (key == 67 && !exiting) {
			// Key 67's panel eases toward the current scroll offset, with a step of one sixteenth
			// of that offset.
			LevelGame.panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate(8192 * LevelGame.panelHeight, 8192 * LevelGame.getScrollOffset(), duration, 8192 * LevelGame.getScrollOffset() >> 4));
		}

		if (exiting) {
			if (key == 67) {
				LevelGame.panelHeight = RenderUtil.fromFixed(RenderUtil.interpolate(8192 * LevelGame.panelHeight, 0, duration, 8192 * LevelGame.getScrollOffset() >> 4));
			}

			for (int i = 0; i < slideCount; ++i) {
				int shift = slideCount < 6 ? 3 : 1;
				// The exit targets twice the screen width (16384 units); with six positions the
				// shift drops to 1, so steps double: 120 pixels for index 0 on a 240 pixel screen.
				slidePos[i] = RenderUtil.fromFixed(RenderUtil.interpolate(8192 * slidePos[i], 16384 * Painter.screenWidth(), duration, 8192 * Painter.screenWidth() >> shift + i));
			}

			delayPos += 20;
			// The hand-off waits for the last position to land exactly on twice the width.
			if (slidePos[slideCount - 1] == 2 * Painter.screenWidth()) {
				advanceStep(key);
			}
		}
	}

	/**
	 * Picks the next audio action from playMode and key: mode 2 walks LapTracker laps, mode 1
	 * walks ReplayStore entries, and mode 0 plays the current event once for key 66.
	 */
	private static void advanceStep(int key) {
		if (LevelGame.playMode == 2) {
			// In playMode 2, keys 65 and 67 only stop audio.
			if (key == 65 || key == 67) {
				Audio.stop();
				return;
			}

			// busy set means a lap event is playing; with it clear and laps not done, the call
			// plays the event instead.
			if (LapTracker.busy) {
				if (!LapTracker.done) {
					if (!LapTracker.trackLocked) {
						int position = 0;
						// Finds the first of six slots whose flag is 0; if it is one of the first
						// three, a bit is set in LapTracker.eventFlags.
						for (; position < 6; ++position) {
							if (LevelGame.slotFlags[position] == 0) {
								if (position + 1 <= 3) {
									if (LapTracker.trackLocked) {
										LapTracker.eventFlags |= 8;
									} else {
										LapTracker.eventFlags |= 2;
									}
								}
								break;
							}
						}

						Audio.stop();
					} else if (LapTracker.lapIndex + 1 < LapTracker.orderLength) {
						// Advances to the next lap and loads its event; the last lap sets
						// done instead.
						LevelGame.eventIndex = LapTracker.order[++LapTracker.lapIndex];
						Audio.stop();
						LapTracker.busy = false;
					} else {
						Audio.stop();
						LapTracker.done = true;
					}
				} else {
					Audio.stop();
				}
			} else if (!LapTracker.done) {
				// Event audio ids are 32 plus eventIndex here and in the other modes.
				Audio.play(32 + LevelGame.eventIndex);
				LapTracker.busy = true;
				LapTracker.active = true;
			} else {
				Audio.stop();
			}
		} else if (LevelGame.playMode == 1) {
			if (key != 65 && key != 67) {
				// For key 66 in playMode 1: with fewer than two entries recording is switched off,
				// when not yet playing it is switched on, and otherwise the next pick is played.
				if (key == 66) {
					if (ReplayStore.count < 2) {
						ReplayStore.setRecording(false);
						return;
					}

					if (!ReplayStore.playing) {
						ReplayStore.setRecording(true);
						return;
					}

					if (++ReplayStore.index >= ReplayStore.count) {
						Audio.stop();
						return;
					}

					LevelGame.eventIndex = ReplayStore.picks[ReplayStore.index];
					// lastEntry lets render switch the hint to string 102 on the final pick.
					ReplayStore.lastEntry = ReplayStore.index == ReplayStore.count - 1;
					Audio.play(32 + LevelGame.eventIndex);
				} else {
					// Any other key stops audio, first resetting Sensor and LapTracker if a replay
					// was playing.
					if (ReplayStore.playing) {
						Sensor.reset();
						LapTracker.reset();
					}

					Audio.stop();
				}
			} else {
				Audio.stop();
			}
		} else if (LevelGame.playMode == 0) {
			if (key == 66) {
				Audio.playOnce(32 + LevelGame.eventIndex);
			} else {
				Audio.stop();
			}
		}
	}

	public static void render(int key) {
		// Keys 64, 65 and 67 draw the stage behind the board; the others clear to the background
		// colour.
		if (key == 64 || key == 65 || key == 67) {
			Stage.show(currentStage);
		} else {
			Renderer.fillScreen(Globals.backgroundColor);
			// Labels draw in the current colour; left at the fill's, title and hint would not show.
			Painter.setColor(0x0E3D99);
		}

		// The hint stays empty for key 66 when results are in and playMode is 0.
		hintText = "";
		if (key == 64) {
			hintText = ResourceLoader.getString(103 + LevelGame.eventIndex);
		} else if (key == 65) {
			if (LevelGame.roundCount > 1) {
				hintText = ResourceLoader.getString(116 + LevelGame.roundIndex);
			} else {
				hintText = ResourceLoader.getString(103 + LevelGame.eventIndex);
			}
		} else if (key == 67) {
			hintText = ResourceLoader.getString(116 + LevelGame.roundIndex);
		} else if (!SoundPlayer.resultsIn) {
			hintText = ResourceLoader.getString(100);
		} else if (LevelGame.playMode == 2) {
			if (!LapTracker.done) {
				hintText = ResourceLoader.getString(101);
			} else {
				hintText = ResourceLoader.getString(102);
			}
		} else if (LevelGame.playMode == 1) {
			if (!ReplayStore.lastEntry) {
				hintText = ResourceLoader.getString(101);
			} else {
				hintText = ResourceLoader.getString(102);
			}
		}

		// rect now holds the header cell, where the title and hint are drawn.
		RenderUtil.getCellRect(layout, rect, 0, 0);
		if (key == 67) {
			titleText = ResourceLoader.getString(103 + LevelGame.eventIndex);
			RenderUtil.drawLabel(2, titleText, rect, 0, 0, 4096, 0, Globals.clock);
			if (LevelGame.roundCount > 1) {
				RenderUtil.drawLabel(2, hintText, rect, 0, 0, 4096, 4096, Globals.clock);
			}

			if (!exiting) {
				RenderUtil.drawLabel(2, ResourceLoader.getString(139), rect, 0, 0, 4096, 8192, Globals.clock);
			}
		} else if (key == 66 && !SoundPlayer.resultsIn && LevelGame.playMode != 1) {
			if (LevelGame.playMode == 2 && LapTracker.trackLocked) {
				// Four map indexes share one title: mapIndex 9 reads string 147 + 2 = 149.
				titleText = ResourceLoader.getString(147 + LapTracker.mapIndex / 4);
			} else {
				titleText = ResourceLoader.getString(103 + LevelGame.eventIndex);
			}

			RenderUtil.drawLabel(2, titleText, rect, 0, 5, 4096, 0, Globals.clock);
			RenderUtil.drawLabel(2, hintText, rect, 0, 5, 4096, 8192, Globals.clock);
		} else {
			RenderUtil.drawLabel(2, hintText, rect, 0, 5, 4096, 4096, Globals.clock);
		}

		RenderUtil.copyStats(table, rect);
		// Rows are drawn only when the clip is pushed, and popClip is called only in that case.
		if (RenderUtil.clipAndPush(1, rect[1], rect[3])) {
			RenderUtil.computeViewport(RenderUtil.getGrid(table), rect);
			RenderUtil.setSize(columnLayout, rect[0], rect[1]);
			// i is the element and row is its row from rowOrder; key 67 draws only rows below 3.
			for (int i = 0; i < LevelGame.laneCount; ++i) {
				int row = rowOrder[i];
				if (key != 67 || row < 3) {
					int delta;
					if (key == 67) {
						// Key 67 rows slide out from the other side, and row reads slide position
						// 2 - row, so the rows enter in reverse order.
						delta = slidePos[2 - row] - Painter.screenWidth();
					} else {
						// With slidePos[row] at 0 the row is drawn a screen width to the left; at
						// the screen width it sits in place, and at twice the width it is a screen
						// width to the right.
						delta = Painter.screenWidth() - slidePos[row];
					}

					// Only element 0 is highlighted, using box 157 and separator 164 instead of
					// 160 and 163, and never in playMode 1.
					boolean highlighted = i == 0 && LevelGame.playMode != 1;
					boolean ranked = SoundPlayer.resultsIn || key == 67;
					boolean multiRound = key == 65 && LevelGame.roundCount > 1;
					boolean byTrackOrder = key == 66;
					// The row rect is split: iconRect takes column 0, rect keeps the part to its
					// right, and both then move by delta.
					RenderUtil.fillRect(table, rect, row);
					RenderUtil.placeRect(table, iconRect, row, 0);
					rect[0] += iconRect[2];
					rect[2] -= iconRect[2];
					rect[0] -= delta;
					iconRect[0] -= delta;
					Renderer.fillBox(rect, highlighted ? 157 : 160, true);
					// Separators are pulled left by 13 percent of the width of image 163 for each
					// step.
					int size = Painter.imageWidth(163) * 13 / 100;
					int separator = highlighted ? 164 : 163;
					int r;
					if (multiRound) {
						for (r = 0; r < 3; ++r) {
							if (r > 0) {
								// Separators sit at one third and two thirds of the cell width: x
								// 40, width 180 and size 13 give 87 and 134.
								Painter.drawImage(separator, rect[0] + r * rect[2] / 3 - size * r, rect[1]);
							}
						}
					}

					if (ranked) {
						Painter.drawImage(separator, rect[0] + 2 * rect[2] / 3 - (size << 1), rect[1]);
					}

					if (ranked) {
						// Ranked rows draw the competitor of the element in that row, taken from
						// standingsOrder for key 66 and from slotFlags otherwise; unranked rows
						// use the row number.
						int index = byTrackOrder ? SoundPlayer.standingsOrder[row] : LevelGame.slotFlags[row];
						Painter.drawImage(LevelGame.laneCompetitors[index] + 165, iconRect[0], iconRect[1]);
					} else {
						Painter.drawImage(LevelGame.laneCompetitors[row] + 165, iconRect[0], iconRect[1]);
					}

					// Columns 1 to 3 carry round slots 0 to 2; each pass re-reads its cell and
					// shifts it by delta.
					for (int j = 1; j < 4; ++j) {
						RenderUtil.placeRect(table, rect, row, j);
						rect[0] -= delta;
						int roundIndex = j - 1;
						if (roundIndex == 0) {
							if (key == 65) {
								labelText = Renderer.formatValue(LevelGame.roundScores[i][roundIndex], LevelGame.eventIndex, false, true);
								if (LevelGame.playMode != 1) {
									if (LevelGame.roundIndex == roundIndex && LevelGame.roundCount > 1) {
										// The timer for the current round is drawn inside the
										// cell.
										timers[row].drawInBox(rect);
									}

									// A score shows for any other round, and for the current round
									// once this row's timer has been started and has stopped.
									if (LevelGame.roundIndex != roundIndex || !timers[row].isRunning() && timersStarted > row) {
										RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
									}
								} else {
									RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
								}
							} else if (SoundPlayer.resultsIn || key == 67) {
								int value;
								if (key == 66) {
									// Place numbers print with a trailing dot, such as 3.
									value = Sensor.standingAt(row);
								} else {
									value = Sensor.placeAt(row);
								}

								RenderUtil.drawLabel(2, "" + value + ".", rect, 0, 0, 4096, 4096, Globals.clock);
							}
						}

						if (roundIndex == 1) {
							if (key == 64) {
								labelText = ResourceLoader.getString(82 + LevelGame.laneCompetitors[i]);
								RenderUtil.drawLabel(2, labelText, rect, 0, 0, 0, 4096, Globals.clock);
							} else if (key == 65 && LevelGame.roundCount > 1) {
								labelText = Renderer.formatValue(LevelGame.roundScores[i][roundIndex], LevelGame.eventIndex, false, true);
								// Round 1 scores appear only once that round has been reached.
								if (LevelGame.roundIndex >= roundIndex) {
									if (LevelGame.playMode != 1) {
										if (LevelGame.roundIndex == roundIndex && roundIndex != 0) {
											timers[row].drawInBox(rect);
										}

										if (LevelGame.roundIndex != roundIndex || !timers[row].isRunning() && timersStarted > row) {
											RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
										}
									} else {
										RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
									}
								}
							} else {
								labelText = ResourceLoader.getString(82 + LevelGame.laneCompetitors[i]);
								// Before results, the whole row is re-read so the name spans from
								// the icon to the row end, and its anchor comes from the width
								// ratio: a 150 pixel cell beside a 40 pixel icon gives 8192 * 150
								// / 190 = 6467, halved to 3233.
								if (!SoundPlayer.resultsIn) {
									RenderUtil.fillRect(table, rect, row);
									RenderUtil.placeRect(table, iconRect, row, 0);
									rect[0] += iconRect[2];
								     rect[2] -= iconRect[2];
									RenderUtil.drawLabel(2, labelText, rect, -delta, 0, 8192 * rect[2] / (rect[2] + iconRect[2]) >> 1, 4096, Globals.clock);
								} else {
									RenderUtil.drawLabel(2, labelText, rect, 0, 0, 0, 4096, Globals.clock);
								}
							}
						} else if (roundIndex == 2) {
							if (key == 65 && LevelGame.roundCount > 1 && LevelGame.roundIndex >= roundIndex) {
								labelText = Renderer.formatValue(LevelGame.roundScores[i][roundIndex], LevelGame.eventIndex, false, true);
								if (LevelGame.playMode != 1) {
									if (LevelGame.roundIndex == roundIndex) {
										timers[row].drawInBox(rect);
									}

									if (LevelGame.roundIndex != roundIndex || !timers[row].isRunning() && timersStarted > row) {
										RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
									}
								} else {
									RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
								}
							} else if (key == 64 || key == 67) {
								labelText = Renderer.formatValue(Sensor.scoreOf(i), LevelGame.eventIndex, false, true);
								RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
							} else if (key == 66 && (LevelGame.playMode == 2 && LapTracker.active || LevelGame.playMode == 1 && ReplayStore.playing)) {
								labelText = "" + LevelGame.lanePoints[i];
								RenderUtil.drawLabel(2, labelText, rect, 0, 0, 4096, 4096, Globals.clock);
							}
						}
					}
				}
			}

			RenderUtil.popClip();
		}

		// Only flag bits 4 and 8 reach the arrow drawing.
		int dirty = RenderUtil.computeDirtyFlags(RenderUtil.getGrid(table)) & 12;
		RenderUtil.copyStats(table, rect);
		if (!exiting) {
			Renderer.drawArrows(rect, dirty, 0, 94, litArrows, true);
		}

		if (key == 67) {
			// The event panel for key 67 uses the height eased in update.
			Hud.drawEvent(key, LevelGame.panelHeight, false, false);
		}
	}

	private BoardRenderer() {}
}
