/**
 * The objects that the bar and runway scenes add after their bar parts: the landing mat's front
 * and the officials' flag beside the bar.
 */
public final class LevelExtras {
    public static void build() {
        LevelBuilder.createSprite(-75, 1060, 246, 0);
        LevelBuilder.createSprite(120, 1180, 245, 0);
    }
}
