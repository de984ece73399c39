import javax.microedition.lcdui.Canvas;

/**
 * A final LCDUI Canvas that also serves as the GameListener and as the Runnable for its own loop.
 * Nearly all game state is static, so it is shared by every instance and survives as long as the
 * class stays loaded.
 */
public final class GameCanvas extends Canvas implements GameListener, Runnable {

    /**
     * Assigned in the static block before backImage, so it is built first. Since it is public and
     * non-final, any class can replace it at runtime.
     */
    public static BitmapFont dialogue;
    /**
     * A blank static final, assigned exactly once in the static block from backImage's line
     * height. Because of that, backImage must be constructed before the assignment runs. Moving
     * the assignment earlier would read a null backImage and fail class initialization.
     */
    private static final int ROOM_COUNT;
    private boolean leftHeld;
    public static boolean soundEnabled;
    private int messageTimer;
    /**
     * A blank static final derived from ROOM_COUNT by integer division. For example, a line height
     * of 13 gives 67 / 13 = 5, and a line height of 20 gives 3. A line height above 67 gives 0. A
     * line height of 0 throws ArithmeticException inside the static block, which surfaces as
     * ExceptionInInitializerError on first use of the class.
     */
    private static final int maxLines;
    /**
     * Starts null (assigned explicitly in the static block). Any reader must handle null until
     * something fills it.
     */
    private static byte[] labelBytes;
    private static int[] buffer;
    /**
     * Shares the fixed length of 3 with counters, tileFlags, enemyX, enemyY, active and
     * attackTimer. An index valid for one of these is valid for all. Changing one length without
     * the others risks ArrayIndexOutOfBoundsException on a shared index.
     */
    private static boolean[] visited;
    private static int[] counters;
    private static byte[] tileFlags;
    private static int[] enemyX;
    private static int[] enemyY;
    private static boolean[] active;
    private static int[] attackTimer;
    /**
     * Starts at 5 rather than the int default of 0.
     */
    private static int gravityStep;
    private static int[] hitBox;
    /**
     * ballX and ballY start at -1, not 0, so code that tests for that value can tell them apart
     * from a zero coordinate.
     */
    private static int ballX;
    private static int ballY;
    private static boolean gameOver;
    /**
     * barrierX, barrierY, itemCounts and bestScores all have length 5, so one index spans all
     * four. They are public and mutable, so other classes can write their elements directly.
     */
    public static int[] barrierX;
    public static int[] barrierY;
    public static int[] itemCounts;
    public static int[] bestScores;
    /**
     * introShown and endingUnlocked are set to true in the static block. Without those assignments
     * they would default to false.
     */
    public static boolean introShown;
    public static boolean endingUnlocked;

    public static BitmapFont backImage;
    private static String[] labels;
    /**
     * Holds exactly 519 bytes, filled index by index in the static block from 0 to 518. The array
     * length and the highest assigned index must stay equal. Shrinking the array throws
     * ArrayIndexOutOfBoundsException at class load, and growing it leaves trailing zero bytes.
     */
    private static byte[] packedData;
    /**
     * Starts at 0 in the static block, the same as the int default.
     */
    private static int initCount;

