/*
 * Starts each of the twelve intros, states 32 to 43, and records the active body's position. The
 * first frame must show object and panel pixels. After the event is reached, that same Scene
 * object, held from before the hand-over, must have moved in x or y.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1 of the event engine: each intro shows its scene, moves its camera and hands over. */
public class IntroTest {
    @Test
    public void eachIntroMovesItsCameraAndHandsOverToItsEvent() {
        for (int event = 0; event < 12; event++) {
            Practice.startIntro(event);
            Scene camera = Scene.get(LevelGame.activeBodyId);
            int x = camera.position[0];
            int y = camera.position[1];
            int frame[] = Practice.frame();
            assertTrue("intro " + (32 + event) + " shows its scene", Practice.objectPixels(frame) > 500);
            assertTrue("intro " + (32 + event) + " shows the event's name", Practice.count(frame, Hud.PANEL) > 0);
            assertTrue("intro " + (32 + event) + " hands over to its event", Practice.reachEvent(event, 20000));
            assertTrue("intro " + (32 + event) + " moves its camera", camera.position[0] != x || camera.position[1] != y);
        }
    }
}
