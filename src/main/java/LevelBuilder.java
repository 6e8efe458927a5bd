// Builds the runtime sprite/object graph for each level.
public final class LevelBuilder
{
    public static void buildLevelOne()
    {
        // Levels one to five each open with a kind-19 variant-5 background entity whose handle
        // goes into backgroundId, then a marker. createEntity and createMarker store y and depth
        // as given, without the toFixed conversion, so these large constants are passed already in
        // their stored form.
        LevelGame.backgroundId = createEntity(0, -1073741824, 202, -268435456, false);
        createMarker(201, -536870912, -107374182);
        // createDefaultSprite builds a kind-19 variant-1 object through createSpriteSized, putting
        // the last argument, here 25, into attribute slot 8.
        createDefaultSprite(-50000, 500, 442, 0, 25);
        // Variant-1 typed sprite. In its attribute array the width argument, 13492, comes before
        // the image's own width and height, and the height argument, 12574, sits in slot 6.
        createTypedSprite(1, -40875, 2840, 80, 0, 500, 13492, 12574, 105);
        createScaledSprite(1, -40000, 2833, 79, 13192, 24);
        createScaledSprite(1, -40, 2832, 78, 13192, 30);
        // hurdleIds holds one handle per ramp. Only the middle segment's handle is kept, so later
        // code that addresses a hurdle reaches that segment.
        LevelGame.hurdleIds = new int[10];
        for (int ramp = 0; ramp < 10; ramp++)
        {
            // Ramps are 3000 apart starting at -35000: ramp 0 sits at -35000 and ramp 9 at -35000
            // + 27000 = -8000.
            int rampX = -35000 + ramp * 3000;
            for (int segment = 0; segment < 3; segment++)
            {
                int spriteId = segment + 81;
                // Segments use sprite ids 81, 82 and 83 stacked upward. Each is 50 lower in y than
                // the one before, giving y values of 2830, 2780 and 2730.
                int segmentY = 2830 - segment * 50;
                int objectId = createSprite(rampX, segmentY, spriteId, 0);
                // Segment 1 is sprite 82 at y 2780; that handle is the one stored for the ramp.
                if (segment == 1)
                    LevelGame.hurdleIds[ramp] = objectId;
            }
        }
        // In createAnimatedSprite's parameter order the arguments are x -40030, y 2820, z -80,
        // sprite 66, frames 11 and yaw 409. Yaw is the only one of the three angles that is
        // stored, going into velocity[1].
        LevelGame.playerBodyId = createAnimatedSprite(-40030, 2820, 0, 409, 0, -80, 0, 66, 0, 11);
        // Each side gets exactly six spark handles. Slot 0 on each side uses scale 65536 and slots
        // 1 to 5 use 16384, so the index order here is the order other code sees.
        LevelGame.leftSparkIds = new int[6];
        LevelGame.rightSparkIds = new int[6];
        LevelGame.leftSparkIds[0] = createSimpleSprite(-39950, 1800, 439, 65536);
        LevelGame.leftSparkIds[1] = createSimpleSprite(-39100, 2550, 439, 16384);
        LevelGame.leftSparkIds[2] = createSimpleSprite(-38500, 2000, 440, 16384);
        LevelGame.leftSparkIds[3] = createSimpleSprite(-38100, 2100, 440, 16384);
        LevelGame.leftSparkIds[4] = createSimpleSprite(-37900, 2650, 441, 16384);
        LevelGame.leftSparkIds[5] = createSimpleSprite(-37300, 2150, 441, 16384);
        LevelGame.rightSparkIds[0] = createSimpleSprite(-36700, 1700, 439, 65536);
        LevelGame.rightSparkIds[1] = createSimpleSprite(-36300, 2250, 439, 16384);
        LevelGame.rightSparkIds[2] = createSimpleSprite(-35900, 2400, 440, 16384);
        LevelGame.rightSparkIds[3] = createSimpleSprite(-35300, 2300, 440, 16384);
        LevelGame.rightSparkIds[4] = createSimpleSprite(-34750, 2550, 441, 16384);
        LevelGame.rightSparkIds[5] = createSimpleSprite(-34200, 2250, 441, 16384);
        // Both light arrays have twelve slots. They are filled out of index order below, but every
        // index from 0 to 11 on both sides is assigned before the method ends.
        LevelGame.leftLightIds = new int[12];
        LevelGame.rightLightIds = new int[12];
        LevelGame.leftLightIds[0] = createSprite(-39000, 2500, 434, 0);
        LevelGame.leftLightIds[1] = createSprite(-38550, 2000, 435, 0);
        LevelGame.leftLightIds[2] = createSprite(-37275, 1900, 435, 0);
        LevelGame.rightLightIds[0] = createSprite(-36500, 2550, 434, 0);
        LevelGame.rightLightIds[1] = createSprite(-34775, 2000, 435, 0);
        LevelGame.rightLightIds[2] = createSprite(-35750, 2500, 434, 0);
        LevelGame.leftLightIds[3] = createSprite(-38900, 2870, 427, 0);
        LevelGame.leftLightIds[4] = createSprite(-39800, 2865, 430, 0);
        LevelGame.leftLightIds[5] = createSprite(-37500, 2685, 428, 0);
        LevelGame.leftLightIds[6] = createSprite(-38500, 2100, 432, 0);
        LevelGame.leftLightIds[7] = createSprite(-37900, 1600, 433, 0);
        LevelGame.leftLightIds[8] = createSprite(-38600, 2860, 430, 0);
        LevelGame.leftLightIds[9] = createSprite(-38300, 2675, 431, 0);
        LevelGame.leftLightIds[10] = createSprite(-37200, 2200, 432, 0);
        LevelGame.leftLightIds[11] = createSprite(-39600, 1500, 433, 0);
        LevelGame.rightLightIds[3] = createSprite(-36600, 2250, 429, 0);
        LevelGame.rightLightIds[4] = createSprite(-36900, 2865, 430, 0);
        LevelGame.rightLightIds[5] = createSprite(-35600, 2655, 431, 0);
        LevelGame.rightLightIds[6] = createSprite(-35900, 2100, 432, 0);
        LevelGame.rightLightIds[7] = createSprite(-35500, 1700, 433, 0);
        LevelGame.rightLightIds[8] = createSprite(-34300, 2870, 430, 0);
        LevelGame.rightLightIds[9] = createSprite(-34200, 2680, 431, 0);
        LevelGame.rightLightIds[10] = createSprite(-34900, 2050, 432, 0);
        LevelGame.rightLightIds[11] = createSprite(-35300, 1500, 433, 0);
        // These two sprites, and the beacons below, are created without keeping their handles, so
        // nothing stored in LevelGame refers to them.
        createSprite(-200, 2600, 438, 0);
        createSprite(-475, 2600, 437, 0);
        for (int beacon = 0; beacon < 8; beacon++)
        {
            // Beacons step left by 5000 while the sprite id counts down from 92. Beacon 0 is
            // sprite 92 at x 0, and beacon 7 is sprite 85 at x -35000, all at y 2690.
            int beaconX = beacon * -5000;
            int spriteId = 92 - beacon;
            createSprite(beaconX, 2690, spriteId, 0);
        }

    }