    static {
        // Twenty slots, each null until assigned elsewhere, so readers must expect null entries.
        labels = new String[20];
        packedData = new byte[519];
        initCount = 0;
        // The static block runs once, in textual order, on first use of the class. The two fonts
        // are built first because ROOM_COUNT and then maxLines depend on backImage. Every later
        // line here only allocates arrays or sets scalars, so those can be reordered freely among
        // themselves.
        dialogue = new BitmapFont((short) 5, Constants.dialogueFontData, (byte) 20, Constants.dialogueFontParams);
        backImage = new BitmapFont((short) 2, Constants.backFontData, (byte) 13, Constants.backFontParams);
        // ROOM_COUNT takes backImage's line height, so changing that font's data or parameters
        // changes ROOM_COUNT and, through it, maxLines.
        ROOM_COUNT = GameCanvas.backImage.getLineHeight();
        // Matches the boolean default, but the explicit assignment keeps every static's starting
        // value visible in one place.
        GameCanvas.soundEnabled = false;
        // Must come after ROOM_COUNT. Reading a blank final before its assignment is a compile
        // error, so the compiler enforces this order.
        maxLines = 67 / GameCanvas.ROOM_COUNT;
        // labelBytes and buffer start as null, not empty arrays. Code that reads their length
        // needs a null check first.
        GameCanvas.labelBytes = null;
        GameCanvas.buffer = null;
        GameCanvas.visited = new boolean[3];
        GameCanvas.counters = new int[3];
        GameCanvas.tileFlags = new byte[3];
        GameCanvas.enemyX = new int[3];
        GameCanvas.enemyY = new int[3];
        GameCanvas.active = new boolean[3];
        GameCanvas.attackTimer = new int[3];
        GameCanvas.gravityStep = 5;
        // hitBox has four int slots, all zero until written.
        GameCanvas.hitBox = new int[4];
        GameCanvas.ballX = -1;
        GameCanvas.ballY = -1;
        GameCanvas.gameOver = false;
        GameCanvas.barrierX = new int[5];
        GameCanvas.barrierY = new int[5];
        GameCanvas.itemCounts = new int[5];
        GameCanvas.bestScores = new int[5];
        GameCanvas.introShown = true;
        GameCanvas.endingUnlocked = true;
        Object public_base_appendData = null;
        // Fills packedData one byte at a time. Values above 127 are stored as negative bytes, so a
        // reader wanting 0 to 255 must mask with 0xFF. Every index from 0 to 518 is written
        // exactly once, so editing the table means keeping both the count and the order intact.
        GameCanvas.packedData[0] = 2;
        GameCanvas.packedData[1] = 30;
        GameCanvas.packedData[2] = -113;
        GameCanvas.packedData[3] = 39;
        GameCanvas.packedData[4] = 53;
        GameCanvas.packedData[5] = 123;
        GameCanvas.packedData[6] = -34;
        GameCanvas.packedData[7] = 126;
        GameCanvas.packedData[8] = 68;
        GameCanvas.packedData[9] = -35;
        GameCanvas.packedData[10] = 16;
        GameCanvas.packedData[11] = 3;
        GameCanvas.packedData[12] = -21;
        GameCanvas.packedData[13] = 32;
        GameCanvas.packedData[14] = -87;
        GameCanvas.packedData[15] = 6;
        GameCanvas.packedData[16] = 110;
        GameCanvas.packedData[17] = 84;
        GameCanvas.packedData[18] = 101;
        GameCanvas.packedData[19] = -20;
        GameCanvas.packedData[20] = 95;
        GameCanvas.packedData[21] = -104;
        GameCanvas.packedData[22] = -108;
        GameCanvas.packedData[23] = 92;
        GameCanvas.packedData[24] = -49;
        GameCanvas.packedData[25] = 59;
        GameCanvas.packedData[26] = 31;
        GameCanvas.packedData[27] = -127;
        GameCanvas.packedData[28] = 109;
        GameCanvas.packedData[29] = 74;
        GameCanvas.packedData[30] = 13;
        GameCanvas.packedData[31] = -82;
        GameCanvas.packedData[32] = -86;
        GameCanvas.packedData[33] = -5;
        GameCanvas.packedData[34] = 16;
        GameCanvas.packedData[35] = 55;
        GameCanvas.packedData[36] = -121;
        GameCanvas.packedData[37] = 82;
        GameCanvas.packedData[38] = -50;
        GameCanvas.packedData[39] = -43;
        GameCanvas.packedData[40] = -66;
        GameCanvas.packedData[41] = -28;
        GameCanvas.packedData[42] = -123;
        GameCanvas.packedData[43] = -13;
        GameCanvas.packedData[44] = 76;
        GameCanvas.packedData[45] = -39;
        GameCanvas.packedData[46] = -113;
        GameCanvas.packedData[47] = -110;
        GameCanvas.packedData[48] = -47;
        GameCanvas.packedData[49] = -12;
        GameCanvas.packedData[50] = 106;
        GameCanvas.packedData[51] = 114;
        GameCanvas.packedData[52] = -96;
        GameCanvas.packedData[53] = -64;
        GameCanvas.packedData[54] = -57;
        GameCanvas.packedData[55] = 14;
        GameCanvas.packedData[56] = -8;
        GameCanvas.packedData[57] = 12;
        GameCanvas.packedData[58] = -81;
        GameCanvas.packedData[59] = 13;
        GameCanvas.packedData[60] = -54;
        GameCanvas.packedData[61] = 98;
        GameCanvas.packedData[62] = -74;
        GameCanvas.packedData[63] = 105;
        GameCanvas.packedData[64] = -103;
        GameCanvas.packedData[65] = -76;
        GameCanvas.packedData[66] = 38;
        GameCanvas.packedData[67] = -77;
        GameCanvas.packedData[68] = 44;
        GameCanvas.packedData[69] = -68;
        GameCanvas.packedData[70] = -90;
        GameCanvas.packedData[71] = 74;
        GameCanvas.packedData[72] = 10;
        GameCanvas.packedData[73] = -14;
        GameCanvas.packedData[74] = -125;
        GameCanvas.packedData[75] = 121;
        GameCanvas.packedData[76] = 76;
        GameCanvas.packedData[77] = 55;
        GameCanvas.packedData[78] = 15;
        GameCanvas.packedData[79] = 63;
        GameCanvas.packedData[80] = -123;
        GameCanvas.packedData[81] = 36;
        GameCanvas.packedData[82] = 11;
        GameCanvas.packedData[83] = 38;
        GameCanvas.packedData[84] = 29;
        GameCanvas.packedData[85] = 119;
        GameCanvas.packedData[86] = 99;
        GameCanvas.packedData[87] = 3;
        GameCanvas.packedData[88] = -103;
        GameCanvas.packedData[89] = 57;
        GameCanvas.packedData[90] = -79;
        GameCanvas.packedData[91] = 36;
        GameCanvas.packedData[92] = 89;
        GameCanvas.packedData[93] = 125;
        GameCanvas.packedData[94] = -32;
        GameCanvas.packedData[95] = 80;
        GameCanvas.packedData[96] = 80;
        GameCanvas.packedData[97] = 119;
        GameCanvas.packedData[98] = 67;
        GameCanvas.packedData[99] = 111;
        GameCanvas.packedData[100] = -22;
        GameCanvas.packedData[101] = 55;
        GameCanvas.packedData[102] = -21;
        GameCanvas.packedData[103] = 31;
        GameCanvas.packedData[104] = 43;
        GameCanvas.packedData[105] = -108;
        GameCanvas.packedData[106] = 21;
        GameCanvas.packedData[107] = -92;
        GameCanvas.packedData[108] = 123;
        GameCanvas.packedData[109] = 53;
        GameCanvas.packedData[110] = -68;
        GameCanvas.packedData[111] = -91;
        GameCanvas.packedData[112] = -87;
        GameCanvas.packedData[113] = 34;
        GameCanvas.packedData[114] = 0;
        GameCanvas.packedData[115] = 112;
        GameCanvas.packedData[116] = -41;
        GameCanvas.packedData[117] = 25;
        GameCanvas.packedData[118] = -70;
        GameCanvas.packedData[119] = 63;
        GameCanvas.packedData[120] = 36;
        GameCanvas.packedData[121] = 40;
        GameCanvas.packedData[122] = 109;
        GameCanvas.packedData[123] = 15;
        GameCanvas.packedData[124] = -121;
        GameCanvas.packedData[125] = -49;
        GameCanvas.packedData[126] = 39;
        GameCanvas.packedData[127] = 1;
        GameCanvas.packedData[128] = -21;
        GameCanvas.packedData[129] = -49;
        GameCanvas.packedData[130] = -30;
        GameCanvas.packedData[131] = 31;
        GameCanvas.packedData[132] = -85;
        GameCanvas.packedData[133] = -26;
        GameCanvas.packedData[134] = -126;
        GameCanvas.packedData[135] = -98;
        GameCanvas.packedData[136] = 119;
        GameCanvas.packedData[137] = 121;
        GameCanvas.packedData[138] = 100;
        GameCanvas.packedData[139] = -71;
        GameCanvas.packedData[140] = -78;
        GameCanvas.packedData[141] = 109;
        GameCanvas.packedData[142] = -46;
        GameCanvas.packedData[143] = -37;
        GameCanvas.packedData[144] = 116;
        GameCanvas.packedData[145] = -46;
        GameCanvas.packedData[146] = -73;
        GameCanvas.packedData[147] = 13;
        GameCanvas.packedData[148] = -13;
        GameCanvas.packedData[149] = 9;
        GameCanvas.packedData[150] = -71;
        GameCanvas.packedData[151] = -79;
        GameCanvas.packedData[152] = 100;
        GameCanvas.packedData[153] = -46;
        GameCanvas.packedData[154] = -97;
        GameCanvas.packedData[155] = 63;
        GameCanvas.packedData[156] = -15;
        GameCanvas.packedData[157] = -104;
        GameCanvas.packedData[158] = 59;
        GameCanvas.packedData[159] = 93;
        GameCanvas.packedData[160] = 46;
        GameCanvas.packedData[161] = -22;
        GameCanvas.packedData[162] = -53;
        GameCanvas.packedData[163] = 2;
        GameCanvas.packedData[164] = -88;
        GameCanvas.packedData[165] = 54;
        GameCanvas.packedData[166] = 77;
        GameCanvas.packedData[167] = 110;
        GameCanvas.packedData[168] = 16;
        GameCanvas.packedData[169] = -75;
        GameCanvas.packedData[170] = -116;
        GameCanvas.packedData[171] = -11;
        GameCanvas.packedData[172] = -44;
        GameCanvas.packedData[173] = -37;
        GameCanvas.packedData[174] = -94;
        GameCanvas.packedData[175] = -18;
        GameCanvas.packedData[176] = 50;
        GameCanvas.packedData[177] = 117;
        GameCanvas.packedData[178] = 20;
        GameCanvas.packedData[179] = 1;
        GameCanvas.packedData[180] = 6;
        GameCanvas.packedData[181] = -65;
        GameCanvas.packedData[182] = -88;
        GameCanvas.packedData[183] = -42;
        GameCanvas.packedData[184] = -117;
        GameCanvas.packedData[185] = 97;
        GameCanvas.packedData[186] = -63;
        GameCanvas.packedData[187] = -59;
        GameCanvas.packedData[188] = 68;
        GameCanvas.packedData[189] = -40;
        GameCanvas.packedData[190] = -12;
        GameCanvas.packedData[191] = 114;
        GameCanvas.packedData[192] = -48;
        GameCanvas.packedData[193] = -44;
        GameCanvas.packedData[194] = -2;
        GameCanvas.packedData[195] = 13;
        GameCanvas.packedData[196] = 36;
        GameCanvas.packedData[197] = -43;
        GameCanvas.packedData[198] = -102;
        GameCanvas.packedData[199] = 123;
        GameCanvas.packedData[200] = 56;
        GameCanvas.packedData[201] = -103;
        GameCanvas.packedData[202] = 42;
        GameCanvas.packedData[203] = 0;
        GameCanvas.packedData[204] = -34;
        GameCanvas.packedData[205] = -100;
        GameCanvas.packedData[206] = 37;
        GameCanvas.packedData[207] = -55;
        GameCanvas.packedData[208] = -22;
        GameCanvas.packedData[209] = 69;
        GameCanvas.packedData[210] = 86;
        GameCanvas.packedData[211] = -2;
        GameCanvas.packedData[212] = -49;
        GameCanvas.packedData[213] = -47;
        GameCanvas.packedData[214] = -33;
        GameCanvas.packedData[215] = -32;
        GameCanvas.packedData[216] = -52;
        GameCanvas.packedData[217] = 76;
        GameCanvas.packedData[218] = -14;
        GameCanvas.packedData[219] = 40;
        GameCanvas.packedData[220] = -41;
        GameCanvas.packedData[221] = 83;
        GameCanvas.packedData[222] = -43;
        GameCanvas.packedData[223] = -46;
        GameCanvas.packedData[224] = -121;
        GameCanvas.packedData[225] = 66;
        GameCanvas.packedData[226] = 69;
        GameCanvas.packedData[227] = -70;
        GameCanvas.packedData[228] = 28;
        GameCanvas.packedData[229] = 75;
        GameCanvas.packedData[230] = -45;
        GameCanvas.packedData[231] = -105;
        GameCanvas.packedData[232] = 47;
        GameCanvas.packedData[233] = -30;
        GameCanvas.packedData[234] = 44;
        GameCanvas.packedData[235] = -53;
        GameCanvas.packedData[236] = 2;
        GameCanvas.packedData[237] = -77;
        GameCanvas.packedData[238] = -8;
        GameCanvas.packedData[239] = 6;
        GameCanvas.packedData[240] = 18;
        GameCanvas.packedData[241] = 122;
        GameCanvas.packedData[242] = -98;
        GameCanvas.packedData[243] = 66;
        GameCanvas.packedData[244] = 4;
        GameCanvas.packedData[245] = -68;
        GameCanvas.packedData[246] = -44;
        GameCanvas.packedData[247] = 88;
        GameCanvas.packedData[248] = -66;
        GameCanvas.packedData[249] = 6;
        GameCanvas.packedData[250] = -27;
        GameCanvas.packedData[251] = 84;
        GameCanvas.packedData[252] = 114;
        GameCanvas.packedData[253] = -47;
        GameCanvas.packedData[254] = -59;
        GameCanvas.packedData[255] = -45;
        GameCanvas.packedData[256] = 101;
        GameCanvas.packedData[257] = -47;
        GameCanvas.packedData[258] = -19;
        GameCanvas.packedData[259] = 41;
        GameCanvas.packedData[260] = 95;
        GameCanvas.packedData[261] = 23;
        GameCanvas.packedData[262] = 80;
        GameCanvas.packedData[263] = 104;
        GameCanvas.packedData[264] = -5;
        GameCanvas.packedData[265] = -10;
        GameCanvas.packedData[266] = -102;
        GameCanvas.packedData[267] = 119;
        GameCanvas.packedData[268] = 34;
        GameCanvas.packedData[269] = 54;
        GameCanvas.packedData[270] = 51;
        GameCanvas.packedData[271] = 124;
        GameCanvas.packedData[272] = 106;
        GameCanvas.packedData[273] = -28;
        GameCanvas.packedData[274] = -84;
        GameCanvas.packedData[275] = 49;
        GameCanvas.packedData[276] = -86;
        GameCanvas.packedData[277] = 112;
        GameCanvas.packedData[278] = 87;
        GameCanvas.packedData[279] = -108;
        GameCanvas.packedData[280] = -20;
        GameCanvas.packedData[281] = -110;
        GameCanvas.packedData[282] = -78;
        GameCanvas.packedData[283] = -112;
        GameCanvas.packedData[284] = 14;
        GameCanvas.packedData[285] = -112;
        GameCanvas.packedData[286] = 13;
        GameCanvas.packedData[287] = -39;
        GameCanvas.packedData[288] = 25;
        GameCanvas.packedData[289] = 92;
        GameCanvas.packedData[290] = 60;
        GameCanvas.packedData[291] = 2;
        GameCanvas.packedData[292] = -34;
        GameCanvas.packedData[293] = 120;
        GameCanvas.packedData[294] = 124;
        GameCanvas.packedData[295] = 99;
        GameCanvas.packedData[296] = -39;
        GameCanvas.packedData[297] = -75;
        GameCanvas.packedData[298] = 64;
        GameCanvas.packedData[299] = -23;
        GameCanvas.packedData[300] = 12;
        GameCanvas.packedData[301] = 107;
        GameCanvas.packedData[302] = 103;
        GameCanvas.packedData[303] = 18;
        GameCanvas.packedData[304] = 63;
        GameCanvas.packedData[305] = -8;
        GameCanvas.packedData[306] = -29;
        GameCanvas.packedData[307] = -112;
        GameCanvas.packedData[308] = -43;
        GameCanvas.packedData[309] = -73;
        GameCanvas.packedData[310] = 37;
        GameCanvas.packedData[311] = 55;
        GameCanvas.packedData[312] = 15;
        GameCanvas.packedData[313] = -19;
        GameCanvas.packedData[314] = -1;
        GameCanvas.packedData[315] = 79;
        GameCanvas.packedData[316] = 6;
        GameCanvas.packedData[317] = 113;
        GameCanvas.packedData[318] = -122;
        GameCanvas.packedData[319] = 75;
        GameCanvas.packedData[320] = -16;
        GameCanvas.packedData[321] = -52;
        GameCanvas.packedData[322] = 100;
        GameCanvas.packedData[323] = 94;
        GameCanvas.packedData[324] = -114;
        GameCanvas.packedData[325] = 65;
        GameCanvas.packedData[326] = -114;
        GameCanvas.packedData[327] = 62;
        GameCanvas.packedData[328] = -121;
        GameCanvas.packedData[329] = 53;
        GameCanvas.packedData[330] = -112;
        GameCanvas.packedData[331] = -9;
        GameCanvas.packedData[332] = -23;
        GameCanvas.packedData[333] = -61;
        GameCanvas.packedData[334] = -126;
        GameCanvas.packedData[335] = -123;
        GameCanvas.packedData[336] = -69;
        GameCanvas.packedData[337] = 1;
        GameCanvas.packedData[338] = -67;
        GameCanvas.packedData[339] = -86;
        GameCanvas.packedData[340] = -15;
        GameCanvas.packedData[341] = 4;
        GameCanvas.packedData[342] = -125;
        GameCanvas.packedData[343] = 116;
        GameCanvas.packedData[344] = 90;
        GameCanvas.packedData[345] = 99;
        GameCanvas.packedData[346] = -61;
        GameCanvas.packedData[347] = -101;
        GameCanvas.packedData[348] = -23;
        GameCanvas.packedData[349] = -82;
        GameCanvas.packedData[350] = -51;
        GameCanvas.packedData[351] = 34;
        GameCanvas.packedData[352] = 0;
        GameCanvas.packedData[353] = -99;
        GameCanvas.packedData[354] = -121;
        GameCanvas.packedData[355] = -111;
        GameCanvas.packedData[356] = 67;
        GameCanvas.packedData[357] = -3;
        GameCanvas.packedData[358] = 31;
        GameCanvas.packedData[359] = -113;
        GameCanvas.packedData[360] = -33;
        GameCanvas.packedData[361] = 13;
        GameCanvas.packedData[362] = -14;
        GameCanvas.packedData[363] = -25;
        GameCanvas.packedData[364] = 87;
        GameCanvas.packedData[365] = -63;
        GameCanvas.packedData[366] = 119;
        GameCanvas.packedData[367] = 65;
        GameCanvas.packedData[368] = -42;
        GameCanvas.packedData[369] = 114;
        GameCanvas.packedData[370] = 124;
        GameCanvas.packedData[371] = -84;
        GameCanvas.packedData[372] = -107;
        GameCanvas.packedData[373] = -92;
        GameCanvas.packedData[374] = -115;
        GameCanvas.packedData[375] = 4;
        GameCanvas.packedData[376] = 127;
        GameCanvas.packedData[377] = -80;
        GameCanvas.packedData[378] = -89;
        GameCanvas.packedData[379] = 62;
        GameCanvas.packedData[380] = 102;
        GameCanvas.packedData[381] = 76;
        GameCanvas.packedData[382] = 63;
        GameCanvas.packedData[383] = 124;
        GameCanvas.packedData[384] = 49;
        GameCanvas.packedData[385] = -34;
        GameCanvas.packedData[386] = -83;
        GameCanvas.packedData[387] = 47;
        GameCanvas.packedData[388] = 52;
        GameCanvas.packedData[389] = 97;
        GameCanvas.packedData[390] = -89;
        GameCanvas.packedData[391] = -12;
        GameCanvas.packedData[392] = 43;
        GameCanvas.packedData[393] = 83;
        GameCanvas.packedData[394] = -19;
        GameCanvas.packedData[395] = -86;
        GameCanvas.packedData[396] = -19;
        GameCanvas.packedData[397] = -114;
        GameCanvas.packedData[398] = -48;
        GameCanvas.packedData[399] = 127;
        GameCanvas.packedData[400] = -117;
        GameCanvas.packedData[401] = 72;
        GameCanvas.packedData[402] = -64;
        GameCanvas.packedData[403] = 77;
        GameCanvas.packedData[404] = -27;
        GameCanvas.packedData[405] = 10;
        GameCanvas.packedData[406] = -70;
        GameCanvas.packedData[407] = 11;
        GameCanvas.packedData[408] = 64;
        GameCanvas.packedData[409] = 74;
        GameCanvas.packedData[410] = -65;
        GameCanvas.packedData[411] = -78;
        GameCanvas.packedData[412] = -17;
        GameCanvas.packedData[413] = -119;
        GameCanvas.packedData[414] = -121;
        GameCanvas.packedData[415] = -128;
        GameCanvas.packedData[416] = -69;
        GameCanvas.packedData[417] = -57;
        GameCanvas.packedData[418] = -79;
        GameCanvas.packedData[419] = 111;
        GameCanvas.packedData[420] = -23;
        GameCanvas.packedData[421] = -54;
        GameCanvas.packedData[422] = -74;
        GameCanvas.packedData[423] = -116;
        GameCanvas.packedData[424] = 95;
        GameCanvas.packedData[425] = 95;
        GameCanvas.packedData[426] = 62;
        GameCanvas.packedData[427] = -96;
        GameCanvas.packedData[428] = -109;
        GameCanvas.packedData[429] = -6;
        GameCanvas.packedData[430] = -112;
        GameCanvas.packedData[431] = -23;
        GameCanvas.packedData[432] = -33;
        GameCanvas.packedData[433] = 103;
        GameCanvas.packedData[434] = -112;
        GameCanvas.packedData[435] = -105;
        GameCanvas.packedData[436] = 10;
        GameCanvas.packedData[437] = 74;
        GameCanvas.packedData[438] = 82;
        GameCanvas.packedData[439] = 7;
        GameCanvas.packedData[440] = 31;
        GameCanvas.packedData[441] = 48;
        GameCanvas.packedData[442] = 55;
        GameCanvas.packedData[443] = -75;
        GameCanvas.packedData[444] = 93;
        GameCanvas.packedData[445] = 104;
        GameCanvas.packedData[446] = 13;
        GameCanvas.packedData[447] = -31;
        GameCanvas.packedData[448] = -127;
        GameCanvas.packedData[449] = -70;
        GameCanvas.packedData[450] = -80;
        GameCanvas.packedData[451] = -47;
        GameCanvas.packedData[452] = 10;
        GameCanvas.packedData[453] = -85;
        GameCanvas.packedData[454] = 20;
        GameCanvas.packedData[455] = 56;
        GameCanvas.packedData[456] = 35;
        GameCanvas.packedData[457] = -87;
        GameCanvas.packedData[458] = 18;
        GameCanvas.packedData[459] = -17;
        GameCanvas.packedData[460] = -101;
        GameCanvas.packedData[461] = 106;
        GameCanvas.packedData[462] = -118;
        GameCanvas.packedData[463] = -14;
        GameCanvas.packedData[464] = -76;
        GameCanvas.packedData[465] = 87;
        GameCanvas.packedData[466] = -95;
        GameCanvas.packedData[467] = -45;
        GameCanvas.packedData[468] = -30;
        GameCanvas.packedData[469] = -89;
        GameCanvas.packedData[470] = 48;
        GameCanvas.packedData[471] = 81;
        GameCanvas.packedData[472] = 66;
        GameCanvas.packedData[473] = 12;
        GameCanvas.packedData[474] = -7;
        GameCanvas.packedData[475] = 96;
        GameCanvas.packedData[476] = 15;
        GameCanvas.packedData[477] = -23;
        GameCanvas.packedData[478] = -39;
        GameCanvas.packedData[479] = -83;
        GameCanvas.packedData[480] = 8;
        GameCanvas.packedData[481] = 117;
        GameCanvas.packedData[482] = 116;
        GameCanvas.packedData[483] = 2;
        GameCanvas.packedData[484] = -76;
        GameCanvas.packedData[485] = 78;
        GameCanvas.packedData[486] = -7;
        GameCanvas.packedData[487] = 23;
        GameCanvas.packedData[488] = 7;
        GameCanvas.packedData[489] = -72;
        GameCanvas.packedData[490] = 12;
        GameCanvas.packedData[491] = 122;
        GameCanvas.packedData[492] = 13;
        GameCanvas.packedData[493] = 13;
        GameCanvas.packedData[494] = -61;
        GameCanvas.packedData[495] = 20;
        GameCanvas.packedData[496] = 96;
        GameCanvas.packedData[497] = 37;
        GameCanvas.packedData[498] = -95;
        GameCanvas.packedData[499] = -6;
        GameCanvas.packedData[500] = -108;
        GameCanvas.packedData[501] = 57;
        GameCanvas.packedData[502] = 85;
        GameCanvas.packedData[503] = -29;
        GameCanvas.packedData[504] = 115;
        GameCanvas.packedData[505] = -27;
        GameCanvas.packedData[506] = 124;
        GameCanvas.packedData[507] = -99;
        GameCanvas.packedData[508] = 85;
        GameCanvas.packedData[509] = -121;
        GameCanvas.packedData[510] = -40;
        GameCanvas.packedData[511] = -12;
        GameCanvas.packedData[512] = -120;
        GameCanvas.packedData[513] = 54;
        GameCanvas.packedData[514] = -57;
        GameCanvas.packedData[515] = 8;
        GameCanvas.packedData[516] = 36;
        GameCanvas.packedData[517] = -82;
        GameCanvas.packedData[518] = 46;
    }
}
