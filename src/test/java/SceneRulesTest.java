import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules of the scene objects: particles run out, a new scene drops the old one, HUD figures. */
public class SceneRulesTest {
    @Test
    public void aParticleRunsThroughItsFramesRisesAndIsGoneAfterItsTime() {
        Scene.resetObjects();
        // 5 frames from image 203 over 50 hundredths of a second, rising 6 hundredths a step
        Scene dust = Scene.get(LevelBuilder.createFullSprite(0, 100, 1000, 0, 0, 0, 0, 203, 50, 5, 0, -6, 0));
        for (int step = 0; step < 12; step++)
            World.update();
        assertEquals(205, World.imageOf(dust));
        assertEquals(12 * (-6 * 8192 / 100), dust.position[2]);
        for (int step = 0; step < 13; step++)
            World.update();
        assertEquals("gone after 500 ms", 0, dust.kind);
    }

    @Test
    public void aSceneBuiltOverAnEarlierOneDropsWhatCameBeforeItsCamera() {
        Emu.toMenu();
        Scene.resetObjects();
        int old = LevelBuilder.createSprite(0, 1000, 430, 0);
        LevelGame.activeBodyId = LevelBuilder.createPointSprite(20, 0, 0, -350, 750);
        int kept = LevelBuilder.createSprite(0, 1000, 431, 0);
        Scene.prepare();
        assertEquals(0, Scene.get(old).kind);
        assertEquals(19, Scene.get(kept).kind);
        assertEquals(20, Scene.get(LevelGame.activeBodyId).kind);
    }

    @Test
    public void figuresInHundredthsShowTwoDecimals() {
        assertEquals("12.34", Hud.hundredths(1234));
        assertEquals("0.07", Hud.hundredths(7));
        assertEquals("-0.97", Hud.hundredths(-97));
    }
}