    // Shifts the x coordinate of every listed object by offset hundredths.
    public static void shiftEntries(int ids[], int offset)
    {
        // Each row allocated here is replaced by the object's own position array, so the += below
        // writes into that array rather than into a fresh copy. An empty ids array does nothing.
        int positions[][] = new int[ids.length][3];
        for (int index = 0; index < ids.length; index++)
        {
            positions[index] = Scene.get(ids[index]).position;
            // The offset is taken as hundredths on an 8192 scale: an offset of 100 adds 8192 and
            // an offset of 50 adds 4096. The product offset * 8192 overflows int when the offset's
            // magnitude is above 262143.
            positions[index][0] += offset * 8192 / 100;
        }

    }

    public static void buildLevelTwo()
    {
        // The background and marker match level one's arguments except the marker depth. The level
        // is laid out around x 0 rather than far to the left.
        LevelGame.backgroundId = createEntity(0, -1073741824, 202, -268435456, false);
        createMarker(201, -536870912, -16777216);
        // Compared with level one, the default sprite sits at x -3000, y 0 with 30 in slot 8.
        createDefaultSprite(-3000, 0, 442, 0, 30);
        // playerEnd receives the handle of this kind-22 object.
        LevelGame.playerEnd = createFixedSprite(-500, 1050, 163, -80, 234);
        // The spark arrays are re-allocated for this level with six slots each. Slot 0 on each
        // side again uses scale 65536 and the rest use 16384.
        LevelGame.leftSparkIds = new int[6];
        LevelGame.rightSparkIds = new int[6];
        LevelGame.leftSparkIds[0] = createSimpleSprite(-2800, 200, 439, 65536);
        LevelGame.leftSparkIds[1] = createSimpleSprite(-2100, 1050, 439, 16384);
        LevelGame.leftSparkIds[2] = createSimpleSprite(-1500, 400, 440, 16384);
        LevelGame.leftSparkIds[3] = createSimpleSprite(-1100, 600, 440, 16384);
        LevelGame.leftSparkIds[4] = createSimpleSprite(-900, 1050, 441, 16384);
        LevelGame.leftSparkIds[5] = createSimpleSprite(-300, 750, 441, 16384);
        LevelGame.rightSparkIds[0] = createSimpleSprite(300, 200, 439, 65536);
        LevelGame.rightSparkIds[1] = createSimpleSprite(600, 1050, 439, 16384);
        LevelGame.rightSparkIds[2] = createSimpleSprite(1100, 400, 440, 16384);
        LevelGame.rightSparkIds[3] = createSimpleSprite(1700, 600, 440, 16384);
        LevelGame.rightSparkIds[4] = createSimpleSprite(2350, 1050, 441, 16384);
        LevelGame.rightSparkIds[5] = createSimpleSprite(2900, 750, 441, 16384);
        // All twelve light slots on each side are assigned. Indices 0 to 3 are filled first on
        // both sides, then 4 to 11.
        LevelGame.leftLightIds = new int[12];
        LevelGame.rightLightIds = new int[12];
        LevelGame.leftLightIds[0] = createSprite(-2200, 700, 434, 0);
        LevelGame.leftLightIds[1] = createSprite(-1875, 300, 435, 0);
        LevelGame.leftLightIds[2] = createSprite(-1075, 250, 435, 0);
        LevelGame.leftLightIds[3] = createSprite(-575, 750, 434, 0);
        LevelGame.rightLightIds[0] = createSprite(2600, 700, 434, 0);
        LevelGame.rightLightIds[1] = createSprite(2475, 300, 435, 0);
        LevelGame.rightLightIds[2] = createSprite(1075, 250, 435, 0);
        LevelGame.rightLightIds[3] = createSprite(375, 750, 434, 0);
        LevelGame.leftLightIds[4] = createSprite(-2900, 1152, 430, 0);
        LevelGame.leftLightIds[5] = createSprite(-2600, 935, 431, 0);
        LevelGame.leftLightIds[6] = createSprite(-2100, 410, 432, 0);
        LevelGame.leftLightIds[7] = createSprite(-1600, 190, 433, 0);
        LevelGame.leftLightIds[8] = createSprite(-300, 1152, 430, 0);
        LevelGame.leftLightIds[9] = createSprite(-900, 935, 431, 0);
        LevelGame.leftLightIds[10] = createSprite(-1100, 410, 432, 0);
        LevelGame.leftLightIds[11] = createSprite(-600, 190, 433, 0);
        LevelGame.rightLightIds[4] = createSprite(2900, 1152, 430, 0);
        LevelGame.rightLightIds[5] = createSprite(2600, 935, 431, 0);
        LevelGame.rightLightIds[6] = createSprite(2100, 410, 432, 0);
        LevelGame.rightLightIds[7] = createSprite(1600, 190, 433, 0);
        LevelGame.rightLightIds[8] = createSprite(300, 1152, 430, 0);
        LevelGame.rightLightIds[9] = createSprite(900, 935, 431, 0);
        LevelGame.rightLightIds[10] = createSprite(1100, 410, 432, 0);
        LevelGame.rightLightIds[11] = createSprite(600, 190, 433, 0);
        createSprite(-300, 970, 437, 0);
        createSprite(300, 970, 438, 0);
        // The x position is taken from bestScores for the current event, so eventIndex
        // must be a valid index into that array.
        createSprite(LevelGame.bestScores[LevelGame.eventIndex], 950, 253, 0);
        // barPartIds is not allocated in this method, so it must already exist with at least six
        // entries.
        LevelGame.barPartIds[0] = createSprite(0, 1120, 247, 0);
        LevelGame.barPartIds[1] = createSprite(0, 1000, 248, 0);
        LevelGame.barPartIds[2] = createSprite(-7, 1120, 249, -146);
        LevelGame.barPartIds[3] = createSprite(-7, 1000, 250, -146);
        LevelGame.barPartIds[4] = createRefSprite(-12, 1120, -166, 9830, 251);
        LevelGame.barPartIds[5] = createTerrainSprite(-75, 950, 254);
        // LevelExtras.build runs after the bar parts are created and before the final typed
        // sprite.
        LevelExtras.build();
        // This final typed sprite is variant 1 with length 50. Level three builds the same object
        // but with length 8.
        createTypedSprite(1, -1000, 1220, 252, 0, 50, 24576, 19660, 105);
    }

