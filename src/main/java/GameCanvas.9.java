import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements GameListener, Runnable
{

    private Scene engine;
    
    public static BitmapFont dialogue;
    public static BitmapFont backImage;
    
    private final static int ROOM_COUNT;
    
    private static int repeatCount;
    private boolean paused;
    private boolean running;
    private boolean soundOn;
    private boolean loaded;
    private boolean keyHeld;
    private boolean redraw;
    public static boolean active;
    private int frame;
    private int tick;
    private byte state;
    private byte previousState;
    private int openStep;
    private byte taskIndex;
    private byte []taskStates;
    private int pendingAction;
    private static final int maxLines;
    private boolean needsSceneRepaint;
    private String [] helpLines;
    private String []boardLines;
    private int pageIndex;
    private String boardTitle;
    private int itemCount;
    private int lineCount;
    private int charOffset;
    private int choiceScroll;
    private int cursor;
    private int endY;
    private int messageColumn;
    private boolean showMessage;
    int count;
    private static int cameraX;
    private static int cameraY;
    private int endFrame;
    private static int hitTime;
    private int inventoryCount;
    private boolean mirrored;
    private int aimX;
    private int agility;
    private byte levelIndex;
    private byte level;
    private int offsetX;
    private int offsetY;
    private int timer;
    private int cameraX2;
    private static int []hitBox;
    private static int ballX;
    private static int ballY;
    private static int targetX;
    private static int targetY;
    private static boolean movingLeft;
    private static byte lives;
    private static boolean blinking;
    private static int blinkUntil;
    private byte []boardItems;
    private int roomOn;
    private int actionType;
    private int actionSlot;
    private boolean actionReady;
    private int actionX;
    private int actionY;
    private int actionW;
    private int actionH;
    private int doorLeft;
    private int doorRight;
    public static int []barrierX;
    public static int []barrierY;
    public static boolean autoScroll;
    private boolean restrictedMenu;

    // strings and values used by the drawing integrity checks
    private static String []checkStrings;
    private static long checkOffset;
    private static long boardCheck = 1249314696L;
    private static int iconCheck = -598366446;
    

    /**
     * Moves the ball 4 px sideways and 1 px up or down per call, handles contact with the armed
     * action area, and marks the room lost once lives reach zero. A position of -1 in ballX or
     * ballY means the ball is not placed yet.
     */
    private void updateBall()
    {
        // declare variables
        byte tempF;
        
        // ball movement
        
        if (ballX == -1 || ballY == -1)
        {
            // The ball starts at half the room width. For example, a width of 240 gives x 120.
            ballX = GameData.shortBufferG[levelIndex] / 2;
            targetX = ballX;
            ballY = 81;
            targetY = ballY;
            
        }
        ballX += movingLeft ? -4 : 4;
        ballY += targetY > ballY ? 1 : -1;
        if (abs(targetY - ballY) <= 1)
        {
            // A new vertical goal is 75 plus Scene.random(25), so the ball drifts within a narrow
            // band.
            targetY = 75 + Scene.random(25);
        }
        //// random switching ball direction
        if (abs(targetX - ballX) <= 4)
        {
            movingLeft = !movingLeft;
            
            // The new goal is clamped to 0..room width. At an edge the clamp can put the goal on
            // the ball itself, and then the direction flips again on the next call.
            targetX = max (0, min(ballX + (movingLeft ? -1 : 1) * Scene.random(200), GameData.shortBufferG[levelIndex]));
        }
        if (!isRoomCleared())
        {
            Constants.updateAnimation(38, false);
        }
        else
        {
            // Once the room is cleared, the ball heads for the room centre, and state 8 starts
            // when it gets within the same 4 px tolerance.
            targetX = GameData.shortBufferG[levelIndex] / 2;
            movingLeft = targetX < ballX;
            Constants.updateAnimation(38, false);
            if (abs(targetX - ballX) <= 4)
            {
                setState2((byte) 8);
            }
        }
        
        // An actionSlot of -1 means no action is active. Otherwise it holds the tick after which
        // the action may arm.
        if (actionSlot != -1)
        {
            if ( actionType == 7 && tick > actionSlot  && ! actionReady)
            {
                // Type 7 arms only while the ball is inside the action box, using half-width and
                // half-height. Arming moves actionSlot to the next tick.
                if (abs(ballX - actionX) < actionW / 2 && abs(ballY - actionY) < actionH / 2)
                {
                    actionReady = true;
                    actionSlot = tick + 1;
                    
                }
            }
            else if (actionReady && ballX >= doorLeft && ballX <= doorRight && abs(ballY - actionY) < actionH / 2 && (level != 2 || actionType == 7) && !blinking)
            {
                SoundPlayer.playTrack(3, false);
                lives--;
                // Blinking blocks further hits for 10 ticks, so one contact costs only one life.
                blinking = true;
                blinkUntil = tick + 10;
                hitTime = tick + 10;
            }
        }
        if (lives <= 0)
        {
            // The room's entries in byteBufferE run from byteBufferD[levelIndex] up to
            // byteBufferD[levelIndex + 1], so byteBufferD needs an entry past the last room. The
            // count is cast to byte, so it must stay below 128.
            tempF = (byte) (GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex]);
            for (byte z = 0; z < tempF; z++)
            {
                if (GameData.byteBufferE[GameData.byteBufferD[levelIndex] + z] != 5)
                {
                    // Entries already at 5 stay as they are. Every other entry becomes 4.
                    GameData.byteBufferE[GameData.byteBufferD[levelIndex] + z] = 4;
                }
            }
            inventoryCount = 0;
            // Task 14 at -1 starts state 14 once and returns early. A value above 2 instead leads
            // to state 10, which draws the ending.
            if (taskStates[14] == -1)
            {
                setState2((byte) 14);
                pendingAction = -1;
                return;
            }
            if (taskStates[14] > 2)
            {
                setState((byte) 10);
            }
        }
    }

    /**
     * A room counts as cleared when every entry in its byteBufferE range equals 5. An empty range
     * is cleared.
     */
    private boolean isRoomCleared()
    {
        
        boolean clear = true;
        byte tempF = (byte) (GameData.byteBufferD[levelIndex + 1] - GameData.byteBufferD[levelIndex]);
        for (byte z = 0; z < tempF; z++)
        {
            if (GameData.byteBufferE[GameData.byteBufferD[levelIndex] + z] != 5)
            {
                clear = false;
            }
        }
        return clear;
    }
    

    private void drawBarriers(Painter painter)
    {
        for (int z = 0; z < barrierX.length; z++)
        {
            // autoScroll latches. The first barrier that meets the agility test switches it on for
            // every later barrier, in this call and in every later one, because the field is
            // static.
            if (agility - barrierY[z] < 5 || autoScroll)
            {
                // setPending is called only on the first switch to autoScroll.
                if (!autoScroll)
                {
                    setPending(0xffffff);
                }
                autoScroll = true;
            }
            else
            {
                painter.setColor(0x6a5a39);
                painter.drawLine(barrierX[z], 0, barrierX[z], barrierY[z]);
                
                Constants.drawSprite(painter, 18, barrierX[z], barrierY[ z ], 0, false);
            }
            if (autoScroll)
            {
                if (taskStates[12] == -1 && tick > endFrame)
                {
                    setState2((byte) 12);
                }
                // Frame 0 or 1 faces the barrier sprite toward aimX - cameraX2. The y offset of
                // Scene.random(4) - 2 makes it shake.
                if (barrierX[z] < aimX - cameraX2)
                {
                    Constants.drawSprite(painter, 19, barrierX[z], barrierY[z] + Scene.random(4) - 2, 0, false);
                }
                else
                {
                    Constants.drawSprite(painter, 19, barrierX[z], barrierY[ z] + Scene.random(4) - 2, 1, false);
                }
            }
        }
    }
    
    private void drawPlayer(Painter painter)
    {
        // At the centre of a cleared room, sprite 39 replaces the normal sprite.
        if (isRoomCleared() && abs(targetX - ballX) <= 4) 
        {
            Constants.drawSprite(painter, 39, ballX - cameraX2, ballY, 0, false);
            return;
        }
        if ( blinking)
        {
            // The blink ends on the first call after blinkUntil. The sprite still shows on even
            // ticks in that call.
            if (tick > blinkUntil)
            {
                blinking = false;
            }
            if (tick % 2 == 0)
            {
                Constants.drawSprite(painter, 38, ballX - cameraX2, ballY, movingLeft ? 1 : 0, false);
                return;
            }
        }
        else if (lives > 0)
        {
            Constants.drawSprite(painter, 38, ballX - cameraX2, ballY, movingLeft ? 1 : 0, false);
        }
    }
    
    /**
     * The order is mode, reset, then stopSound, which also switches the screen to 3.
     */
    private void restartGame()
    {
        engine.setMode((byte) 0);
        resetGame();
        stopSound();
        
    }
    
    private void stopSound()
    {
        // Track 0 plays only when sound is enabled, but the screen change below always happens.
        if ((SoundPlayer.isSoundEnabled()))
        {
            SoundPlayer.playTrack(0, false);
        }
        engine.setScreen((byte) 3);
    }
    
    
    ////// graphics
    public final void renderScreen(Painter painter)
    {
        // States 1, 6 and 12 can put the message list over the scene. Any state without a case,
        // such as 2 or 8, draws nothing.
        switch (state)
        {
            case 0:
                paintTitle(painter);
                return;
            case 1:
                paintScene(painter);
                if (showMessage)
                {
                    drawMessageList(painter);
                    return;
                }
                break;
            case 3:
                paintMenuScreen(painter);
                break;
            case 4:
                paintScene(painter);
                drawBoardStatus(painter);
                return;
            case 5:
                paintScene(painter);
                drawRoomMap(painter);
                return;
            case 6:
            case 12:
                paintScene(painter);
                drawStatusIcons(painter);
                if (showMessage)
                {
                    drawMessageList(painter);
                    return;
                }
                break;
            case 7:
                paintScene(painter);
                drawPauseMenu(painter);
                return;
            case 9:
                paintIntro(painter);
                return;
            case 10:
                paintScene(painter);
                paintEnding(painter);
                return;
            case 11:
                paintListScreen(painter);
                return;
            default:
                break;
        }
    }
    
    /**
     * ROOM_COUNT is used as the text row height. With a value of 10 and 3 lines, the box is 34 px
     * tall.
     */
    private void drawMessageList(Painter painter)
    {
        short tempA = -1;
        int tempB = ROOM_COUNT * itemCount + 4;
        // An endY of -1 means no picture. Otherwise messageColumn picks the image, sprite or frame
        // size table, and the box grows to the picture height plus 5.
        if (endY != -1)
        {
            if (messageColumn == 0)
            {
                tempA = Constants.imageWidths[endY];
                tempB = max (ROOM_COUNT * itemCount + 4, Constants.imageHeights[endY] + 5);
            }
            else if (messageColumn == 1)
            {
                tempA = Constants.spriteWidths[endY];
                tempB = max (ROOM_COUNT * itemCount + 4, Constants.spriteHeights[endY] + 5);
            }
            else if (messageColumn ==  2)
            {
                tempA = Constants.frameWidths[endY];
                tempB = max (ROOM_COUNT * itemCount + 4, Constants.frameHeights[endY] + 5);
            }
        }
        painter.setColor(0x090909);
        painter.fillRect(0, 18, 127, tempB);

        painter.setColor(0xffffff);
        painter.drawRect(0, 18, 127, tempB);
        if (endY != -1)
        {
            // The picture is right-aligned with a 2 px margin.
            Constants.drawImageFromSet(painter,  messageColumn, endY, 128 - tempA - 2, 20);
        }
        painter.resetClip();
        
        int z = charOffset;
        int tempD = 0;
        while (z < itemCount && tempD < 127)
        {
            backImage.drawAlignedText(painter, 4, 20 + tempD * ROOM_COUNT, helpLines[z], (byte) 0);
            z++;
            tempD++;
        }
        
    }
    
    private static void drawPanel(Painter painter, boolean tempA)
    {
        painter.setColor(0x071511);
        painter.fillRect(14, 30, 100, 67);
        painter.setColor(0x6a5a39);
        if (tempA)
        {
            // The title strip sits directly above the 67 px panel and is one row plus 2 px tall.
            painter.fillRect(14, 30 - ROOM_COUNT - 2, 100, ROOM_COUNT + 2);
            painter.drawRect(14, 30 - ROOM_COUNT - 2, 100, ROOM_COUNT + 2);
        }
        painter.drawRect(14, 30, 100, 67);
    }
    
    
    
    private static void drawTitleOptions(Painter painter, String tempA, String tempB)
    {
        if (tempA != null)
        {
            // A null label skips its side. The right label is right-aligned at x 126.
            backImage.drawText(painter, 2, 128 - backImage.getLineHeight() - 1, tempA);
        }
        if (tempB != null)
        {
            backImage.drawAlignedText(painter, 126, 128 - backImage.getLineHeight() - 1, tempB, (byte) 2);
        }
    }
    
    private void drawSlider(Painter painter)
    {
        painter.setColor(0x071511);
        painter.fillRect(0, 0, 128, 128);
        
        painter.drawImage(12, - Constants.imageWidths[12] + 30, 128 - Constants.imageHeights[12] - 4);
        painter.drawImage(13, 98, 128 - Constants.imageHeights[12] - 4);
        
        boolean toggle = true;
        
        // imageWidths[14] must be positive or this loop never ends. The tiles alternate by 1 px up
        // and down.
        for (int z = Constants.floorMargins[level]; z < 128 - Constants.floorMargins[ level] ; z += Constants.imageWidths[14])
        {
                painter.drawImage(14, z, 128 - Constants.imageHeights[12] + (toggle ? 1 : -1));
                toggle = !toggle;
        }
        
        Constants.drawSprite(painter, 3, 64, 120, 0, false);
        
        painter.resetClip(); // remove clip
    }
    
    
    private void drawPauseMenu(Painter painter)
    {
        // The restricted menu keeps the three slots but fills only the first, so the other rows
        // are drawn blank.
        String [] tempB = new String[] {"", "", ""};  // the list of menu items
        if (!restrictedMenu)
        {
            tempB[0] = "回到游戏";
            tempB[1] = "设置";
            tempB[2] =  "回到菜单";
        }
        else
        {
            tempB[0] = "回到游戏";
        }
        int tableSize = tempB.length;
        // Row spacing is ROOM_COUNT - 1. For cursor 2 with ROOM_COUNT 10, the bar starts at y 54.
        int temporizedSelectedIndex = 30 + 5 + (ROOM_COUNT - 1) * cursor + 2;
        // The scene is repainted once here and then the flag is cleared.
        if (needsSceneRepaint)
        {
            needsSceneRepaint = false;
            paintScene(painter);
        }
        painter.setColor(0x071511);
        painter.fillRect(14, 30, 100, 57);
        painter.setColor(0x6a5a39);
        painter.drawRect(14, 30, 100, 57);
        
        // gradient bar behind the selected item
        int g = temporizedSelectedIndex - 1;
        int col = 0x6a5a39;
        while (g < temporizedSelectedIndex - 1 + ROOM_COUNT - 1)
        {
            painter.setColor(col);
            painter.fillRect(15, g, 99, 1);
            g++;
            // Each row of the bar is 0x060606 brighter than the one above.
            col += 0x060606;
        }
        for (int q = 0; q < tableSize; q++)
        {
            backImage.drawAlignedText(painter, 128 / 2,  35 + (ROOM_COUNT - 1) * q, tempB[q], (byte) 1);
        }
        

        String menu = "选择";
        backImage.drawAlignedText(painter, 16, 87 - ROOM_COUNT, menu , (byte) 0);
        painter.drawImage(19, 18 + backImage.measureText(menu.toCharArray()), 87 - Constants.imageHeights[19] - 2);
    }

    private void drawStatusIcons(Painter painter)
    {

        // Nothing is drawn, not even the corner marks, when iconCheck differs from the hash of
        // checkStrings[14] minus checkOffset.
        if (iconCheck != hashString(checkStrings[14]) - checkOffset)
        {
            return;
        }
        painter.setColorRgb(255, 255, 255);
        painter.drawLine(10, 12, 10, 17);
        painter.drawLine(10, 12, 15, 12);
        
        painter.drawLine(118, 12, 113, 12);
        painter.drawLine(118, 12, 118, 17);
        
        painter.drawLine(10, 88, 15, 88);
        painter.drawLine(10, 88, 10, 83);
        
        painter.drawLine(118, 88, 118, 83);
        painter.drawLine(118, 88, 113, 88);
        
        switch (taskIndex)
        {
            case 1:
                if (taskStates[taskIndex] < 4)
                {
                    drawIcon(painter, 39, 0);
                }
                else
                {
                    drawIcon(painter, 38, 0);
                }
                break;
            case 3:
                if (taskStates[3] < 2)
                {
                    drawIcon(painter, 39, 1);
                }
                else if (taskStates[3] < 4)
                {
                    drawIcon(painter, 38, 1);
                }
                else
                {
                    painter.drawImage(35, ballX, ballY - 10);
                }
                break;
            case 4:
                if (taskStates[4] <= 11)
                {
                    drawIcon(painter, 39, 0);
                }
                else if (taskStates[4] <= 12)
                {
                    drawIcon(painter, 38, 0);
                }
                break;
            case 5:
                if (taskStates[5] == 4 || (taskStates[5] == 5 && tick % 2 == 0))
                {
                    Constants.drawSprite(painter, 36, (mirrored ? 20 : 128 - 20), agility, mirrored ? 1 : 0, false);
                }
                break;
            case 6:
                
                if (taskStates[taskIndex] <= 22)
                {
                    drawIcon(painter, 39, 0);
                }
                else
                {
                    drawIcon(painter, 38, 0);
                }
                if (taskStates[taskIndex] == 17)
                {
                    painter.resetClip();
                    painter.setColor(0);
                    
                    String s = "女孩,\"你活下来了! 我的女孩! 不要失去希望,你仍然活着!\"";
                    String[] lines = backImage.wrapText(s.toCharArray(), 128 - Constants.spriteWidths[27] - 4);
                    // This local itemCount hides the field of the same name. charOffset, on the
                    // other hand, is the field and is reset to 0 here.
                    int itemCount = lines.length;
                    
                    charOffset = 0;
                    // endY must be a valid image index here. The -1 "no picture" value would fail.
                    int tempA = max (ROOM_COUNT * itemCount, Constants.imageHeights[endY] + 5);
                    painter.setColor(0x090909);
                    painter.fillRect(0, 73, 128, tempA + 15);

                    painter.setColor(0xffffff);
                    painter.drawRect(0, 73, 127, tempA + 14);

                    Constants.drawFrame(painter, 27, 128 - Constants.spriteWidths[27] - 5, 73 + 4, 0);
                    
                    int z2 = charOffset;
                    int z3 = 0;
                    while (z2 < itemCount && z3 < this.maxLines)
                    {
                        backImage.drawAlignedText(painter, 4, 73 + 4 + z3 * ROOM_COUNT, lines[z2], (byte) 0);
                        
                        z2++;
                        z3++;
                    }
                }
                break;
            case 7:

                if (taskStates[taskIndex] >= 3 && taskStates[taskIndex] <= 7)
                {
                    drawIcon(painter, 39, mirrored ? 0 : 1);
                }
                else if (taskStates[taskIndex] > 7)
                {
                    drawIcon(painter, 38, mirrored ? 0 : 1);
                }
                if (taskStates[taskIndex] == 5 || taskStates[taskIndex] == 6)
                {
                    painter.drawImage(36, (mirrored ? ballX + 10 : ballX - 10), ballY - Constants.animHeights[39] / 2);
                    // States 5 and 6 draw the extra image and return without drawing anything
                    // more.
                    return;
                }
                break;
            case 8:
                drawPlayer(painter);
                break;
            case 13:
                painter.setColor(0);
                // Unlike drawIcon, this case subtracts cameraX2 from ballX.
                painter.fillArc(ballX - cameraX2 - 15, ballY - 5, hitBox[2] - 5, hitBox[3], 0, 360);
                Constants.drawSprite(painter, 39, ballX - cameraX2, ballY, 0, false);
                break;
            default:
                break;
        }
    }
    private static void drawIcon(Painter painter, int tempA, int tempB)
    {
        painter.setColor(0);
        // Both branches give -10, so the shadow offset is the same for either tempB. tempB only
        // selects the sprite frame.
        painter.fillArc(ballX + (tempB == 0 ? -10 : -10) , ballY - 4, hitBox[2], hitBox[3], 0, 360);
        Constants.drawSprite(painter, tempA, ballX, ballY, tempB, false);
        painter.resetClip();
    }
    
    private void drawBoardStatus(Painter painter)
    {
        
        // Nothing is drawn when boardCheck does not match the hash of checkStrings[3] minus
        // checkOffset.
        if (boardCheck != hashString(checkStrings[3]) - checkOffset)
        {
            return;
        }
        count = openStep * 20;
        
        // Only openStep 0 and 1 animate. Step 1 gives a box 40 px tall centred on y 63. Step 2
        // gives 40, which is over 33, so the full panel is drawn.
        if (count <= 33) // panel still opening
        {
            painter.setColor(0x071511);
            painter.fillRect(14, 63 - count, 100, count * 2);
            painter.setColor(0x6a5a39);
            painter.drawRect(14, 63 - count, 100, count * 2);
            return;
        }
        drawPanel(painter, true);
        backImage.drawAlignedText(painter, 128 / 2, 30 - ROOM_COUNT - 1, boardTitle, (byte) 1);
        
        // An entry equal to -4 marks the paged board. The left arrow shows when an earlier page
        // has a negative entry, and the mirrored one when a later page does.
        if (-GameData.emptyBytes[boardItems[roomOn]] == 4)
        {
            if ((pageIndex == 2 && GameData.emptyBytes[20] < 0)
                    || (pageIndex == 3 && (GameData.emptyBytes[48] < 0 || GameData.emptyBytes[20] < 0))
                    || (pageIndex == 4 && (GameData.emptyBytes[43] < 0 || GameData.emptyBytes[48] < 0 || GameData.emptyBytes[20] < 0)))
            {
                painter.drawImage(19, 16, 30 - ROOM_COUNT + 2);
            }
            if ( (pageIndex == 1 && (GameData.emptyBytes[43] < 0 || GameData.emptyBytes[48] < 0 || GameData.emptyBytes[56] < 0 || GameData.emptyBytes[57] < 0 || GameData.emptyBytes[58] < 0 || GameData.emptyBytes[59] < 0 ||
                    GameData.emptyBytes[60] < 0))
                    || (pageIndex == 2 && (GameData.emptyBytes[48] < 0 || GameData.emptyBytes[56] < 0 || GameData.emptyBytes[57] < 0 || GameData.emptyBytes[58] < 0 || GameData.emptyBytes[59] < 0 ||
                    GameData.emptyBytes[60] < 0))
                    || (pageIndex == 3 && (GameData.emptyBytes[56] < 0 || GameData.emptyBytes[57] < 0 || GameData.emptyBytes[58] < 0 || GameData.emptyBytes[59] < 0 || GameData.emptyBytes[60] < 0)))
            {
                painter.drawImageTransformed(19, 128 - 16 - Constants.imageWidths[19], 30 - ROOM_COUNT + 2, 1);
            }
                
        }

        if (-GameData.emptyBytes[boardItems[roomOn]] == 4 && pageIndex == 4)
        {
            int baseX = 128 / 2 - (Constants.frameWidths[0] >> 1);
            int part = Constants.frameStarts[0];
            int slot = 0;
            // Parts from frameStarts[0] up to frameStarts[1] map one-to-one onto emptyBytes[56]
            // onward. A part shows only when its entry is negative.
            while (part < Constants.frameStarts[1])
            {
                if (GameData.emptyBytes[56 + slot] < 0)
                {
                    painter.drawImage(Constants.partImages[0 + part], baseX + Constants.partX[0 + part], 30 + 4 + Constants.partY[0 + part]);
                }
                part++;
                slot++;
            }
                
        }
        else
        {
            // The clip keeps the text lines inside the panel.
            painter.setClip(14, 30, 100, 67);
            int z = choiceScroll;
            int h = 0;
            while (z < lineCount && h < maxLines)
            {
                backImage.drawText(painter, 14 + 2, 31 + h * ROOM_COUNT, boardLines[z]);
                    
                z++;
                h++;
            }
                
                
        }


        if (pageIndex != 4 || -GameData.emptyBytes[boardItems[roomOn]] == 21)
        {
            if (choiceScroll != 0)
            {
                painter.drawImage(6, 128 - 16 - Constants.imageWidths[6], 30 + 2);
            }
            // The down arrow shows while more than maxLines lines remain below choiceScroll.
            if (choiceScroll < lineCount - maxLines)
            {
                painter.drawImageTransformed(6, 128 - 16 - Constants.imageWidths[6], 95 - Constants.imageHeights[6], 2);
            }
        }

    }
    private void drawRoomMap(Painter painter)
    {
        
            drawPanel(painter, false);
            String options = "";
            // Levels outside 0..2 leave the floor label empty.
            switch (level)
            {
                case 0:
                    options = "1楼";
                    break;
                case 1:
                    options = "2楼";
                    break;
                case 2:
                    options = "3楼";
                    break;
                default:
                    break;
            }
            // Level 1 with levelIndex 4 gives room 205.
            String number = "房间" + ((level + 1) * 100 + levelIndex + 1);
            dialogue.drawText(painter, 19, 33, "M");
            backImage.drawText(painter, 128 - 19 - backImage.measureString(options), 30, options);
            backImage.drawText(painter, 128 - 19 - backImage.measureString(number), 40, number);
            
            painter.setColor(0xffffff);
            painter.setClip(19, 55, 90, 37);
            

            // The rooms of a level occupy shortSlots[level] onward, slotA[level] of them. Rooms
            // whose intBuffer entry is 0 are not drawn.
            for (int z = 0; z < GameData.slotA[level]; z++)
            {
                if (GameData.intBuffer[GameData.shortSlots[level] + z] != 0)
                {
                    // Horizontal positions are scaled down by 20, while vertical ones are used as
                    // stored.
                    int offs = cameraX + 19 + GameData.shortBufferH[GameData.shortSlots[level] + z] / 20;
                    int ooffs = cameraY + 55 + GameData.shortBufferI[GameData.shortSlots[level] + z];
                    
                    painter.setColor(0xffffff);

                    painter.drawRect(offs, ooffs, GameData.shortBufferG[z] / 20, 5);
                    for (int h = GameData.byteBufferF[z]; h < GameData.byteBufferF[z + 1]; h++)
                    {
                        byte group = Constants.linkGroups[Constants.objectLinks[GameData.shortBufferA[h]]];
                        short tempa1 = GameData.shortBufferB[group];
                        // A door is blue when its group flag is set and red otherwise. Object
                        // types without a case draw nothing.
                        painter.setColor(GameData.flags[group] ? 0x0000ff : 0xff0000);
                        switch (Constants.objectTypes[GameData.shortBufferA[h]])
                        {
                        case 5: // vertical, left edge
                            painter.drawLine(offs, ooffs + 1, offs, ooffs + 1 + 3);
                            break;
                        case 4: // horizontal, bottom edge
                            painter.drawLine(offs + tempa1 / 20 - 1, ooffs + 5, offs + tempa1 / 20 + 1, ooffs + 5);
                            break;
                        case 6: // vertical, right edge
                            painter.drawLine(offs + GameData.shortBufferG[z] / 20, ooffs + 1, offs + GameData.shortBufferG[z] / 20, ooffs + 1 + 3);
                            break;
                        case 29: // horizontal, top edge
                            painter.drawLine(offs + tempa1 / 20 - 1, ooffs, offs + tempa1 / 20 + 1, ooffs);
                            break;
                        }
                        
                    }
                    
                    
                }
                    
                
            }
            painter.resetClip(); // remove clip
            
            painter.setColor(0xffffff);

            painter.drawRect(19, 55, 90, 37);
            
            painter.setColor(0xffff00);
            
            // The yellow dot marks the room position plus aimX, scaled by the same 1/20 as the
            // rooms.
            painter.fillArc( 19 + (GameData.shortBufferH[GameData.shortSlots[level] + levelIndex] + aimX) / 20 + cameraX - 2, (55 + GameData.shortBufferI[GameData.shortSlots[level] + levelIndex] + cameraY), 3, 3, 0, 360);
        
    }
    
    

}
