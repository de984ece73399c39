/**
 * Sprite, map and world tables, and the routines that animate and draw them. Images are drawn by
 * id through Painter. A frame is a list of parts (image, offset and box); an animation is a run of
 * frames from animStart[a] to animStart[a + 1] - 1, placed by its anchor. Frame 0 is the ship
 * puzzle picture, one part per puzzle piece (items 56..60).
 */
public final class Constants {

    // BitmapFont keeps only the line height it is given, so the fonts need no extra data.
    public static byte[] dialogueFontData;
    /**
     * Nothing in this class assigns these four font fields, so they stay null until other code
     * sets them.
     */
    public static char[] dialogueFontParams;
    public static byte[] backFontData;
    public static char[] backFontParams;

    // Room-label glyphs in image 5, side by side in the order of charIndex.
    public static final byte[] fontWidths = {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    /**
     * layoutText looks up each label character's position in this string and uses it to index
     * fontWidths, so the two must keep the same length and order. A character missing here gives
     * indexOf -1, and reading widths[-1] throws ArrayIndexOutOfBoundsException.
     */
    public static final String charIndex = "0123456789R";

    // Size of each image, by id (the files /img/<id>.png).
    public static final short[] imageWidths = {
        128, 64, 16, 20, 14, 88, 7, 96, 96, 20, 6, 32, 30, 30, 16, 40, 24, 24, 24, 5,
        8, 80, 80, 64, 48, 8, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 10, 18, 24, 24, 24, 24, 24, 24, 32, 32,
        32, 20, 12, 14, 40, 20, 64, 8, 64, 24, 6, 16, 16, 16, 20, 10, 16, 16, 14, 8,
        16, 16, 16, 16, 16, 16, 16, 16, 32, 32
    };

    /**
     * Both size tables hold 90 entries, one per image file. Painter sizes its image table from
     * imageWidths.length. drawClipped reads the height here for the glyph strip, and drawAnimation
     * reads only imageWidths, to place mirrored parts.
     */
    public static final short[] imageHeights = {
        128, 32, 32, 32, 28, 16, 4, 24, 24, 36, 6, 12, 16, 16, 4, 16, 24, 24, 24, 7,
        16, 16, 16, 16, 24, 24, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 45, 45, 45, 45, 45, 6, 6, 20, 48, 48,
        48, 24, 12, 24, 32, 16, 8, 10, 8, 32, 10, 16, 16, 16, 40, 10, 16, 16, 24, 8,
        16, 16, 16, 16, 16, 16, 16, 16, 40, 40
    };

    // Animations: first frame, size and anchor.
    public static final short[] animStart = {
        1, 11, 17, 23, 24, 26, 28, 30, 31, 33, 36, 38, 40, 42, 44, 45, 46, 47, 48, 49,
        51, 55, 63, 68, 69, 70, 71, 72, 73, 75, 78, 79, 85, 87, 91, 93, 96, 100, 104, 106,
        108
    };

    /**
     * animWidths and animHeights are not read by any method in this class; placement uses
     * anchorX/anchorY and the part offsets instead.
     */
    public static final short[] animWidths = {
        32, 40, 48, 64, 24, 18, 18, 64, 24, 32, 32, 20, 12, 14, 16, 16, 16, 16, 14, 14,
        16, 16, 6, 16, 16, 16, 16, 24, 40, 24, 20, 16, 16, 16, 20, 20, 20, 20, 14, 20
    };

    public static final short[] animHeights = {
        12, 16, 24, 8, 6, 45, 45, 8, 20, 48, 48, 24, 12, 24, 16, 16, 16, 16, 24, 24,
        16, 16, 10, 16, 16, 16, 16, 32, 32, 45, 16, 32, 32, 32, 32, 32, 32, 32, 28, 36
    };

    /**
     * drawAnimation subtracts the anchor so the anchor point lands on the given x, y. For example,
     * animation 0 has anchor (16, 12), so drawing it at (50, 40) puts its corner at (34, 28).
     * drawFrame adds the anchor back so that it can draw from a corner.
     */
    public static final short[] anchorX = {
        16, 20, 24, 32, 0, 0, 18, 32, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 7, 7,
        0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, 8, 10, 10, 10, 10, 7, 10
    };

    /**
     * Mirroring flips only x, so anchorY is subtracted in both branches of drawAnimation.
     */
    public static final short[] anchorY = {
        12, 16, 24, 8, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 32, 32, 32, 32, 32, 32, 32, 28, 36
    };

    // Frames: first part and size. Parts: image, offset from the frame's corner and box size.
    public static final short[] frameStarts = {
        0, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
        24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43,
        44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
        64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83,
        84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103,
        104, 105, 106, 107, 108, 109, 110, 111, 112
    };

    /**
     * Like frameHeights, this holds 112 entries, one per frame, and nothing in this class reads
     * it; a frame's drawn extent comes from its parts' images. frameStarts has one entry more
     * (113), so frameStarts[f + 1] always closes frame f.
     */
    public static final short[] frameWidths = {
        80, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 40, 40, 40, 40, 40, 40, 48, 48, 48,
        48, 48, 48, 64, 24, 24, 18, 18, 18, 18, 64, 24, 24, 32, 32, 32, 32, 32, 20, 20,
        12, 12, 14, 14, 16, 16, 16, 16, 14, 14, 14, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 6, 6, 6, 6, 6, 16, 16, 16, 16, 24, 40, 40, 24, 24, 24, 20, 16,
        16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 20, 20, 20, 20, 20, 20, 20, 20, 20,
        20, 20, 20, 20, 14, 14, 20, 20
    };

    public static final short[] frameHeights = {
        16, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 16, 16, 16, 16, 16, 16, 24, 24, 24,
        24, 24, 24, 8, 6, 6, 45, 45, 45, 45, 8, 20, 20, 48, 48, 48, 48, 48, 24, 24,
        12, 12, 24, 24, 16, 16, 16, 16, 24, 24, 24, 16, 16, 16, 16, 16, 16, 16, 16, 16,
        16, 16, 16, 10, 10, 10, 10, 10, 16, 16, 16, 16, 32, 32, 32, 45, 45, 45, 16, 32,
        32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
        32, 32, 32, 32, 28, 28, 36, 36
    };

    /**
     * Indexed by part number, with one entry per part (112), each an image id into the image
     * tables. Frame 0's five parts use images 71, 72, 73, 76 and 77.
     */
    public static final short[] partImages = {
        71, 72, 73, 76, 77, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 15, 15, 15, 15, 15,
        15, 24, 24, 24, 24, 24, 24, 66, 55, 56, 50, 51, 50, 51, 68, 57, 57, 58, 58, 58,
        60, 60, 61, 61, 62, 62, 63, 63, 80, 81, 82, 83, 78, 78, 78, 10, 10, 10, 10, 10,
        10, 10, 10, 10, 10, 10, 10, 70, 70, 70, 70, 70, 84, 85, 86, 87, 69, 64, 64, 52,
        53, 54, 65, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 9, 9
    };

    /**
     * This is the offset to the right of the frame's corner. When mirrored, drawAnimation measures
     * it from the other side: the part's right edge lands at x + anchorX - partX.
     */
    public static final short[] partX = {
        0, 16, 32, 48, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 2, 40,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 5, 5, 5, 5, 5,
        5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Offsets may be negative; for example, part 29 sits 6 px above the frame's corner.
     */
    public static final short[] partY = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 14, -6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6,
        6, 6, 6, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 8, 12, 0, 0, 24, 12, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * partWidth and partHeight are not read by any drawing method here; every part draws its whole
     * image, sized by the image tables.
     */
    public static final short[] partWidth = {
        16, 16, 16, 16, 16, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 40, 40, 40, 40, 40,
        40, 48, 48, 48, 48, 48, 48, 64, 24, 24, 10, 18, 10, 18, 64, 24, 24, 32, 40, 32,
        32, 32, 20, 20, 12, 12, 14, 14, 16, 16, 16, 16, 14, 14, 14, 6, 6, 6, 6, 6,
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 16, 16, 16, 16, 24, 40, 40, 24,
        24, 24, 20, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 20, 20, 20, 20, 20,
        20, 20, 20, 20, 20, 20, 20, 20, 14, 14, 20, 20
    };

    public static final short[] partHeight = {
        16, 16, 16, 16, 16, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 16, 16, 16, 16, 16,
        16, 24, 24, 24, 24, 24, 24, 8, 2, 18, 10, 80, 10, 80, 8, 10, 33, 50, 62, 50,
        10, 55, 10, 33, 10, 43, 10, 39, 16, 16, 16, 16, 24, 24, 24, 6, 6, 6, 6, 6,
        6, 6, 6, 6, 6, 6, 6, 10, 10, 10, 10, 10, 16, 16, 16, 16, 32, 10, 39, 10,
        58, 45, 16, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
        32, 32, 32, 32, 32, 32, 32, 32, 28, 28, 36, 36
    };

    // Current frame and finished flag of each animation, and its frame count (filled by init).
    public static final int[] animFrames = new int[40];
    /**
     * updateAnimation sets this when a step passes the last frame. Only restart or a reset with
     * anim -1 clears it, so it stays true while a looping animation goes round again.
     */
    public static final boolean[] finished = new boolean[40];
    /**
     * This stays all zero until init runs. With a count of 0, every updateAnimation step marks the
     * animation finished and leaves it on frame 0.
     */
    public static final byte[] animFrameCounts = new byte[40];

    // Clip rectangle {x, y, w, h} for draws with clip set.
    public static final int[] hitRect = new int[4];

    public static final byte[] floorMargins = {30, 30, 30};

    // Each floor is one row of cells; a room is 8 columns of 16 px starting at roomColumns[room].
    public static final byte[] tileWidths = {16, 16, 16};
    public static final byte[] tileHeights = {16, 16, 16};
    public static final byte[] rowCounts = {1, 1, 1};
    /**
     * Column count per floor, equal to the length of that floor's mapCells row: 104, 120 and 48
     * columns, which is 8 columns for each of 13, 15 and 6 rooms.
     */
    public static final short[] mapWidths = {104, 120, 48};

    // Cell id of each map column (-1 empty); a cell of kind 9 places object cellIds[cell].
    public static final byte[][] mapCells = {
        {
            -1, 1, -1, -1, -1, -1, -1, 0, 2, 6, 3, -1, 4, -1, -1, 5, -1, -1, 8, -1,
            7, 9, -1, -1, 10, 12, 11, -1, -1, 13, -1, -1, 17, -1, 15, -1, 14, -1, -1, 16,
            19, -1, -1, 20, 18, -1, 21, -1, 24, -1, 22, 25, -1, 26, -1, 23, -1, -1, -1, -1,
            27, -1, 28, -1, 29, -1, -1, 31, -1, -1, -1, 30, 32, -1, -1, 34, -1, -1, -1, 33,
            35, -1, 37, 36, -1, -1, -1, -1, -1, 39, -1, -1, 38, 40, -1, -1, 41, -1, 42, -1,
            -1, 43, -1, -1
        },
        null,
        {
            -1, -1, 1, -1, 0, 2, -1, -1, 6, -1, 3, -1, 4, -1, -1, 5, 7, -1, -1, -1,
            8, 9, -1, -1, -1, 12, -1, -1, 10, -1, -1, 11, 13, -1, 15, -1, 14, 16, -1, -1,
            -1, -1, 18, -1, 19, -1, -1, 17, 20, -1, 23, -1, 22, -1, -1, 21, 25, -1, 24, -1,
            -1, -1, -1, 26, 27, -1, 28, -1, 30, -1, 31, 29, 32, -1, 33, -1, -1, 34, -1, -1,
            -1, -1, 36, -1, -1, -1, -1, 35, 38, -1, 37, -1, -1, 40, -1, 39, 41, -1, -1, -1,
            42, -1, -1, -1, -1, -1, 43, -1, 44, 45, -1, -1, -1, 46, -1, 48, -1, 47, -1, -1
        },
        null,
        {
            -1, -1, 1, -1, 0, -1, 2, -1, -1, -1, 4, -1, 3, 5, -1, -1, -1, -1, 7, -1,
            6, -1, -1, -1, -1, -1, -1, -1, 8, -1, -1, 9, 10, -1, 12, -1, 13, -1, 14, 11,
            15, -1, -1, -1, -1, -1, -1, -1
        }
    };

    /**
     * Rows line up with mapCells and hold one kind per cell id. For example, row 0 has 44 entries
     * for the ids 0..43 used in mapCells[0], and every kind here is 9. Rows 1 and 3 are null, as
     * in mapCells and cellIds.
     */
    public static final byte[][] cellKinds = {
        {
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 9
        },
        null,
        {
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 9, 9, 9, 9, 9, 9
        },
        null,
        {
            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9
        }
    };

    /**
     * This has the same shape as cellKinds. For example, map column 7 of mapCells[0] holds cell 0,
     * which places object cellIds[0][0] = 31.
     */
    public static final short[][] cellIds = {
        {
            31, 0, 33, 35, 48, 38, 1, 36, 43, 2, 39, 41, 4, 3, 42, 46, 105, 5, 45, 6,
            7, 9, 49, 58, 8, 16, 18, 47, 10, 59, 50, 11, 51, 34, 12, 55, 52, 13, 54, 84,
            14, 30, 109, 15
        },
        null,
        {
            60, 29, 84, 61, 110, 73, 37, 74, 80, 17, 64, 65, 19, 70, 69, 44, 21, 63, 32, 22,
            62, 83, 85, 23, 81, 82, 76, 77, 66, 78, 71, 40, 75, 68, 20, 88, 24, 86, 87, 67,
            25, 79, 26, 72, 89, 84, 90, 141, 27
        },
        null,
        {
            142, 91, 28, 92, 93, 84, 94, 95, 98, 96, 99, 97, 56, 57, 53, 100
        }
    };

    // Objects, by id: animation, draw kind (3 = solid animation, 1 = animation, 0 = image) and
    // offset in their cell. Their records (kind, argument) run from recordStart[id].
    public static final boolean[] visibleWhenUnlocked = {
        false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false,
        true, true, false, true, true, true, true, false, true, true,
        false, true, true, true, false, true, true, true, true, true,
        true, true, true, false, true, true, false, false, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, false, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, false, false, false, false, true, false, false, false, true,
        true, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false,
        false, false, false, false, false, false, false, false, false, false,
        false, true, true
    };

    /**
     * One entry per object (143). Every value lies between 4 and 38, so each indexes one of the 40
     * animations.
     */
    public static final byte[] objectAnims = {
        8, 8, 8, 8, 11, 8, 28, 11, 10, 12, 8, 8, 11, 9, 28, 8, 10, 8, 10, 8,
        11, 8, 8, 8, 8, 8, 8, 8, 8, 13, 5, 6, 12, 5, 6, 29, 4, 28, 6, 5,
        11, 29, 4, 29, 11, 4, 29, 4, 4, 29, 6, 5, 29, 13, 4, 5, 13, 13, 6, 5,
        4, 29, 5, 6, 4, 6, 29, 6, 29, 4, 5, 4, 29, 6, 5, 5, 6, 5, 6, 5,
        4, 29, 5, 6, 38, 4, 29, 5, 6, 4, 29, 29, 4, 29, 4, 29, 6, 6, 4, 5,
        5, 14, 14, 14, 14, 6, 14, 14, 14, 29, 4, 14, 14, 14, 14, 14, 14, 14, 14, 14,
        14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
        14, 29, 4
    };

    /**
     * Objects 56 and 57 are the only ones of kind 1; all other objects are of kind 3 or 0.
     */
    public static final byte[] objectKinds = {
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 3, 3,
        3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
        3, 3, 3, 3, 0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
        3, 0, 0, 0, 0, 3, 0, 0, 0, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 3, 3
    };

    /**
     * Offsets may be negative; for example, object 52 is shifted 4 px left in its cell.
     */
    public static final short[] objectOffsetsX = {
        4, 0, 8, 0, 0, 0, 4, 8, 4, 8, 0, 0, 0, 4, 0, 0, 8, 0, 8, 4,
        0, 8, 8, 8, 8, 0, 0, 8, 0, 8, 0, 16, 4, 0, 16, 8, 0, 4, 16, 0,
        0, 8, 0, 8, 0, 0, 8, 0, 0, 8, 16, 0, -4, 8, 0, 0, 8, 8, 16, 0,
        0, 8, 0, 16, 0, 16, 8, 16, 8, 0, 0, 0, 8, 16, 0, 0, 16, 0, 16, 0,
        0, 8, 0, 16, 8, 0, 8, 0, 16, 0, 8, 8, 0, 8, 0, 8, 16, 16, 0, 0,
        0, 0, 0, 0, 0, 16, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0
    };

    /**
     * Parallel to objectOffsetsX, with one entry per object.
     */
    public static final short[] objectOffsetsY = {
        50, 50, 50, 50, 50, 50, 44, 50, 28, 40, 50, 50, 50, 28, 44, 50, 28, 50, 28, 50,
        50, 50, 50, 50, 50, 50, 50, 50, 50, 40, 30, 30, 40, 30, 30, 30, 100, 44, 30, 30,
        50, 30, 100, 30, 50, 100, 30, 100, 100, 30, 30, 30, 30, 40, 100, 30, 20, 20, 30, 30,
        100, 30, 30, 30, 100, 30, 30, 30, 30, 100, 30, 100, 30, 30, 30, 30, 30, 30, 30, 30,
        100, 30, 30, 30, 81, 100, 30, 30, 30, 100, 30, 30, 100, 30, 100, 30, 30, 30, 100, 30,
        30, 0, 0, 0, 0, 30, 0, 0, 0, 30, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 30, 100
    };

    /**
     * An object's records run from recordStart[id] to recordStart[id + 1] - 1, so this array holds
     * 144 entries for 143 objects. Equal neighbours mean no records: objects 56 and 57 both start
     * at 97 and own none, while object 58 owns records 97 and 98.
     */
    public static final short[] recordStart = {
        0, 3, 5, 7, 9, 10, 12, 13, 14, 16, 17, 18, 23, 24, 25, 26, 28, 30, 32, 34,
        35, 36, 38, 40, 42, 44, 45, 47, 48, 49, 50, 52, 54, 55, 57, 59, 61, 63, 64, 66,
        68, 69, 71, 73, 75, 76, 78, 80, 82, 84, 86, 88, 90, 92, 93, 95, 97, 97, 97, 99,
        101, 103, 105, 107, 109, 111, 113, 115, 117, 119, 121, 123, 125, 127, 129, 131, 133, 135, 137, 139,
        141, 143, 145, 147, 149, 149, 151, 153, 155, 157, 159, 161, 163, 165, 167, 169, 171, 173, 175, 177,
        179, 181, 181, 181, 181, 181, 183, 183, 183, 183, 185, 187, 187, 187, 187, 187, 187, 187, 187, 187,
        187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 187,
        187, 187, 189, 191
    };

    /**
     * One kind per record (191), paired with recordArg at the same index. The kinds used are 1, 4,
     * 6 and 8.
     */
    public static final byte[] recordKind = {
        4, 4, 4, 4, 4, 4, 4, 4, 4, 8, 4, 4, 8, 8, 8, 6, 6, 4, 4, 4,
        4, 4, 4, 8, 8, 8, 4, 4, 8, 6, 4, 4, 8, 6, 4, 8, 4, 4, 4, 4,
        4, 4, 4, 4, 4, 4, 4, 4, 4, 8, 1, 1, 1, 1, 8, 1, 1, 1, 1, 1,
        1, 1, 1, 8, 1, 1, 1, 1, 8, 1, 1, 1, 1, 1, 1, 8, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 8, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Same length as recordKind. Each argument is a byte, so it must stay within -128..127.
     */
    public static final byte[] recordArg = {
        20, 0, 17, 23, 1, 21, 56, 3, 24, 14, 10, 38, 0, 12, 1, 1, 0, 35, 29, 27,
        54, 31, 57, 11, 4, 15, 33, 26, 2, 1, 13, 36, 3, 1, 39, 6, 43, 60, 42, 58,
        37, 44, 49, 59, 50, 52, 48, 45, 53, 8, 0, 3, 1, 2, 5, 2, 1, 3, 0, 4,
        5, 5, 4, 7, 6, 7, 7, 6, 9, 8, 9, 9, 8, 10, 11, 10, 11, 10, 12, 13,
        13, 12, 14, 15, 15, 14, 16, 17, 17, 16, 18, 19, 13, 19, 18, 21, 20, 22, 23, 23,
        22, 26, 27, 27, 26, 28, 29, 29, 28, 30, 32, 31, 36, 32, 30, 33, 45, 34, 35, 35,
        34, 36, 31, 37, 38, 38, 37, 39, 40, 40, 39, 41, 44, 42, 43, 43, 42, 44, 41, 45,
        33, 46, 47, 47, 46, 48, 49, 49, 48, 50, 51, 51, 50, 52, 53, 53, 52, 54, 55, 55,
        54, 58, 59, 59, 58, 60, 61, 61, 60, 62, 65, 63, 66, 64, 67, 65, 62, 66, 63, 67,
        64, 20, 21, 24, 25, 25, 24, 56, 57, 57, 56
    };

    // Per floor: enemies from roomEnemies[room], their start positions, the doors of each room
    // (for the floor map), first column and width of each room, and the outermost rooms.
    private static final byte[][] roomEnemies = {
        {0, 0, 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3},
        {0, 0, 0, 0, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 4, 4},
        {0, 1, 1, 2, 4, 4, 5}
    };

    /**
     * The row length is the floor's enemy count (3, 4 and 5) and equals the last entry of that
     * floor's roomEnemies row. That row has one entry per room plus one, so room r's enemies run
     * from roomEnemies[r] to roomEnemies[r + 1] - 1. For example, on floor 0 room 2 holds enemy 0
     * only.
     */
    private static final int[][] enemyStartX = {
        {90, 8, 60},
        {80, 60, 100, 90},
        {90, 90, 60, 100, 100}
    };

    /**
     * Same shape as enemyStartX, giving each enemy's y.
     */
    private static final int[][] enemyStartY = {
        {87, 87, 87},
        {87, 82, 92, 87},
        {87, 87, 82, 92, 87}
    };

    /**
     * Each row has one entry per room plus one, and its last entry is the length of that floor's
     * roomDoors row (25, 32, 11). Room r's doors are roomDoors[r] to roomDoors[r + 1] - 1; for
     * example, floor 0 room 1 has entries 33, 35, 48 and 38.
     */
    private static final byte[][] roomDoorStarts = {
        {0, 1, 5, 7, 9, 12, 13, 15, 16, 18, 20, 22, 23, 25},
        {0, 1, 4, 6, 8, 10, 11, 14, 17, 21, 23, 24, 27, 28, 30, 32},
        {0, 2, 4, 6, 8, 10, 11}
    };

    private static final short[][] roomDoors = {
        {
            31, 33, 35, 48, 38, 36, 43, 39, 41, 42, 46, 105, 45, 49, 58, 47, 59, 50, 51, 34,
            55, 52, 54, 30, 109
        },
        {
            60, 61, 110, 73, 74, 80, 64, 65, 70, 69, 63, 62, 83, 85, 81, 82, 76, 77, 66, 78,
            71, 75, 68, 88, 86, 87, 67, 79, 72, 89, 90, 141
        },
        {142, 91, 92, 93, 94, 95, 98, 96, 99, 97, 100}
    };

    /**
     * Each room starts 8 columns after the previous one. At 16 px a column, that gives the 128 px
     * width in roomWidths.
     */
    private static final short[][] roomColumns = {
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 80, 88, 96},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 80, 88, 96, 104, 112},
        {0, 8, 16, 24, 32, 40}
    };

    /**
     * Every room is 128 wide. load also takes each floor's room count from the length of this row.
     */
    private static final short[][] roomWidths = {
        {128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128},
        {128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128, 128},
        {128, 128, 128, 128, 128, 128}
    };

    /**
     * Four room indexes per floor, copied by loadLevel in the order leftmost, rightmost, top,
     * bottom.
     */
    private static final byte[][] mapLimits = {
        {0, 12, 5, 6},
        {5, 4, 0, 14},
        {0, 5, 3, 0}
    };

    /**
     * Counts the frames of every animation and puts each back to its first frame.
     */
    public static void init() {
        // animStart has 41 entries for 40 animations, so i + 1 stays in range.
        for (int i = 0; i < animFrameCounts.length; i++) {
            // For example, animation 0 gets 11 - 1 = 10 frames, which are frames 1..10.
            animFrameCounts[i] = (byte) (animStart[i + 1] - animStart[i]);
        }
        // Passing -1 takes the reset branch, so hold is ignored and every animation returns to
        // frame 0, unfinished.
        updateAnimation(-1, true);
    }

    /**
     * Fills the tables shared by all floors: item types, door codes and room positions. Runs after
     * GameData.clearBuffers().
     */
    public static void load() {
        // Item types (1-3 key, 4 journal, 5-7 trap, 12 save book, 13 potion, 27 ship puzzle part ...).
        GameData.emptyBytes = new byte[] {
            1, 1, 2, 1, 1, 1, 2, 2, 3, 3, 1, 1, 1, 2, 2, 3, 11, 13, 12, 10,
            4, 8, 8, 5, 13, 5, 13, 17, 18, 19, 16, 9, 15, 6, 14, 13, 13, 20, 21, 13,
            22, 23, 13, 24, 13, 7, 13, 3, 25, 1, 13, 13, 13, 13, 26, 2, 27, 27, 27, 27,
            27
        };
        // By door code: the code of the door on the other side, the room the code is in and the spot
        // where the player arrives through it.
        GameData.pairedDoors = new byte[] {
            3, 2, 1, 0, 5, 4, 7, 6, 9, 8, 11, 10, 13, 12, 15, 14, 17, 16, 19, 18,
            21, 20, 23, 22, 25, 24, 27, 26, 29, 28, 32, 36, 30, 45, 35, 34, 31, 38, 37, 40,
            39, 44, 43, 42, 41, 33, 47, 46, 49, 48, 51, 50, 53, 52, 55, 54, 57, 56, 59, 58,
            61, 60, 65, 66, 67, 62, 63, 64
        };
        // Room index within its floor, one per door code; values go up to 14. All four door tables
        // hold 68 entries, one per code, and pairedDoors maps each pair both ways: 0 leads to 3
        // and 3 back to 0, and 30 leads to 32 and back.
        GameData.doorRooms = new byte[] {
            12, 0, 1, 9, 1, 2, 1, 3, 3, 4, 2, 5, 4, 7, 1, 6, 8, 9, 10, 11,
            4, 10, 6, 8, 12, 1, 0, 1, 6, 5, 3, 3, 8, 11, 9, 4, 4, 8, 13, 1,
            2, 9, 7, 8, 8, 12, 2, 7, 7, 6, 6, 11, 11, 10, 13, 14, 14, 0, 0, 1,
            1, 2, 2, 3, 4, 3, 4, 5
        };
        // For example, arriving through code 0 puts the player at (30, 87).
        GameData.arrivalX = new short[] {
            30, 98, 30, 98, 52, 76, 98, 30, 52, 76, 52, 76, 52, 76, 76, 52, 98, 30, 56, 76,
            98, 30, 98, 30, 52, 76, 76, 52, 30, 98, 76, 98, 52, 98, 52, 76, 30, 76, 52, 98,
            30, 30, 98, 30, 98, 30, 76, 52, 30, 98, 76, 52, 30, 98, 76, 36, 92, 76, 52, 76,
            52, 76, 52, 98, 98, 76, 30, 30
        };
        GameData.arrivalY = new short[] {
            87, 87, 87, 87, 80, 95, 87, 87, 80, 95, 80, 95, 80, 95, 95, 80, 87, 87, 80, 95,
            87, 87, 87, 87, 80, 95, 95, 80, 87, 87, 95, 87, 80, 87, 80, 95, 87, 95, 80, 87,
            87, 87, 87, 87, 87, 87, 95, 80, 87, 87, 95, 80, 87, 87, 95, 80, 80, 95, 80, 95,
            80, 95, 80, 87, 87, 95, 87, 87
        };
        // Floor-map position of every room (x times 20, y), rooms of floor 0, then 1, then 2.
        GameData.shortBufferH = new short[] {
            0, 160, 160, 320, 320, 160, 160, 320, 320, 480, 480, 480, 640, 160, 160, 320, 480, 640, 0, 160,
            320, 480, 640, 0, 160, 320, 480, 480, 0, 0, 0, 0, 160, 320
        };
        // Both position tables hold 34 entries, 13 + 15 + 6, one per room of all floors. A floor's
        // rooms start at the offset the loop below stores in shortSlots: 0, 13 and 28.
        GameData.shortBufferI = new short[] {
            14, 14, 7, 14, 7, 0, 21, 0, 21, 21, 7, 0, 21, 0, 7, 7, 7, 7, 14, 14,
            14, 14, 14, 21, 21, 21, 21, 28, 21, 14, 7, 0, 0, 0
        };
        // One flag per door code (68), all false.
        GameData.flags = new boolean[GameData.pairedDoors.length];
        // Running totals across the floors; each slot gets the total before its floor is added, so
        // it is that floor's first index.
        int rooms = 0;
        int enemies = 0;
        for (int i = 0; i < 3; i++) {
            // This becomes 0, 13 and 28, the first room of each floor in the combined tables.
            GameData.shortSlots[i] = (short) rooms;
            // This becomes 0, 3 and 7, the first enemy of each floor.
            GameData.intSlots[i] = enemies;
            GameData.slotA[i] = (byte) roomWidths[i].length;
            // Rooms per floor (13, 15, 6) go in slotA, and enemies per floor (3, 4, 5) go in
            // slotC.
            GameData.slotC[i] = (byte) enemyStartX[i].length;
            rooms += roomWidths[i].length;
            enemies += enemyStartX[i].length;
        }
        // The total enemy count is 12, so intSlots[i + 1] - intSlots[i] gives floor i's count for
        // every floor, including the last.
        GameData.intSlots[3] = enemies;
        // One int per room of all floors (34), and below one flag per enemy of all floors (12).
        GameData.intBuffer = new int[rooms];
        GameData.flagsB = new boolean[enemies];
    }

    /**
     * Loads the tables of one floor and puts its enemies back at their start positions.
     */
    public static void loadLevel(int level) {
        // These assign the table arrays themselves, so any write through these GameData fields
        // changes the tables here.
        GameData.byteBufferD = roomEnemies[level];
        GameData.intBufferB = enemyStartX[level];
        GameData.intBufferC = enemyStartY[level];
        int count = enemyStartX[level].length;
        // New arrays on each call, so the enemy states start at zero and the positions are rebuilt
        // from the start values.
        GameData.byteBufferE = new byte[count];
        GameData.intBufferD = new int[count];
        GameData.intBufferE = new int[count];
        // Copied element by element, so moving an enemy in intBufferD/E leaves enemyStartX/Y,
        // still referenced by intBufferB/C, untouched.
        for (int i = 0; i < count; i++) {
            GameData.intBufferD[i] = enemyStartX[level][i];
            GameData.intBufferE[i] = enemyStartY[level][i];
        }
        // The room tables are shared by reference, like the enemy tables above.
        GameData.roomColumns = roomColumns[level];
        GameData.roomWidths = roomWidths[level];
        GameData.roomDoorStarts = roomDoorStarts[level];
        GameData.roomDoors = roomDoors[level];
        // This is the mapLimits order: leftmost, rightmost, top, bottom.
        GameData.leftmostRoom = mapLimits[level][0];
        GameData.rightmostRoom = mapLimits[level][1];
        GameData.topRoom = mapLimits[level][2];
        GameData.bottomRoom = mapLimits[level][3];
    }

    /**
     * Moves an animation on by one frame. Past the last frame it is marked finished and starts over,
     * or stays on the last frame when hold is set. An anim of -1 puts every animation back to frame 0.
     */
    public static void updateAnimation(int anim, boolean hold) {
        // Any negative anim resets every animation, not just -1.
        if (anim < 0) {
            for (int i = 0; i < animFrames.length; i++) {
                animFrames[i] = 0;
                finished[i] = false;
            }
            return;
        }
        int next = animFrames[anim] + 1;
        // For example, animation 0 has 10 frames: stepping from frame 9 gives next = 10, which
        // marks it finished. hold keeps it on 9; otherwise it wraps to 0.
        if (next >= animFrameCounts[anim]) {
            finished[anim] = true;
            next = hold ? next - 1 : 0;
        }
        animFrames[anim] = next;
    }

    /**
     * Unlike updateAnimation(-1, ...), this resets one animation only.
     */
    public static void restart(int anim) {
        animFrames[anim] = 0;
        finished[anim] = false;
    }

    /**
     * Draws one frame of an animation with its anchor at x, y. The frame is kept inside the
     * animation. Transform 1 mirrors it left to right; clip limits the draw to hitRect.
     */
    public static void drawAnimation(Painter g, int anim, int frame, int x, int y, int transform, boolean clip) {
        // Clamping keeps f inside the animation. For example, frame 12 of animation 0 becomes 9,
        // so f = 1 + 9 = 10, and a negative frame becomes 0.
        int last = animFrameCounts[anim] - 1;
        int f = animStart[anim] + (frame < 0 ? 0 : (frame > last ? last : frame));
        if (clip) {
            // The clip stays set after this method returns; drawClipped ends with resetClip, but
            // this method does not.
            g.setClip(hitRect[0], hitRect[1], hitRect[2], hitRect[3]);
        }
        // Reading frameStarts[f + 1] needs f to be at most 111.
        for (int p = frameStarts[f]; p < frameStarts[f + 1]; p++) {
            int image = partImages[p];
            if (transform == 1) {
                // The mirrored part's left edge is x + anchorX - partX - width. For example, frame
                // 1 of animation 0 is part 5, image 11, 32 wide, with partX 0: both branches start
                // it at x - 16, because the frame is twice the anchor wide.
                g.drawImageTransformed(image, x + anchorX[anim] - partX[p] - imageWidths[image], y - anchorY[anim] + partY[p], 1);
            } else {
                g.drawImage(image, x - anchorX[anim] + partX[p], y - anchorY[anim] + partY[p]);
            }
        }
    }

    // Draws the current frame of an animation.
    public static void drawSprite(Painter g, int anim, int x, int y, int transform, boolean clip) {
        // The frame comes from animFrames, so it shows whatever updateAnimation or restart last
        // left.
        drawAnimation(g, anim, animFrames[anim], x, y, transform, clip);
    }

    // Draws a frame of an animation with its top-left corner at x, y.
    public static void drawFrame(Painter g, int anim, int x, int y, int frame) {
        // The anchor is added here and subtracted in drawAnimation, so the frame's corner lands at
        // x, y. It is never mirrored or clipped.
        drawAnimation(g, anim, frame, x + anchorX[anim], y + anchorY[anim], 0, false);
    }

    /**
     * Draws a message picture with its top-left corner at x, y: set 0 is an image, set 1 an
     * animation and set 2 a frame.
     */
    public static void drawImageFromSet(Painter g, int set, int id, int x, int y) {
        // Image ids are drawn at x, y directly.
        if (set == 0) {
            g.drawImage(id, x, y);
        } else if (set == 1) {
            // Draws the first frame of animation id, with its corner at x, y.
            drawFrame(g, id, x, y, 0);
        } else {
            // Here id is a frame index, not an animation: there is no anchor and no clamping. For
            // example, id 0 draws the five puzzle parts at x, x + 16, ..., x + 64.
            for (int p = frameStarts[id]; p < frameStarts[id + 1]; p++) {
                g.drawImage(partImages[p], x + partX[p], y + partY[p]);
            }
        }
    }

    // Kind 0 draws image id at x, y; any other kind draws animation id from its anchor.
    public static void drawTile(Painter g, int kind, int id, int x, int y) {
        // Images are drawn by their top-left corner.
        if (kind == 0) {
            g.drawImage(id, x, y);
        } else {
            // Other kinds draw the current frame from the anchor, without mirroring or clip.
            drawSprite(g, id, x, y, 0, false);
        }
    }

    /**
     * Lays out a room label: glyphs gets each character's glyph and xs its x offset. Returns the
     * width.
     */
    public static int layoutText(byte[] widths, String chars, String text, byte[] glyphs, int[] xs) {
        // Each glyph is followed by a 1 px gap, and the return drops the last gap. For example,
        // "R1" puts R at x 0 and 1 at x 9, and returns 17. Empty text returns -1. glyphs and xs
        // need at least text.length() entries.
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            // A character not in chars gives -1 here.
            glyphs[i] = (byte) chars.indexOf(text.charAt(i));
            xs[i] = x;
            x += widths[glyphs[i]] + 1;
        }
        return x - 1;
    }