    public static void buildLevelThree()
    {
        // Level three opens like level two, but its sparks and lights are created without storing
        // handles. leftSparkIds, rightSparkIds, leftLightIds and rightLightIds therefore keep
        // whatever an earlier builder left in them.
        LevelGame.backgroundId = createEntity(0, -1073741824, 202, -268435456, false);
        createMarker(201, -536870912, -16777216);
        createDefaultSprite(-3000, 0, 442, 0, 4);
        LevelGame.playerEnd = createFixedSprite(-500, 1050, 163, -80, 234);
        createSimpleSprite(-1050, 200, 439, 65536);
        createSimpleSprite(-800, 1050, 439, 16384);
        createSimpleSprite(-600, 400, 440, 16384);
        createSimpleSprite(100, 600, 440, 16384);
        createSimpleSprite(350, 1050, 441, 16384);
        createSimpleSprite(-200, 750, 441, 16384);
        createSprite(-200, 700, 434, 0);
        createSprite(275, 300, 435, 0);
        createSprite(-300, 970, 437, 0);
        createSprite(300, 970, 438, 0);
        createSprite(-100, 1152, 430, 0);
        createSprite(100, 935, 431, 0);
        createSprite(300, 410, 432, 0);
        createSprite(-600, 190, 433, 0);
        // The same six bar parts as level two are written into barPartIds, which this method also
        // never allocates. The array must already exist with at least six entries, or an exception
        // is thrown here.
        LevelGame.barPartIds[0] = createSprite(0, 1120, 247, 0);
        LevelGame.barPartIds[1] = createSprite(0, 1000, 248, 0);
        LevelGame.barPartIds[2] = createSprite(-7, 1120, 249, -146);
        LevelGame.barPartIds[3] = createSprite(-7, 1000, 250, -146);
        LevelGame.barPartIds[4] = createRefSprite(-12, 1120, -166, 9830, 251);
        LevelGame.barPartIds[5] = createTerrainSprite(-75, 950, 254);
        // LevelExtras.build is again called between the bar parts and the final typed sprite.
        LevelExtras.build();
        createTypedSprite(1, -1000, 1220, 252, 0, 8, 24576, 19660, 105);
    }

    public static void buildLevelFour()
    {
        // Level four reuses level one's background and marker arguments on a shorter track. The
        // default sprite is at -15000 with 10 in slot 8, and the typed and scaled sprites are at
        // -10875 and -10000 instead of -40875 and -40000.
        LevelGame.backgroundId = createEntity(0, -1073741824, 202, -268435456, false);
        createMarker(201, -536870912, -107374182);
        createDefaultSprite(-15000, 500, 442, 0, 10);
        createTypedSprite(1, -10875, 2840, 80, 0, 100, 13492, 12574, 105);
        createScaledSprite(1, -10000, 2833, 79, 13192, 24);
        createScaledSprite(1, -40, 2832, 78, 13192, 30);
        // None of level four's sprite handles are stored except playerBodyId at the end. The
        // spark, light and hurdle arrays are left as an earlier builder set them.
        createSimpleSprite(-100, 2200, 439, 32768);
        createSimpleSprite(-1200, 1800, 439, 65536);
        createSimpleSprite(-2800, 2600, 439, 16384);
        createSimpleSprite(-3700, 2300, 439, 16384);
        createSimpleSprite(-4900, 2100, 439, 32768);
        createSimpleSprite(-5900, 2700, 439, 32768);
        createSimpleSprite(-7400, 2100, 439, 16384);
        createSimpleSprite(-8400, 2200, 439, 32768);
        createSimpleSprite(-9600, 2250, 439, 16384);
        createSimpleSprite(-400, 2300, 440, 32768);
        createSimpleSprite(-2300, 1700, 440, 65536);
        createSimpleSprite(-4600, 1900, 440, 32768);
        createSimpleSprite(-5600, 1900, 440, 24576);
        createSimpleSprite(-6300, 2100, 440, 16384);
        createSimpleSprite(-8600, 2500, 440, 24576);
        createSimpleSprite(-9300, 2600, 440, 32768);
        createSimpleSprite(-700, 2600, 441, 32768);
        createSimpleSprite(-1100, 2200, 441, 16384);
        createSimpleSprite(-1500, 1900, 441, 32768);
        createSimpleSprite(-1900, 2300, 441, 49152);
        createSimpleSprite(-3500, 2300, 441, 16384);
        createSimpleSprite(-4400, 2400, 441, 32768);
        createSimpleSprite(-5200, 2200, 441, 16384);
        createSimpleSprite(-6500, 2700, 441, 32768);
        createSimpleSprite(-7500, 2200, 441, 16384);
        createSimpleSprite(-9700, 2100, 441, 32768);
        createSimpleSprite(-10200, 2300, 441, 16384);
        createSprite(-100, 2860, 430, 0);
        createSprite(-1200, 2870, 430, 0);
        createSprite(-3000, 2865, 430, 0);
        createSprite(-3900, 2870, 430, 0);
        createSprite(-5900, 2860, 430, 0);
        createSprite(-10100, 2865, 430, 0);
        createSprite(-300, 2690, 431, 0);
        createSprite(200, 2670, 431, 0);
        createSprite(-800, 2680, 431, 0);
        createSprite(-2200, 2675, 431, 0);
        createSprite(-3400, 2670, 431, 0);
        createSprite(-9400, 2675, 431, 0);
        createSprite(-500, 2000, 432, 0);
        createSprite(-1200, 2100, 432, 0);
        createSprite(-2500, 2200, 432, 0);
        createSprite(-4600, 2000, 432, 0);
        createSprite(-8700, 2100, 432, 0);
        createSprite(-9200, 2200, 432, 0);
        createSprite(0, 1600, 433, 0);
        createSprite(-2400, 1600, 433, 0);
        createSprite(-3800, 1500, 433, 0);
        createSprite(-7200, 1700, 433, 0);
        createSprite(-8400, 1600, 433, 0);
        createSprite(-7400, 2865, 427, 0);
        createSprite(-9700, 2870, 427, 0);
        createSprite(-10200, 2680, 428, 0);
        createSprite(-8700, 2670, 428, 0);
        createSprite(-7200, 2675, 428, 0);
        createSprite(-3700, 2670, 428, 0);
        createSprite(-6700, 2250, 429, 0);
        createSprite(-7900, 2200, 429, 0);
        createSprite(-200, 2600, 438, 0);
        createSprite(-475, 2600, 437, 0);
        createSprite(-750, 2550, 434, 0);
        createSprite(-250, 1900, 435, 0);
        createSprite(-7750, 2550, 434, 0);
        createSprite(-3250, 1900, 435, 0);
        createSprite(-6750, 2650, 434, 0);
        createSprite(-9250, 2100, 435, 0);
        // Three copies of sprite 436 share y 501 and are spread from x -11000 to 1000.
        createSprite(-11000, 501, 436, 0);
        createSprite(-6000, 501, 436, 0);
        createSprite(1000, 501, 436, 0);
        createSprite(0, 2690, 86, 0);
        createSprite(-5000, 2690, 85, 0);
        // The player body is created last here, at x -10030 with z -60, compared with z -80 in
        // level one.
        LevelGame.playerBodyId = createAnimatedSprite(-10030, 2800, 0, 409, 0, -60, 0, 66, 0, 11);
    }

