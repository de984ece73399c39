/**
 * Keeps the game's shared state in public static fields: item tables indexed by item number, flag,
 * byte, int and short buffers, room and door arrays, and scalar values. labels, descriptions and
 * itemParams each hold 61 entries and line up by index, so an item's name, text and parameter
 * share one number. Many arrays start null here and need allocating before use, and clearBuffers
 * resets only the cursor and the three small slots.
 */
public final class GameData {
	

    public static int[] intBuffer;

    


    public static boolean[] flagBuffer = new boolean[16];


 
    public static byte[] byteBuffer = new byte[16];

    /**
     * A shared zero-length array for places that need a byte array holding nothing.
     */
    public static byte[] emptyBytes = { };
    
    // Per item: the door code a key opens, or a trap's set-up ticks plus 1000 per tick of delay.
    public static final short[] itemParams = {
        1, 6, 22, 8, 10, 14, 12, 3, 16, 52, 4, 32, 34, 28, 37, 50, 0, 0, 0, 0,
        0, 0, 0, 8000, 0, 8000, 0, 0, 0, 0, 0, 0, 0, 6000, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 10, 0, 62, 0, 33, 0, 0, 0, 0, 0, 64, 0, 0, 0, 0,
        0
    };
    
    /**
     * Display name per item; names repeat where several items share one, such as the many 中药试剂
     * entries.
     */
    public static final String[] labels = {
        "钥匙102", "钥匙104", "钥匙109", "钥匙105", "钥匙106", "钥匙107", "钥匙108", "钥匙113", "钥匙110", "钥匙211",
        "钥匙103", "钥匙204", "钥匙205", "钥匙206", "钥匙214", "钥匙212", "剪刀", "中药试剂", "保存之书", "楼层图",
        "旅行日志", "金杯", "金杯", "吊环", "中药试剂", "吊环", "中药试剂", "黄色的书", "黑色的书", "蓝色的书",
        "小刀", "密码纸条", "古钟", "摇摆之斧", "愤怒的木偶", "中药试剂", "中药试剂", "铁丝", "新闻剪报", "中药试剂",
        "勇士之盾", "绳子", "中药试剂", "日志书页", "中药试剂", "死亡陷阱", "中药试剂", "钥匙304", "日志书页", "钥匙213",
        "中药试剂", "中药试剂", "中药试剂", "中药试剂", "给丹尼尔的信", "钥匙306", "船只谜题1", "船只谜题2", "船只谜题3", "船只谜题4",
        "船只谜题5"
    };

    /**
     * Text per item by the same index as labels; an empty string marks an item with none, as for
     * the keys at 0 to 15 and the scissors at 16.
     */
    public static final String[] descriptions = {
        "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", "", "", "", 
        
    	"恢复生命的试剂.","保存你现在的状态.", "当前的楼层布置图.", "一本破碎的旅行日志. 此书可以插入新的书页.",
    	"刻着神圣花纹的金杯.", "刻着神圣花纹的金杯.", "", "恢复生命的试剂.", "", "恢复生命的试剂.",
    	"黄色封面的书. 记录着船舶失事.", "黑色封面的书. 记录着黑色死亡.", "蓝色封面的书. 记录着圣诞节悲惨事情.","",
        "", "17世纪制造的钟. 运行的很好.",
        "", "面部充满愤怒的木偶.", "恢复生命的试剂.",  "恢复生命的试剂.", "撬起和固定的工具.",
        "关于1895年圣诞节船难的新闻剪辑.", "恢复生命的试剂.", "对付恶魔的勇敢战士之盾.", "束缚和悬挂的工具.",
        "恢复生命的试剂."		, "一本破碎的旅行日志. 此书可以插入新的书页.",        
        "恢复生命的试剂.", "",
    	"恢复生命的试剂.", "", "一本破碎的旅行日志. 此书可以插入新的书页.", "",
    	
    	"恢复生命的试剂.", "恢复生命的试剂.", "恢复生命的试剂.",
    	"恢复生命的试剂.","一封用吻封口的给丹尼尔的信",
    	"", "", "", "", "", "" };

    public static final String[] hints = {
    	"在火炉上放置两个神圣的物品.",
        "安娜, \" 这儿一定缺一本书...\""
        };

    public static boolean[] flags;
    
    public static short [] roomDoors;
    public static byte[] pairedDoors;
    
    public static short[] arrivalX;
    public static short[] arrivalY;
    
    public static byte[] doorRooms;
    public static byte[] byteBufferD;
    public static byte[] byteBufferE;
    
    public static int[] intBufferB;
    public static int[] intBufferC;
    public static int[] intBufferD;
    public static int[] intBufferE;
    
    /**
     * The reference is final, but its four values can still be changed.
     */
    public static final int[] intSlots = new int[4];
    
    public static boolean[] flagsB;

    
    public static byte[] slotA = new byte[3];
    public static byte[] slotB = new byte[3];
    public static int bufferCursor;

    
    public static byte[] slotC = new byte[3];

    
    public static short[] roomColumns;
    public static short[] roomWidths;
    
    public static byte[] roomDoorStarts;
    public static short[] shortSlots = new short[3];

    
    public static short[] shortBufferH;
    public static short[] shortBufferI;
    
    public static short shortA, shortB, shortC, shortD;
    public static byte leftmostRoom, rightmostRoom, topRoom, bottomRoom;
    
    /**
     * Sets bufferCursor to 0 and zeroes slotA, slotB and slotC; all other buffers keep their
     * contents.
     */
    public static void clearBuffers() {
        bufferCursor = 0;
        
        for (int i = 0; i < slotA.length; i++) {
            slotA[i] = 0;
        }
        
        for (int i = 0; i < slotB.length; i++) {
            slotB[i] = 0;
        }
        
        for (int i = 0; i < slotC.length; i++) {
            slotC[i] = 0;
        }
    }
    
}