    /**
     * Draws a label laid out by layoutText from the glyph strip image, aligned 0 left, 1 centre or
     * 2 right of x and cut to the rectangle clip.
     */
    public static void drawClipped(Painter g, int image, int x, int y, byte align, int[] clip, int width, int[] xs, byte[] glyphs) {
        // Integer division centres the label: a width of 17 moves it 8 px left.
        if (align == 1) {
            x -= width / 2;
        } else if (align == 2) {
            x -= width;
        }
        for (int i = 0; i < glyphs.length; i++) {
            // The glyph's x in the strip is the sum of the widths before it; for example, glyph 10
            // (R) starts at 80.
            int source = 0;
            for (int k = 0; k < glyphs[i]; k++) {
                source += fontWidths[k];
            }
            // These four lines intersect the glyph's box with the clip rectangle {x, y, w, h}.
            int left = Math.max(x + xs[i], clip[0]);
            int right = Math.min(x + xs[i] + fontWidths[glyphs[i]], clip[0] + clip[2]);
            int top = Math.max(y, clip[1]);
            int bottom = Math.min(y + imageHeights[image], clip[1] + clip[3]);
            // Glyphs wholly outside the clip are skipped, since an empty clip would draw nothing.
            if (left < right && top < bottom) {
                g.setClip(left, top, right - left, bottom - top);
                // The whole strip is drawn shifted left by source, so only this glyph shows
                // through the clip.
                g.drawImage(image, x + xs[i] - source, y);
            }
        }
        // Every entry of glyphs and xs up to glyphs.length is drawn. The clip returns to the full
        // 128x128 area, not to any clip the caller had set.
        g.resetClip();
    }
}