    public static void buildLevelFive()
    {
        // Level five uses a different background depth and marker depth from the other levels. Its
        // objects spread vertically from about -8000 to 6700 instead of along x.
        LevelGame.backgroundId = createEntity(0, -1073741824, 202, -33554432, false);
        createMarker(201, -536870912, -23860929);
        createDefaultSprite(-8500, -17000, 442, 0, 4);
        // Scales here run up to 524288, well above the 16384 to 65536 used in the other levels.
        createSimpleSprite(-1000, 2600, 439, 131072);
        createSimpleSprite(150, 1600, 440, 524288);
        createSimpleSprite(-1500, -4000, 441, 524288);
        createSimpleSprite(160, 5000, 440, 65536);
        createSimpleSprite(500, -5000, 439, 524288);
        createSprite(-1000, -8000, 436, 0);
        createSprite(250, 3800, 435, 0);
        createSprite(-150, 5500, 431, 0);
        createSprite(150, 6700, 427, 0);
        createSprite(-350, 2500, 444, 0);
        createSprite(210, 5739, 443, 0);
        createSprite(-155, 6300, 445, 0);
        createSprite(-350, 4000, 429, 0);
        createSprite(-700, 0, 433, 0);
        createSprite(700, 0, 433, 0);
        createSprite(300, 1000, 433, 0);
        createSprite(400, 4000, 432, 0);
        // Only events 1, 5 and 8 create a thrown body; any other event leaves thrownBodyId as
        // it was. Events 1 and 5 return early, so nothing may be added after these blocks
        // expecting to run for them.
        if (LevelGame.eventIndex == 1)
        {
            // Arguments map to variant 2, x 0, y 7740, z -150, speed 150, range 20, period 1000,
            // velocityX 0 and velocityY -1000. Event 5 differs only in velocityY, which is 0
            // there.
            LevelGame.thrownBodyId
                = createTimedObject(18, 2, 0, 7740, -150, 150, 20, 1000, 0, -1000, 0);
            createSprite(0, 4800, 290, 0);
            return;
        }
        if (LevelGame.eventIndex == 5)
        {
            LevelGame.thrownBodyId
                = createTimedObject(18, 2, 0, 7740, -150, 150, 20, 1000, 0, 0, 0);
            // Sprites come in pairs at x -150 and 165, stepping down from y 5740 to -7260. The
            // last two pairs reuse sprite 301.
            createSprite(-150, 5740, 293, 0);
            createSprite(165, 5740, 293, 0);
            createSprite(-150, 3740, 297, 0);
            createSprite(165, 3740, 297, 0);
            createSprite(-150, 1740, 299, 0);
            createSprite(165, 1740, 299, 0);
            createSprite(-150, -1260, 300, 0);
            createSprite(165, -1260, 300, 0);
            createSprite(-150, -4260, 301, 0);
            createSprite(165, -4260, 301, 0);
            createSprite(-150, -7260, 301, 0);
            createSprite(165, -7260, 301, 0);
            createSprite(180, 4800, 446, 0);
            return;
        }
        if (LevelGame.eventIndex == 8)
        {
            // Event 8 uses variant 1 with speed 250 and does not return. Any code added after this
            // block would also run for event 8 and for every event other than 1 and 5.
            LevelGame.thrownBodyId
                = createTimedObject(18, 1, 0, 7740, -150, 250, 20, 1000, 0, 0, 0);
            createSprite(180, 4800, 446, 0);
        }
    }

