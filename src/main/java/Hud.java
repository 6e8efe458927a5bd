/**
 * What is drawn over an event: its figures in a panel that slides up from the foot of the screen
 * (LevelGame eases the panel's height, heading, in and out), the popup shown at each split, and
 * over an intro the event's name and round.
 */
public final class Hud {
    public static FrameAnimation popup = new FrameAnimation();

    static final int PANEL = 0x202840;
    static final int TEXT = 0xffffff;
    private static final int LIT = 0xffd020;
    private static final int UNLIT = 0x505870;
    /** The six frames of the split popup that LevelGame starts. */
    private static final int POPUP = 208;

    private static int level;

    public static void init(int level) {
        Hud.level = level;
        popup = new FrameAnimation();
        for (int frame = POPUP; frame <= POPUP + 5; frame++)
            World.load(frame);
    }

    public static void update() {
        popup.advance();
    }

    public static void draw() {
        popup.drawAt();
    }

    /** The event's name and round in a band across the lower part of the intro. */
    public static void drawIntro(int level) {
        int width = Painter.screenWidth();
        int line = Painter.fontHeight(1);
        int top = Painter.screenHeight() * 3 / 4 - line;
        Painter.setColor(PANEL);
        Painter.fillRect(0, top, width, 2 * line + 4);
        Painter.setColor(TEXT);
        drawCentred(1, ResourceLoader.getString(103 + LevelGame.eventIndex), top + 2);
        if (LevelGame.roundCount > 1)
            drawCentred(0, ResourceLoader.getString(116 + LevelGame.roundIndex), top + 2 + line);
    }

    /**
     * The event's figures in a panel of panelHeight pixels at the foot of the screen: round and
     * player, the score or time, and what LevelGame keeps for the event (bar, wind, power,
     * timers, cue lamps). A board over the event passes its own id; the event's figures are shown.
     * compact leaves out the second row, hideLamps the cue lamps.
     */
    public static void drawEvent(int level, int panelHeight, boolean compact, boolean hideLamps) {
        if (panelHeight <= 0)
            return;
        if (level < 48 || level > 59)
            level = Hud.level;
        int width = Painter.screenWidth();
        int height = Painter.screenHeight();
        int line = Painter.fontHeight(0);
        int top = height - panelHeight;
        Painter.setClip(0, top, width, panelHeight);
        Painter.setColor(PANEL);
        Painter.fillRect(0, top, width, panelHeight);
        Painter.setColor(TEXT);
        String round = (LevelGame.roundIndex + 1) + "/" + LevelGame.roundCount;
        if (LevelGame.laneCount > 1)
            round = round + "  P" + LevelGame.currentLane;
        Painter.drawString(0, round, 4, top + 4);
        String score = scoreText(level);
        Painter.drawString(1, score, width - 4 - Painter.stringWidth(1, score), top + 4);
        if (!compact)
            Painter.drawString(0, figureText(level), 4, top + 6 + line);
        if (!hideLamps)
            for (int lamp = 0; lamp < 3; lamp++) {
                Painter.setColor(LevelGame.flags != null && LevelGame.flags[lamp] ? LIT : UNLIT);
                Painter.fillRect(width - 4 - (3 - lamp) * (line + 2), top + 8 + line, line, line - 2);
            }
        Painter.setClip(0, 0, width, height);
    }

    /** The event's score so far: a time for the races, the bar, points, or a distance in metres. */
    private static String scoreText(int level) {
        switch (level) {
        case 51:
        case 54:
        case 57:
        case 58:
        case 59:
            return hundredths((LevelGame.roundRunning ? LevelGame.lastScore : LevelGame.gameTicks) / 10);
        case 48:
            return "" + LevelGame.barHeights[LevelGame.currentLane - 1];
        case 49:
        case 50:
            return LevelGame.lastScore < 0 ? "-" : "" + LevelGame.lastScore;
        default:
            return LevelGame.lastScore < 0 ? "-" : hundredths(LevelGame.lastScore);
        }
    }

    /** The second row: splits, wind and power, the pack's timer or the flight's fuel. */
    private static String figureText(int level) {
        switch (level) {
        case 49:
        case 53:
        case 56:
            return "W " + hundredths(LevelGame.wind) + "  P " + (LevelGame.bodyThrown
                    ? LevelGame.toUnits(LevelGame.throwPower) : Athlete.getPower());
        case 50:
            return "F " + RenderUtil.fromFixed(Math.max(0, Athlete.fuel)) + "  A " + RenderUtil.fromFixed(Athlete.altitude);
        case 54:
            return "P " + Athlete.getPower() + "  T " + LevelGame.getTimer();
        case 51:
        case 57:
        case 58:
        case 59:
            return "P " + Athlete.getPower() + "  " + (LevelGame.checkpoint - 1) + "/" + LevelGame.lapCount;
        default:
            return "P " + Athlete.getPower();
        }
    }

    /** A value in hundredths as units and two decimals, for example 1234 as 12.34. */
    static String hundredths(int value) {
        int magnitude = Math.abs(value);
        int cents = magnitude % 100;
        return (value < 0 ? "-" : "") + magnitude / 100 + (cents < 10 ? ".0" : ".") + cents;
    }

    private static void drawCentred(int style, String text, int y) {
        Painter.drawString(style, text, Painter.screenWidth() - Painter.stringWidth(style, text) >> 1, y);
    }
}
