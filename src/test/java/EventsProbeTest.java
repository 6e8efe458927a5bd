import org.junit.Test;

public class EventsProbeTest {
    static void p(String s) { System.out.println("## " + s); }
    @Test
    public void probe() {
        for (int idx : new int[] {6, 9, 10}) {
            EventPlay.practice(idx);
            EventPlay.run(40, 60000);
            p((48 + idx) + " fast " + EventPlay.result(1000) + " splits " + java.util.Arrays.toString(LevelGame.laneScores[0]));
            EventPlay.finish();
        }
        EventPlay.practice(11);
        long end = System.currentTimeMillis() + 90000;
        for (int i = 0; !LevelGame.roundRunning && System.currentTimeMillis() < end; i++) {
            Emu.press((i & 1) == 0 ? EventPlay.LEFT : EventPlay.RIGHT);
            Emu.sleep(40);
            int x = Scene.get(LevelGame.playerBodyId).position[0];
            if (LevelGame.flags[0] && x < -200 * 8192) Emu.press(EventPlay.FIRE);
        }
        StringBuilder sb = new StringBuilder();
        for (int h = 0; h < 10; h++) sb.append(Scene.get(LevelGame.rampIds[h]).attributes[0]).append(' ');
        p("59 " + EventPlay.result(1000) + " hurdles " + sb);
        EventPlay.finish();
    }
}