    public static void buildStage(int stage)
    {
        // Every stage object is placed relative to levelOffsets[stage], so stage must be a valid
        // index into that array. The background sits at half the offset with tiling on. For
        // example, an offset of 10000 puts the background at 5000.
        LevelGame.backgroundId = createEntity(LevelGame.levelOffsets[stage] / 2, -1073741824, 455, 835132529, true);
        createSpriteSized(LevelGame.levelOffsets[stage] - 5000, 400, 456, 0, 0, 1050, -1);
        createTypedSprite(1, LevelGame.levelOffsets[stage] - 5000, 1220, 457, 0, 10, 40960, 14336, 86);
        // Stage 2 skips the lamp arrays entirely, so leftLightIds and rightLightIds keep their
        // previous contents for that stage.
        if (stage != 2)
        {
            LevelGame.leftLightIds = new int[12];
            LevelGame.rightLightIds = new int[12];
            for (int lamp = 0; lamp < 6; lamp++)
            {
                // Lamps 0 to 5 step 200 apart. With offset 0, left lamps run from x 0 to 1000 and
                // right lamps from 1000 to 2000, so left lamp 5 and right lamp 0 share x offset +
                // 1000. Slots 0 to 5 hold sprite 190 at y 1200 and slots 6 to 11 hold sprite 191
                // at y 1000.
                LevelGame.leftLightIds[lamp] = createSprite(LevelGame.levelOffsets[stage] + lamp * 200, 1200, 190, 0);
                LevelGame.leftLightIds[lamp + 6]
                    = createSprite(LevelGame.levelOffsets[stage] + lamp * 200, 1000, 191, 0);
                LevelGame.rightLightIds[lamp]
                    = createSprite(LevelGame.levelOffsets[stage] + 1000 + lamp * 200, 1200, 190, 0);
                LevelGame.rightLightIds[lamp + 6] = createSprite(
                    LevelGame.levelOffsets[stage] + 1000 + lamp * 200,
                    1000,
                    191,
                    0
                );
            }

            // The three sprites 458, 459 and 460 are placed once at the stage offset and once at x
            // 0.
            createSprite(LevelGame.levelOffsets[stage], 1160, 458, 0);
            createSprite(LevelGame.levelOffsets[stage], 1100, 459, 0);
            createSprite(LevelGame.levelOffsets[stage], 1020, 460, 0);
            createSprite(0, 1160, 458, 0);
            createSprite(0, 1100, 459, 0);
            createSprite(0, 1020, 460, 0);
            // Outside stage 2 the player body uses sprite 447 with 8 frames. It starts 70 left of
            // the offset at z 0, with yaw 0.
            LevelGame.playerBodyId = createAnimatedSprite(
                LevelGame.levelOffsets[stage] - 70,
                1100,
                0,
                0,
                0,
                0,
                0,
                447,
                0,
                8
            );
        } else
        {
            // On stage 2 the player body uses sprite 368 with 1 frame at the offset itself and z
            // -50. A mode-3 moving sprite 369 is placed just beside it.
            LevelGame.playerBodyId = createAnimatedSprite(
                LevelGame.levelOffsets[stage],
                1100,
                0,
                0,
                0,
                -50,
                0,
                368,
                0,
                1
            );
            createMovingSprite(LevelGame.levelOffsets[stage] - 5, 1135, 369, 0, 3);
        }
        // These two sprites sit 20000 to either side of the offset and far up in y, with negative
        // depths of -9000 and -12000.
        createSprite(LevelGame.levelOffsets[stage] - 20000, -50000, 462, -9000);
        createSprite(LevelGame.levelOffsets[stage] + 20000, -60000, 461, -12000);
        if (LevelGame.levelId == 54)
        {
            // Only level 54 allocates chaserIds. For any other level the field keeps its earlier
            // value.
            LevelGame.chaserIds = new int[5];
            // Each chaser is a variant-3 timed object at offset + 2000, with velocity[0] set to
            // -500. y steps down by 40, so chasers 0 to 4 sit at y 1130, 1090, 1050, 1010 and 970.
            for (int chaser = 0; chaser < 5; chaser++)
                LevelGame.chaserIds[chaser]
                    = createTimedObject(
                        18,
                        3,
                        LevelGame.levelOffsets[stage] + 2000,
                        1130 - chaser * 40,
                        0,
                        0,
                        0,
                        0,
                        -500,
                        0,
                        0
                    );
        } else
        if (LevelGame.levelId == 58)
        {
            // For level 58, layers 0 to 3 place sprites 88, 87, 86 and 85 at x 0, -5000, -10000
            // and -15000, all at y 1001.
            for (int layer = 0; layer < 4; layer++)
                createSprite(layer * -5000, 1001, 88 - layer, 0);

        }
        // The moving sprite's handle is stored in propId.
        LevelGame.propId = createMovingSprite(
            -100,
            1100,
            472,
            0,
            5
        );
    }

