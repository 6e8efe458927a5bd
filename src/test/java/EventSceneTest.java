/*
 * Runs all twelve practice events, levels 48 to 59, one after another. For each one it starts the
 * intro, waits for the event and checks that the active body has kind 20. It then plays two runs
 * of 1500 and requires more than 500 object pixels in the frame and a changed position on the
 * object that mover picks for that level. For most levels it also requires the active body's x to
 * differ from what cameraStart gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2 of the event engine: each event's scene is built and drawn, and its objects move. */
public class EventSceneTest {
    @Test
    public void eachEventBuildsAndDrawsItsSceneAndMovesItsObjects() {
        for (int event = 0; event < 12; event++) {
            int level = 48 + event;
            Practice.startIntro(event);
            assertTrue("event " + level + " starts", Practice.reachEvent(event, 20000));
            assertEquals("event " + level + " has its camera", 20, Scene.get(LevelGame.activeBodyId).kind);
            Scene mover = mover(level);
            // The copy is needed because mover.position is the same array read again after play;
            // compared against itself, it would never show a change.
            int before[] = (int[]) mover.position.clone();
            Practice.run(1500);
            // These three levels use the thrown body as mover (see mover), so the fire key, -5, is
            // pressed between the two runs.
            if (level == 49 || level == 53 || level == 56)
                Emu.press(-5);
            Practice.run(1500);
            assertTrue("event " + level + " is drawn", Practice.objectPixels(Practice.frame()) > 500);
            assertTrue("event " + level + " moves kind " + mover.kind, before[0] != mover.position[0]
                    || before[1] != mover.position[1] || before[2] != mover.position[2]);
            // The camera check leaves out the thrown-body levels and level 50, whose mover is the
            // crowd.
            if (level != 49 && level != 53 && level != 56 && level != 50)
                assertNotEquals("the camera follows in " + level, 0, Scene.get(LevelGame.activeBodyId).position[0]
                        - cameraStart(level));
        }
    }

    /** The object that the event moves first: the jumper, the thrown body, the crowd, the pack or the runner. */
    private static Scene mover(int level) {
        switch (level) {
        case 48:
        case 55:
            return Scene.get(LevelGame.playerEnd);
        case 49:
        case 53:
        case 56:
            return Scene.get(LevelGame.thrownBodyId);
        case 50:
            return Scene.get(LevelGame.crowdIds[0]);
        case 54:
            return Scene.get(LevelGame.chaserIds[0]);
        default:
            return Scene.get(LevelGame.playerBodyId);
        }
    }

    /** Where LevelGame puts the event's camera, in fixed point. */
    private static int cameraStart(int level) {
        switch (level) {
        case 48:
        case 55:
            // Hundredths are scaled by 8192 (1 << 13) and divided by 100, so -500 gives -40960.
            // Levels without a case take their entry in levelOffsets, scaled the same way.
            return -500 * 8192 / 100;
        case 52:
            return -5000 * 8192 / 100;
        case 57:
            return -10030 * 8192 / 100;
        case 59:
            return -40030 * 8192 / 100;
        default:
            return LevelGame.levelOffsets[level - 48] * 8192 / 100;
        }
    }
}
