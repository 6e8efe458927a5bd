/*
 * Calls the layout helpers directly. It wraps text at width 0, fills and then distributes a row of
 * four cells, and runs the round board for three lanes for 200 frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** Rules under the screens' layout: text wraps, rows share the height, the round board's rows. */
public class LayoutRulesTest {

	@Test(timeout = 10000)
	public void aCharacterWiderThanTheLineTakesALineOfItsOwn() {
		Emu.start();
		Object[] texts = RenderUtil.createTextBuffer(1);
		RenderUtil.getText(texts).append("ab");
		// At width 0 each character is wider than the line, so texts[2] ends up with one string
		// per character.
		RenderUtil.wrapText(texts, 0);
		assertArrayEquals(new String[] { "a", "b" }, (String[]) texts[2]);
	}

	@Test
	public void fixedAmountsComeOffBeforeTheWeightedShares() {
		int[][] rows = RenderUtil.createTree(1, 4);
		rows[3][0] = 9;
		// a fill starts at its offset
		GameController.fillArray(rows[3], 3, 1, 9);
		assertArrayEquals(new int[] { 9, 0, 0, 9 }, rows[3]);
		// The -10 entry takes a fixed 10. What is left of 118 beyond the 18 already held and that
		// 10 is 90, split as 45 onto each weight-1 cell. The weight-0 cell keeps its 9, and the
		// row sums to 118.
		RenderUtil.distribute(rows, 1, new int[] { 1, -10, 1, 0 }, 118);
		assertArrayEquals(new int[] { 9 + 45, 10, 45, 9 }, rows[3]);
	}

	@Test
	public void theRoundBoardOfFewerLanesRunsEachRowTimer() throws Exception {
		Emu.toMenu();
		LevelGame.playMode = 0;
		LevelGame.laneCount = 3;
		LevelGame.roundCount = 1;
		LevelGame.slotFlags = new int[] { 2, 0, 1 };
		// 200 update calls must be enough for every row timer of the three-lane board to finish,
		// which clears awaitingInput.
		BoardRenderer.initLevel(65);
		for (int frame = 0; frame < 200; frame++)
			BoardRenderer.update(65);
		Field awaiting = BoardRenderer.class.getDeclaredField("awaitingInput");
		awaiting.setAccessible(true);
		assertFalse("the last row timer has run", awaiting.getBoolean(null));
	}
}