    public static void buildSpawnTables()
    {
        // Unlike the level builders, this background is passed small raw y and depth values with
        // tiling on.
        LevelGame.backgroundId = createEntity(0, -1000, 372, -500, true);
        // The player body's limit slot, attribute 3, is set to Integer.MAX_VALUE.
        LevelGame.playerBodyId = createAnimatedSprite(
            0,
            1000,
            0,
            0,
            0,
            -200,
            Integer.MAX_VALUE,
            362,
            0,
            6
        );
        // The grid holds six rows of six path sprites. Column c uses sprite 356 + c, so ids run
        // from 356 to 361.
        LevelGame.gridIds = new int[6][6];
        LevelGame.sideIds = new int[2];
        for (int row = 0; row < 6; row++)
        {
            for (int column = 0; column < 6; column++)
                LevelGame.gridIds[row][column]
                    = createPathSprite(
                        row != 0 ? 40 + 10 * (column % 3) : -40 - 10 * (column % 3),
                        1000,
                        0,
                        0,
                        0,
                        -100,
                        column + 356
                    );

        }

        // The two side objects use sprites 373 and 374 with roll -20 stored in velocity[2].
        // positionUnits moves them when it is called with a negative row.
        for (int side = 0; side < 2; side++)
            LevelGame.sideIds[side]
                = createPathSprite(0, 1000, 0, 0, 0, -20, side + 373);

        // Six spawn flags are created. As a new Java boolean array they all start false.
        LevelGame.spawnedFlags = new boolean[6];
        // The six crowd groups fill consecutive slots 0-2, 3-8, 9-20, 21-24, 25-32 and 33-42.
        // Their sizes 3+6+12+4+8+10 add up to exactly 43.
        LevelGame.crowdIds = new int[43];
        for (int first = 0; first < 3; first++)
            LevelGame.crowdIds[first]
                = createMovingSprite(-400 - 50 * GameController.randomInt(1 + (first << 1)), 1100 - GameController.randomInt(1 + first * 20), 379, 2000 + GameController.randomInt(first + 1) * 200, 3);

        for (int second = 0; second < 6; second++)
            LevelGame.crowdIds[second + 3]
                = createMovingSprite(-600 - GameController.randomInt(1 + second * 20), 900 + GameController.randomInt(second + 1) * 10, 382, 3000 + GameController.randomInt(1 + second * 50), 3);

        for (int third = 0; third < 12; third++)
            LevelGame.crowdIds[third + 9]
                = createMovingSprite(-2000 - GameController.randomInt(1 + third * 10), 600 - GameController.randomInt(third + 1) * 20, 375, 5000 + GameController.randomInt(1 + third * 5), 4);

        for (int fourth = 0; fourth < 4; fourth++)
            LevelGame.crowdIds[fourth + 21]
                = createMovingSprite(600 - GameController.randomInt(1 + fourth * 20), 1100 - GameController.randomInt(fourth + 1) * 20, 385, 1500 + GameController.randomInt(1 + fourth * 50), 3);

        for (int fifth = 0; fifth < 8; fifth++)
            LevelGame.crowdIds[fifth + 25]
                = createMovingSprite(1500 + GameController.randomInt(1 + fifth * 30), 900 + GameController.randomInt(fifth + 1) * 20, 388, 2500 + GameController.randomInt(1 + fifth * 100), 3);

        for (int sixth = 0; sixth < 10; sixth++)
            LevelGame.crowdIds[sixth + 33]
                = createMovingSprite(-2800 + GameController.randomInt(1 + sixth * 5), 750 + GameController.randomInt(sixth + 1) * 20, 391, 4000 + GameController.randomInt(1 + sixth * 20), 3);

        // The five sprite-394 objects are the only ones here created with positive depths, from
        // 300 to 450.
        createSprite(0, 400, 394, 300);
        createSprite(-200, 300, 394, 450);
        createSprite(-500, 500, 394, 400);
        createSprite(300, 450, 394, 350);
        createSprite(600, 250, 394, 350);
    }

    // A row of -1 or less repositions the two side objects instead of a grid row.
    public static void positionUnits(int row, int baseZ)
    {
        // Any row of 0 or more must be below 6 to index gridIds. Row -1 or less takes the side
        // branch and never touches gridIds.
        if (row > -1)
        {
            for (int unit = 0; unit < 6; unit++)
            {
                // z is pushed back from baseZ by 4096 plus 8192 times (unit * 10 + random) / 100.
                // For unit 2 and random 5 that is 8192 * 25 / 100 = 2048, giving baseZ - 6144.
                Scene.get(LevelGame.gridIds[row][unit]).position[2]
                    = -4096 + baseZ - 8192 * (unit * 10 + GameController.randomInt(20)) / 100;
                // 81920 equals 8192 * 1000 / 100, and a random amount on the same scale is
                // subtracted from it. Each coordinate draws its own randomInt.
                Scene.get(LevelGame.gridIds[row][unit]).position[1]
                    = 81920 - 8192 * GameController.randomInt(20) / 100;
                // Odd rows go to positive x and even rows to negative x, with a random amount
                // pulling toward zero. For example, row 1, unit 4 and random 3 give 8192 * 47 /
                // 100 = 3850.
                Scene.get(LevelGame.gridIds[row][unit]).position[0]
                    = row % 2 != 0
                    ? 8192 * (40
                    + 10 * (unit % 3) - GameController.randomInt(10)) / 100
                    : 8192 * (-40 - 10 * (unit % 3) + GameController.randomInt(10)) / 100;
            }

        } else
        {
            for (int side = 0; side < 2; side++)
            {
                // 0x1999 is 6553. Side objects are placed ahead of baseZ, and side 1 adds a
                // further 8192 * 20 / 100 = 1638.
                Scene.get(LevelGame.sideIds[side]).position[2]
                    = 0x1999 + baseZ + 8192 * (side * 20 + GameController.randomInt(20)) / 100;
                // With random 0, side 0 lands at x -4096 and side 1 at -4096 + 1638 = -2458.
                Scene.get(LevelGame.sideIds[side]).position[0]
                    = -4096 + 8192 * (side * 20 + GameController.randomInt(20)) / 100;
            }

        }
    }

    public static void buildBonusLevel()
    {
        // The bonus level builds its track before its background. backgroundId is assigned further
        // down rather than first, as it is in the other builders.
        createTypedSprite(0, -5400, 1730, 416, -100, 30, 16384, 14524, 86);
        createBlockSprite(-5503, 1730, 417, -91, 31, 0);
        createBlockSprite(-5522, 1730, 419, -76, 28, -682);
        // railX runs -5200, -5050, and so on up to -50, which is 35 steps. Each step places sprite
        // 420 at depth -25 and sprite 423 at depth 15.
        for (int railX = -5200; railX < 0; railX += 150)
        {
            createSprite(railX, 1730, 420, -25);
            createSprite(railX, 1730, 423, 15);
        }

        createBlockSprite(-5310, 1529, 418, -100, 37, -1638);
        // A kind-35 variant-2 object whose five attributes hold two converted span ends, two equal
        // constants, and a converted -100. Its x and y are set on the lines that follow.
        int spanId = Scene.create(35, 2).handle;
        Scene.get(spanId).attributes = (new int[] {
                    RenderUtil.toFixed(-5300) / 100,
                    RenderUtil.toFixed(5280) / 100,
                    5585166,
                    5585166,
                    RenderUtil.toFixed(-100) / 100
                });
        Scene.get(spanId).position[0]
            = RenderUtil.toFixed(1530) / 100;
        Scene.get(spanId).position[1]
            = RenderUtil.toFixed(1730) / 100;
        createSprite(-1000, 1531, 194, -125);
        createSprite(-700, 1531, 195, -125);
        createSprite(-400, 1531, 196, -125);
        createSprite(-15, 1730, 192, -100);
        createSprite(-20, 1530, 193, -100);
        LevelGame.backgroundId = createEntity(0, -1073741824, 202, -357913941, false);
        createMarker(201, -536870912, -67108864);
        // The player body starts at x -5000 with z -180, 12 frames and yaw 409.
        LevelGame.playerBodyId = createAnimatedSprite(-5000, 1630, 0, 409, 0, -180, 0, 66, 0, 12);
        createSprite(150, 1430, 424, 0);
        // Columns 1 to 9 give x 100 to 900. Each column places sprite 190 at y 1730 and sprite 191
        // at y 1530.
        for (int column = 1; column < 10; column++)
        {
            for (int level = 0; level < 2; level++)
                createSprite(column * 100, 1730 - level * 200, level + 190, 0);

        }

        // Like buildLevelTwo, these x positions depend on bestScores[eventIndex], offset by
        // 15.
        createSprite(LevelGame.bestScores[LevelGame.eventIndex] + 15, 1740, 425, 0);
        createSprite(LevelGame.bestScores[LevelGame.eventIndex] + 15, 1510, 426, 0);
        // Sprite 199 is placed twice, at -1000 and -4600, with no handles kept.
        createSprite(-3000, 800, 197, 0);
        createSprite(100, 300, 198, 0);
        createSprite(-1000, -400, 199, 0);
        createSprite(-4600, -500, 199, 0);
    }

