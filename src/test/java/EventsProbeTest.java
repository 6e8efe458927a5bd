import org.junit.Test;

public class EventsProbeTest {
    static void p(String s) { System.out.println("## " + s); }
    @Test
    public void probe() {
        EventPlay.practice(3);
        EventPlay.run(40, 20000);
        p("51 fast " + EventPlay.result(1000));
        EventPlay.finish(3);
        EventPlay.practice(3);
        EventPlay.run(150, 30000);
        p("51 slow " + EventPlay.result(1000) + " high " + GameBase.highScores[3] + " best " + GameBase.bestScores[3]);
        EventPlay.finish(3);
        EventPlay.practice(4);
        for (int r = 0; r < 3; r++) {
            if (r > 0) EventPlay.nextRound(r);
            long t0 = System.currentTimeMillis();
            while (Scene.get(LevelGame.playerBodyId).position[0] < -(r + 1) * 8192 * 3 && System.currentTimeMillis() - t0 < 20000) { Emu.press(EventPlay.LEFT); Emu.sleep(40); Emu.press(EventPlay.RIGHT); Emu.sleep(40);}
            Emu.press(EventPlay.FIRE);
            p("52 round " + r + " " + EventPlay.result(20000) + " power " + Athlete.getPower());
        }
        EventPlay.finish(4);
        p("state " + EventPlay.top() + " high " + GameBase.highScores[4] + " prim " + GameBase.primaryValues[4]);
    }
}
