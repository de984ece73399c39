public final class GameData {
	

    public static int[] intBuffer;

    


    public static boolean[] flagBuffer = new boolean[16];


 
    public static byte[] byteBuffer = new byte[16];

    public static byte[] emptyBytes = { };
    
    public static final short[] emptyShorts = { };
    
    public static final String[] labels = {
        "", "", "", "", "", "", "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", 
        "", "", "", "", "", "", "", "", "", "", ""
    };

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
    
    public static short [] shortBufferA;
    public static byte[] byteBufferB;
    
    public static short[] shortBufferB;
    public static short[] shortBufferC;
    
    public static byte[] byteBufferC;
    public static byte[] byteBufferD;
    public static byte[] byteBufferE;
    
    public static int[] intBufferB;
    public static int[] intBufferC;
    public static int[] intBufferD;
    public static int[] intBufferE;
    
    public static final int[] intSlots = new int[4];
    
    public static boolean[] flagsB;

    
    public static byte[] slotA = new byte[3];
    public static byte[] slotB = new byte[3];
    public static int bufferCursor;

    
    public static byte[] slotC = new byte[3];

    
    public static short[] shortBufferF;
    public static short[] shortBufferG;
    
    public static byte[] byteBufferF;
    public static short[] shortSlots = new short[3];

    
    public static short[] shortBufferH;
    public static short[] shortBufferI;
    
    public static short shortA, shortB, shortC, shortD;
    public static byte byteA, byteB, byteC, byteD;
    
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