    private static int createSpriteSized(
        int x,
        int y,
        int spriteId,
        int reserved,
        int depth,
        int span,
        int count
    )
    {
        // Kind-19 variant-1 object using the shared twelve-slot layout. Depth is converted into
        // slot 3, span into slot 4, and count is stored raw in slot 8.
        int objectId = Scene.create(19, 1).handle;
        Scene.get(objectId).attributes
            = (new int[] {
                spriteId, Painter.imageWidth(spriteId), Painter.imageHeight(spriteId), RenderUtil.toFixed(depth) / 100, RenderUtil.toFixed(span) / 100, 0, 0, 0, count, 0,
                0, 0
            });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        // Unlike createSprite, this helper also writes z explicitly as converted 0.
        Scene.get(objectId).position[2] = RenderUtil.toFixed(0) / 100;
        return objectId;
    }

    private static int createFixedSprite(int x, int y, int spriteId, int z, int slotValue)
    {
        int objectId = Scene.create(22, 0).handle;
        Scene.get(objectId).attributes = (new int[] {234, RenderUtil.toFixed(-80) / 100});
        Scene.get(objectId).position[0] = RenderUtil.toFixed(-500) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(1050) / 100;
        Scene.get(objectId).position[2] = RenderUtil.toFixed(-80) / 100;
        Scene.get(objectId).velocity[0] = 163;
        return objectId;
    }

    private static int createEntity(int x, int y, int spriteId, int depth, boolean tiled)
    {
        // Kind-19 variant-5 object. Only x goes through toFixed / 100. y goes into position[1] and
        // depth into slot 3 unchanged, and the tiled flag becomes 1 or 0 in slot 10.
        int objectId = Scene.create(19, 5).handle;
        Scene.get(objectId).attributes
            = (new int[] {
                spriteId, Painter.imageWidth(spriteId), Painter.imageHeight(spriteId), depth, 0, 0, 0, 0, 0, 0,
                tiled ? 1 : 0, 0
            });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = y;
        return objectId;
    }

    /**
     * Only y is set in position; x is left at whatever Scene.create gives.
     */
    private static int createMarker(int spriteId, int y, int depth)
    {
        // Kind-19 variant-8 object. Like createEntity, it stores y and depth without conversion.
        int objectId = Scene.create(19, 8).handle;
        Scene.get(objectId).attributes = (new int[] {
                    201, Painter.imageWidth(201), Painter.imageHeight(201), depth, 0, 0, 0, 0, 0, 0,
                    0, 0
                });
        Scene.get(objectId).position[1] = y;
        return objectId;
    }

    private static int createSimpleSprite(int x, int y, int spriteId, int scale)
    {
        // A variant-0 scaled sprite with duration 0.
        return createScaledSprite(0, x, y, spriteId, scale, 0);
    }

    private static int createRefSprite(int x, int y, int z, int scale, int spriteId)
    {
        int objectId = Scene.create(23, 0).handle;
        Scene.get(objectId).attributes = (new int[] {
                    251, 9830
                });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(-12) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(1120) / 100;
        Scene.get(objectId).position[2] = RenderUtil.toFixed(-166) / 100;
        return objectId;
    }

    private static int createScaledSprite(int variant, int x, int y, int spriteId, int scale, int duration)
    {
        // Kind-34 object with a three-slot attribute array holding sprite, scale and duration.
        // Only x and y are converted and set; z is not written.
        int objectId = Scene.create(34, variant).handle;
        Scene.get(objectId).attributes = (new int[] {
                    spriteId, scale, duration
                });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        return objectId;
    }

    private static int createTerrainSprite(int x, int y, int spriteId)
    {
        int objectId = Scene.create(19, 6).handle;
        Scene.get(objectId).attributes = (new int[] {
                    254, Painter.imageWidth(254), Painter.imageHeight(254), 0, 0, 0, 0, 0, 0, 0,
                    0, 0
                });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(-75) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(950) / 100;
        return objectId;
    }

    private static int createBlockSprite(int x, int y, int spriteId, int depth, int length, int tilt)
    {
        // Kind-19 variant-7 object. Depth is converted into slot 3, length goes raw into slot 8
        // and tilt raw into slot 9, and z is written as 0.
        int objectId = Scene.create(19, 7).handle;
        Scene.get(objectId).attributes
            = (new int[] {
                spriteId, Painter.imageWidth(spriteId), Painter.imageHeight(spriteId), RenderUtil.toFixed(depth) / 100, 0, 0, 0, 0, length, tilt,
                0, 0
            });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        Scene.get(objectId).position[2] = 0;
        return objectId;
    }

    private static int createPathSprite(
        int x,
        int y,
        int z,
        int pitch,
        int yaw,
        int roll,
        int spriteId
    )
    {
        // Kind-24 object whose attributes hold the sprite id followed by 0. Roll is stored in
        // velocity[2], and velocity slots 0 and 1 are cleared.
        int objectId = Scene.create(24, 0).handle;
        Scene.get(objectId).attributes = (new int[] {spriteId, 0});
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(1000) / 100;
        Scene.get(objectId).position[2] = RenderUtil.toFixed(0) / 100;
        Scene.get(objectId).velocity[0] = 0;
        Scene.get(objectId).velocity[1] = 0;
        Scene.get(objectId).velocity[2] = roll;
        return objectId;
    }

    /**
     * The common static sprite: twelve slots with the sprite's width and height read from
     * Painter. Depth is in hundredths through toFixed / 100. x and y are converted the same
     * way, and z is not set.
     */
    public static int createSprite(int x, int y, int spriteId, int depth)
    {
        // Kind-19 variant 0. The other kind-19 helpers differ from this one by variant (1, 3, 5,
        // 6, 7, 8) and by which of the twelve slots they fill beyond sprite, width, height and
        // depth.
        int objectId = Scene.create(19, 0).handle;
        Scene.get(objectId).attributes
            = (new int[] {
                spriteId, Painter.imageWidth(spriteId), Painter.imageHeight(spriteId), RenderUtil.toFixed(depth) / 100, 0, 0, 0, 0, 0, 0,
                0, 0
            });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        return objectId;
    }

    private static int createDefaultSprite(int x, int y, int spriteId, int depth, int count)
    {
        // Delegates to createSpriteSized with depth and span 0, so only count and position vary
        // between calls.
        return createSpriteSized(
            x,
            y,
            442,
            0,
            0,
            0,
            count
        );
    }

    private static int createAnimatedSprite(
        int x,
        int y,
        int pitch,
        int yaw,
        int roll,
        int z,
        int limit,
        int spriteId,
        int phase,
        int frames
    )
    {
        // Kind-17 object with attributes holding sprite, frames, 0 and limit. x, y and z are
        // converted, and yaw goes into velocity[1] with the other two velocity slots cleared.
        int objectId = Scene.create(17, 0).handle;
        Scene.get(objectId).attributes = (new int[] {spriteId, frames, 0, limit});
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        Scene.get(objectId).position[2] = RenderUtil.toFixed(z) / 100;
        Scene.get(objectId).velocity[0] = 0;
        Scene.get(objectId).velocity[1] = yaw;
        Scene.get(objectId).velocity[2] = 0;
        return objectId;
    }

    public static int createFullSprite(
        int kind,
        int x,
        int y,
        int z,
        int angle,
        int speedX,
        int speedY,
        int spriteId,
        int frames,
        int delay,
        int range,
        int period,
        int flags
    )
    {
        // Kind-21 object with an eleven-slot attribute array. Frames go in slot 5, delay in slot 8
        // and period in slot 9.
        int objectId = Scene.create(21, 0).handle;
        Scene.get(objectId).attributes
            = (new int[] {
                spriteId, Painter.imageWidth(spriteId), Painter.imageHeight(spriteId), RenderUtil.toFixed(0) / 100, 0, frames, 0, 0, delay,
                period, 0
            });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        Scene.get(objectId).velocity[0] = RenderUtil.toFixed(0);
        Scene.get(objectId).velocity[1] = RenderUtil.toFixed(0);
        return objectId;
    }

    public static int createTypedSprite(
        int variant,
        int x,
        int y,
        int spriteId,
        int z,
        int length,
        int width,
        int height,
        int style
    )
    {
        // Kind-33 object with an eight-slot layout that differs from kind 19. Slot 1 is the width
        // argument, slots 2 and 3 are the image size, slot 5 is length, slot 6 is the height
        // argument and slot 7 is style.
        int objectId = Scene.create(33, variant).handle;
        Scene.get(objectId).attributes
            = (new int[] {
                spriteId, width, Painter.imageWidth(spriteId), Painter.imageHeight(spriteId), 0, length, height, style
            });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        Scene.get(objectId).position[2] = RenderUtil.toFixed(z) / 100;
        return objectId;
    }

    public static int createMovingSprite(int x, int y, int spriteId, int depth, int mode)
    {
        // Kind-19 variant-3 object. Slot 5 is always 500 and slot 6 holds the mode: 3, 4 or 5
        // among the callers here.
        int objectId = Scene.create(19, 3).handle;
        Scene.get(objectId).attributes
            = (new int[] {
                spriteId, Painter.imageWidth(spriteId), Painter.imageHeight(spriteId), RenderUtil.toFixed(depth) / 100, 0, 500, mode, 0, 0, 0,
                0, 0
            });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        return objectId;
    }

    public static int createPointSprite(int kind, int variant, int x, int y, int spriteId)
    {
        // Kind-20 object with a single attribute slot. Only x and y are converted and set.
        int objectId = Scene.create(20, 0).handle;
        Scene.get(objectId).attributes = (new int[] {
                    750
                });
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        return objectId;
    }

    private static int createTimedObject(
        int kind,
        int variant,
        int x,
        int y,
        int z,
        int speed,
        int range,
        int period,
        int velocityX,
        int velocityY,
        int flags
    )
    {
        // Kind-18 object whose five attribute slots start at 0. Speed and period are divided by
        // 1000 after conversion while range is divided by 100, so the same input yields a tenth as
        // much in the first two. Slot 2 is left at 0.
        int objectId = Scene.create(18, variant).handle;
        Scene.get(objectId).attributes = new int[5];
        Scene.get(objectId).attributes[0] = RenderUtil.toFixed(speed) / 1000;
        Scene.get(objectId).attributes[1] = RenderUtil.toFixed(range) / 100;
        Scene.get(objectId).attributes[3] = RenderUtil.toFixed(period) / 1000;
        Scene.get(objectId).position[0] = RenderUtil.toFixed(x) / 100;
        Scene.get(objectId).position[1] = RenderUtil.toFixed(y) / 100;
        Scene.get(objectId).position[2] = RenderUtil.toFixed(z) / 100;
        // Velocities are stored raw, without conversion. The chasers' -500 and level five's -1000
        // go in exactly as passed.
        Scene.get(objectId).velocity[0] = velocityX;
        Scene.get(objectId).velocity[1] = velocityY;
        Scene.get(objectId).velocity[2] = 0;
        Scene.get(objectId).attributes[4] = 0;
        return objectId;
    }

}
