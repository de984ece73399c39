import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements GameListener, Runnable {
  private Scene shape_shifter;
  public static BitmapFont backImage;
  private boolean rightHeld;
  public static boolean soundEnabled;
  private int state;
  private int tick;
  private byte mode;
  private byte nextState;
  private int frameIndex;
  private byte[] flags;
  private int animStartTick;
  private int justOpenedTimer;
  private String title;
  private String[] dialogLines;
  private int itemCount;
  int count;
  private int attempts;
  private int shapeVertices2;
  private boolean levelComplete;
  private int cursorDelay;
  private int cursorX;
  private int agility;
  private byte roomIndex;
  private byte levelIndex;
  private int scrollOffsetX;
  private int scrollOffsetY;
  private static int ballX;
  private static int ballY;
  private static int ballMarker;
  private boolean exitUnlocked;
  private int itemSlot;
  public static int[] barrierX;
  public static int[] barrierY;
  public static int[] itemCounts;
  public static int[] bestScores;
  public static boolean autoScroll;
  public static boolean dirty;
  private static String[] labels;
  private static byte[] packedData;
  private int frameDelay;
  private long delay;
  private static long keyOffset;
  private static MIDlet midlet;
  private Image logo;
  private byte difficulty;
  private final byte[] keyBuffer;
  private int lastInput;
  private int scrollSpeed;
  private int digest0;
  private int digest1;
  private int digest2;
  private int digest3;
  private int digest4;
  private long bitCount;
  private int bufferLength;
  private byte[] buffer2;
  private int[] cellValues;
  private static int initCount;

  // Draws the visible map cells and the objects placed on them.
  private void drawTiles(Painter g) {
    // Visible columns span the 128-pixel view plus two spare columns each side, clamped to the
    // room width. With tile width 16 and scrollOffsetX 100, the range is columns 4 to 16.
    int firstCol = Math.max(scrollOffsetX / Constants.tileWidths[levelIndex] - 2, 0);
    int lastCol = Math.min((scrollOffsetX + 128) / Constants.tileWidths[levelIndex] + 2, GameData.shortBufferG[roomIndex] / Constants.tileWidths[levelIndex]);
    for (int row = 0; row < Constants.rowCounts[levelIndex]; ++row) {
      for (int col = firstCol; col < lastCol; ++col) {
        byte cell;
        // The room's first column plus row * mapWidth indexes the level map. A -1 cell is empty
        // and draws nothing.
        if ((cell = Constants.mapCells[levelIndex * 2][col + GameData.shortBufferF[roomIndex] + row * Constants.mapWidths[levelIndex]]) != -1) {
          byte cellKind = Constants.cellKinds[levelIndex * 2][cell];
          short spriteIdx = Constants.cellIds[levelIndex * 2][cell];
          g.resetClip();
          if (cellKind == 9) {
            // Equivalent to !exitUnlocked || visibleWhenUnlocked: once unlocked, only flagged
            // objects are drawn.
            if (!exitUnlocked || exitUnlocked && Constants.visibleWhenUnlocked[spriteIdx]) {
              byte behaviour = -1;
              // An object with no behaviour entries (equal start indices) is treated as behaviour
              // -1.
              if (Constants.behaviourStarts[spriteIdx] < Constants.behaviourStarts[spriteIdx + 1]) {
                behaviour = Constants.behaviourTypes[Constants.behaviourStarts[spriteIdx]];
              }

              switch(behaviour) {
                case -1:
                case 0:
                case 4:
                  if (spriteIdx != 56 && spriteIdx != 57) {
                    // Sprite 84 is never drawn here; in the listed level/room pairs it only sets
                    // the ball position and switches state.
                    if (spriteIdx != 84) {
                      if (Constants.objectAnims[spriteIdx] == 28) {
                        Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], Constants.animFrames[28], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                        Constants.updateAnimation(28, false);
                      } else {
                        Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                      }
                    } else if (levelIndex == 0 && roomIndex == 11 && flags[1] == -1) {
                      ballX = col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX;
                      ballY = 81;
                      setState2((byte)1);
                    } else if (levelIndex == 1 && roomIndex == 0 && flags[3] == -1) {
                      ballX = col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX;
                      ballY = 81;
                      // State 3 starts only once the object's centre has scrolled right of the
                      // left screen edge.
                      if (col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + Constants.animWidths[Constants.objectAnims[spriteIdx]] / 2 > 0) {
                        setState2((byte)3);
                        shapeVertices2 = -1;
                        levelComplete = true;
                      }
                    } else if (levelIndex == 2 && roomIndex == 1 && flags[6] == -1) {
                      ballX = col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX;
                      ballY = 81;
                      setState2((byte)6);
                      shapeVertices2 = -1;
                      levelComplete = true;
                    } else if (levelIndex == 1 && roomIndex == 13 && flags[4] == -1) {
                      ballX = col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX;
                      ballY = 81;
                      Constants.animFrames[38] = 0;
                      setState2((byte)4);
                      shapeVertices2 = -1;
                      levelComplete = true;
                    }
                  } else {
                    // Sprites 56 and 57 hang from a line drawn from the top of the screen.
                    g.setColor(6969913);
                    if (levelIndex == 2 && roomIndex == 4 && (attempts != 1 || tick > shapeVertices2)) {
                      if (GameData.flagBuffer[13]) {
                        g.drawLine(col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                        Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                      } else {
                        if (mode == 1 && autoScroll && (attempts != 1 || tick > shapeVertices2) && tick % 10 == 0) {
                          // In mode 1 with autoScroll, cursorDelay drops once every 10 ticks.
                          --cursorDelay;
                        }

                        if (barrierX[itemSlot] == -1) {
                          barrierX[itemSlot] = col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX;
                          itemCounts[itemSlot] = Scene.random(8) - 4;
                        } else if (agility - barrierY[itemSlot] < 5) {
                          // The barrier eases a fifth of the way toward the cursor each frame,
                          // plus its fixed random drift, and never goes left of 0.
                          barrierX[itemSlot] += (cursorX - scrollOffsetX - barrierX[itemSlot]) / 5 + itemCounts[itemSlot];
                          barrierX[itemSlot] = max(0, barrierX[itemSlot]);
                        }

                        if (barrierY[itemSlot] == -1) {
                          barrierY[itemSlot] = row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx];
                          bestScores[itemSlot] = 0;
                          frameIndex = tick;
                        }

                        if (agility - barrierY[itemSlot] < 5 || autoScroll) {
                          if (!autoScroll) {
                            setPending(0);
                          }

                          // Moves halfway toward agility + 2 each frame.
                          barrierY[itemSlot] += (agility + 2 - barrierY[itemSlot]) / 2 + bestScores[itemSlot];
                        } else {
                          // Otherwise it falls, speeding up with the ticks since frameIndex. For
                          // example, 3 ticks later it drops 3 px this frame.
                          barrierY[itemSlot] += tick - frameIndex;
                          dirty = true;
                        }

                        if (autoScroll) {
                          dirty = true;
                        }

                        Constants.updateAnimation(19, false);
                        // Slots are used round-robin, wrapping to 0 after the last.
                        ++itemSlot;
                        if (itemSlot > barrierX.length - 1) {
                          itemSlot = 0;
                        }
                      }
                    } else {
                      g.setColor(6969913);
                      // The triangle wave over tick % 20 gives 0..10..0, and the -5 centres it to
                      // a sway of -5..5. For example, tick 13 gives 7 - 5 = +2.
                      g.drawLine(col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20) - 5, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                      Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20) - 5, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                    }
                  }
                  break;
                case 1:
                  byte flagIndex = Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]];
                  if (Constants.objectAnims[spriteIdx] == 29) {
                    // Once the flag is set, the frame counts up from justOpenedTimer and holds at
                    // 2.
                    Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flags[flagIndex] ? min(2, tick - justOpenedTimer) : 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                  } else if (Constants.objectAnims[spriteIdx] == 4) {
                    Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flags[flagIndex] ? Constants.animFrames[4] : 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                  } else {
                    Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flags[flagIndex] ? 1 : 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                  }
                  break;
                case 7:
                  Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                  // The hit box is image 59 inset by 4 px left, 3 px top and 4 px right. Only the
                  // cursor's x position, offset by 5, is tested.
                  Constants.hitRect[0] = col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] + 4 - scrollOffsetX;
                  Constants.hitRect[1] = row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx] + 3;
                  Constants.hitRect[2] = Constants.imageWidths[59] - 8;
                  Constants.hitRect[3] = Constants.imageHeights[59] - 3;
                  if (cursorX - scrollOffsetX + 5 > Constants.hitRect[0] && cursorX - scrollOffsetX + 5 < Constants.hitRect[0] + Constants.hitRect[2]) {
                    paintStatus(g, true);
                  }

                  g.resetClip();
                  break;
                case 8:
                  switch (Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]]) {
                    case 0:
                      Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], Constants.animFrames[28], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                      Constants.updateAnimation(28, false);
                      g.resetClip();
                      switch (GameData.byteBuffer[Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]]]) {
                        case 1:
                          g.drawImage(67, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[67] + 1);
                          break;
                        case 2:
                          g.drawImage(67, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + Constants.animWidths[28] - Constants.imageWidths[67], row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[67] + 1);
                          g.drawImage(67, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[67] + 1);
                      }
                      break;
                    case 1:
                    case 2:
                    case 3:
                    case 9:
                    case 11:
                      Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.flagBuffer[Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]]] ? 1 : 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                      break;
                    case 4:
                      // Frames advance with ticks since animStartTick and hold at the last frame
                      // of animation 9.
                      Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.byteBuffer[Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]]] == 0 ? 0 : min((Constants.animFrameCounts[9] - 1), tick - animStartTick), col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                      break;
                    case 5:
                      if (!GameData.flagBuffer[5]) {
                        Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                      }
                      break;
                    case 7:
                      Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], Constants.animFrames[28], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                      Constants.updateAnimation(28, false);
                      if (GameData.byteBuffer[Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]]] == 1) {
                        g.drawImage(47, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + Constants.animWidths[28] / 2 - Constants.imageWidths[47] / 2, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[47]);
                      }
                      break;
                    case 8:
                      g.setColor(6969913);
                      g.drawLine(col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20), row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                      Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.byteBuffer[Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]]], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20), row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                      break;
                    case 13:
                      g.setColorRgb(65, 65, 53);
                      if (GameData.byteBuffer[13] == 1) {
                        g.drawLine(col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, 0, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                      }

                      Constants.drawAnimation(g, Constants.objectAnims[spriteIdx], GameData.byteBuffer[Constants.behaviourArgs[Constants.behaviourStarts[spriteIdx]]], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx], 0, false);
                      break;
                    case 15:
                      Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                      if (!GameData.flagBuffer[15]) {
                        g.drawImage(47, col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX + Constants.animWidths[28] / 2 - Constants.imageWidths[47] / 2, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx] - Constants.imageHeights[47]);
                      }
                      break;
                    default:
                      Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
                  }
                  break;
                default:
                  Constants.drawTile(g, Constants.objectKinds[spriteIdx], Constants.objectAnims[spriteIdx], col * Constants.tileWidths[levelIndex] + Constants.objectOffsetsX[spriteIdx] - scrollOffsetX, row * Constants.tileHeights[levelIndex] + Constants.objectOffsetsY[spriteIdx]);
              }
            }
          } else {
            // Plain cells are drawn on the grid without per-object offsets.
            Constants.drawTile(g, cellKind, spriteIdx, col * Constants.tileWidths[levelIndex] - scrollOffsetX, row * Constants.tileHeights[levelIndex]);
          }
        }
      }
    }

  }

  private void loadStage(int stage) {
    Constants.prepareStage(stage);
    int slot = GameData.intSlots[levelIndex];

    for (int offset = 0; slot < GameData.intSlots[levelIndex + 1]; ++offset) {
      // Each object slot of the current level gets 0 if its flag is set, else 5.
      if (GameData.flagsB[GameData.intSlots[levelIndex] + offset]) {
        GameData.byteBufferE[offset] = 0;
      } else {
        GameData.byteBufferE[offset] = 5;
      }

      ++slot;
    }

    // Keys are cleared before switching state, so held input does not carry into the new stage.
    resetKeys();
    setState((byte)3);
  }

  // RC4 key schedule
  private void initCipher(byte[] key) {
    for(int i = 0; i < 256; ++i) {
      keyBuffer[i] = (byte)i;
    }

    int j = 0;

    for(int i = 0; i < 256; ++i) {
      // `&` binds looser than `+`, so the whole sum is masked to 0..255. This also makes the
      // signed keyBuffer bytes behave as unsigned.
      j = j + keyBuffer[i] + key[i % key.length] & 255;
      byte temp = keyBuffer[i];
      keyBuffer[i] = keyBuffer[j];
      keyBuffer[j] = temp;
    }

    // Restarts the keystream, so the next applyCipher begins at the first keystream byte.
    lastInput = 0;
    scrollSpeed = 0;
  }

  /**
   * Walks the bytes from last to first, with multiplication wrapping on overflow. An empty string
   * returns the seed 147.
   */
  private static final int hashString(String key) {
    byte[] keyBytes = key.getBytes();
    int hash = 147;
    try {
      int i = keyBytes.length;
      while (i > 0) {
        --i;
        hash = hash * 147 ^ keyBytes[i];
      }
    } catch (Exception e) {}

    return hash;
  }

  public static long getTimeMillis() {
    // Reports 0 until incrementCount has run at least once.
    return initCount < 1 ? 0L : System.currentTimeMillis();
  }

  private String decodeString(String encoded) {
    char[] result = new char[encoded.length()];
    encoded.getChars(0, encoded.length(), result, 0);
    int base = 0;
    // Each char becomes (c - 1) XOR its index. For example, 'c' (99) at index 3 gives 98 ^ 3 = 97.
    for (int i = 0; i < result.length; i++) {
      result[i] = (char) ((result[i] - 1) ^ base++);
    }
    return new String(result);
  }

  // RC4 keystream applied to len bytes
  private void applyCipher(byte[] srcBuf, int srcOff, byte[] dstBuf, int dstOff, int len) {
    int i = lastInput;
    int j = scrollSpeed;
    for (int k = 0; k < len; k++) {
      i = i + 1 & 0xff;
      j = j + keyBuffer[i] & 0xff;
      byte temp = keyBuffer[i];
      keyBuffer[i] = keyBuffer[j];
      keyBuffer[j] = temp;
      // Only the low 8 bits of the sum matter, so signed byte values still give the right index.
      dstBuf[dstOff + k] = (byte) (srcBuf[srcOff + k] ^ keyBuffer[(keyBuffer[i] + keyBuffer[j]) & 0xff]);
    }
    lastInput = i;
    scrollSpeed = j;
  }

  private final void resetDigest() {
    // These are the SHA-1 initial chaining values. digest4 is overwritten below with its SHA-1
    // value, so the 0 assignment has no effect.
    digest0 = 1732584193;
    digest1 = -271733879;
    digest2 = -1732584194;
    digest3 = 271733878;
    digest4 = 0;
    bitCount = 0L;
    bufferLength = 0;
    digest4 = -1009589776;
    buffer2 = new byte[64];
    cellValues = new int[80];
  }

  private static void writeInt(byte[] dest, int offset, int value) {
    dest[offset] = (byte) (value >>> 24);
    dest[offset + 1] = (byte) (value >>> 16);
    dest[offset + 2] = (byte) (value >>> 8);
    dest[offset + 3] = (byte) value;
  }

  //SHA1
  private void processBlock(byte[] bytes, int off) {
    int[] cells = cellValues;
    for (int i = 0; i < 16; ++i) {
      // The first byte needs no mask, because shifting by 24 pushes its sign-extension bits out.
      cells[i] = bytes[off] << 24 | (bytes[off + 1] & 0xff) << 16 | (bytes[off + 2] & 0xff) << 8 | bytes[off + 3] & 0xff;
      off += 4;
    }
    for (int i = 16; i < 80; ++i) {
      int n = cells[i - 3] ^ cells[i - 8] ^ cells[i - 14] ^ cells[i - 16];
      cells[i] = n << 1 | n >>> 31;
    }
    int i = digest0;
    int j = digest1;
    int k = digest2;
    int l = digest3;
    int i1 = digest4;
    int j2;
    // Four 20-round phases, each with its own SHA-1 boolean function and round constant.
    for (j2 = 0; j2 < 20; ++j2) {
      int k1 = (i << 5 | i >>> 27) + (j & k | ~j & l) + i1 + cells[j2] + 1518500249;
      i1 = l;
      l = k;
      k = j << 30 | j >>> 2;
      j = i;
      i = k1;
    }
    while (j2 < 40) {
      int l1 = (i << 5 | i >>> 27) + (j ^ k ^ l) + i1 + cells[j2] + 1859775393;
      i1 = l;
      l = k;
      k = j << 30 | j >>> 2;
      j = i;
      i = l1;
      ++j2;
    }
    while (j2 < 60) {
      int i2 = (i << 5 | i >>> 27) + (j & k | j & l | k & l) + i1 + cells[j2] - 1894007588;
      i1 = l;
      l = k;
      k = j << 30 | j >>> 2;
      j = i;
      i = i2;
      ++j2;
    }
    while (j2 < 80) {
      int j1 = (i << 5 | i >>> 27) + (j ^ k ^ l) + i1 + cells[j2] - 899497514;
      i1 = l;
      l = k;
      k = j << 30 | j >>> 2;
      j = i;
      i = j1;
      ++j2;
    }
    digest0 += i;
    digest1 += j;
    digest2 += k;
    digest3 += l;
    digest4 += i1;
    // Counts only whole processed blocks; the buffered tail is added in finishDigest.
    bitCount = bitCount + 512L;
  }

  private final void finishDigest(byte[] out, int off) {
    byte[] block = buffer2;
    if (block != null) {
      int blockLen = bufferLength;
      // Bit length is taken before padding. For example, 23 bytes buffered and no full block yet
      // gives 184 bits.
      long bitLen = bitCount + (blockLen << 3);
      block[blockLen++] = -128;
      // After the 0x80 byte there must be 8 free bytes for the length. If more than 56 bytes are
      // used, this block is zero-filled and processed, and the length goes into an extra block.
      // For example, 60 buffered bytes become 61, so two blocks are needed.
      if (blockLen > 56) {
        while (blockLen < 64) {
          block[blockLen++] = 0;
        }
        processBlock(block, 0);
        blockLen = 0;
      }
      while (blockLen < 56) {
        block[blockLen++] = 0;
      }
      writeInt(block, 56, (int) (bitLen >> 32));
      writeInt(block, 60, (int) bitLen);
      processBlock(block, 0);
      // Dropping the buffers makes a second getDigest return the same value without padding again.
      // Any further update needs resetDigest first.
      buffer2 = null;
      cellValues = null;
    }
    writeInt(out, off, digest0);
    writeInt(out, off + 4, digest1);
    writeInt(out, off + 8, digest2);
    writeInt(out, off + 12, digest3);
    writeInt(out, off + 16, digest4);
  }

  private final byte[] getDigest() {
    byte[] out = new byte[20];
    finishDigest(out, 0);
    return out;
  }

  private final void updateDigest(byte[] input, int off, int len) {
    int bufLen = bufferLength;
    // A partly filled buffer is completed and processed first. If the input cannot fill it, the
    // loop below does nothing and the bytes are simply appended.
    if (bufLen > 0) {
      int spare = 64 - bufLen;
      if (len >= spare) {
        System.arraycopy(input, off, buffer2, bufLen, spare);
        processBlock(buffer2, 0);
        bufferLength = 0;
        off += spare;
        len -= spare;
      }
    }
    while (len >= 64) {
      processBlock(input, off);
      off += 64;
      len -= 64;
    }
    // Precondition: resetDigest has run, so buffer2 is non-null and bufferLength stays below 64
    // here.
    System.arraycopy(input, off, buffer2, bufferLength, len);
    bufferLength += len;
  }

  private void incrementCount() {
    ++initCount;
  }

  private static int readInt(byte[] data, int offset) {
    return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
  }

  // Checks the SHA-1 tag of the payload and returns its RC4-decrypted body.
  private byte[] decryptPayload(byte[] password, byte[] payload) {
    int length;
    if ((length = payload.length) < 36 || payload[0] != difficulty) {
      throw new IllegalArgumentException();
    } else {
      resetDigest();
      updateDigest(payload, 1, 7);
      updateDigest(password, 0, password.length);
      // The RC4 key is the 20-byte SHA-1 digest, so initCipher cycles through 20 key bytes.
      initCipher(this.getDigest());
      byte[] decrypted = new byte[length - 8];
      applyCipher(payload, 8, decrypted, 0, length - 8);
      // This reset is required because getDigest nulls buffer2, so a further updateDigest without
      // it would throw NullPointerException.
      resetDigest();
      updateDigest(payload, 0, 8);
      // The tag covers the 8 plaintext header bytes plus the decrypted body without its own last
      // 20 bytes. For a 100-byte payload, 92 bytes are decrypted, 72 are hashed and the tag sits
      // at 72..91.
      updateDigest(decrypted, 0, length - 28);
      byte[] digest = this.getDigest();

      for (int i = 0; i < 20; ++i) {
        if (digest[i] != decrypted[length - 28 + i]) {
          throw new IllegalArgumentException();
        }
      }

      int size = readInt(decrypted, 0);
      int marker = readInt(decrypted, 4);
      byte[] result = new byte[size];
      if (marker == -1) {
        // Copies length-36 bytes, skipping size/marker in front and the tag behind. For a 100-byte
        // payload that is 64 bytes.
        System.arraycopy(decrypted, 8, result, 0, length - 36);
        return result;
      } else {
        throw new IllegalArgumentException();
      }
    }
  }

  private byte[] decodeKey() {
    try {
      // The password is two 8-byte halves. Any failure, including a decoded string shorter than 8
      // bytes, returns null.
      byte[] key = new byte[16];
      System.arraycopy(decodeString("88<a>164").getBytes(), 0, key, 0, 8);
      System.arraycopy(decodeString("g3;<=g2@").getBytes(), 0, key, 8, 8);
      return decryptPayload(key, packedData);
    } catch (Exception e) {
      return null;
    }
  }

  private void loadAssets() {
    try {
      int offset = 0;
      // decryptPayload reads the encrypted static packedData before this assignment replaces it
      // with the plaintext. A null result surfaces as an exception below and ends the MIDlet.
      packedData = decodeKey();

      for (int i = 0; i < labels.length; ++i) {
        StringBuffer text = new StringBuffer();
        // The leading big-endian ints become the decimal label texts; the image data starts at
        // byte 80.
        int value = (packedData[offset] & 255) << 24 | (packedData[offset + 1] & 255) << 16 | (packedData[offset + 2] & 255) << 8 | packedData[offset + 3] & 255;
        labels[i] = text.append("" + value).toString();
        offset += 4;
      }

      logo = Image.createImage(packedData, 80, packedData.length - 80);
      // Releases the decrypted bytes once the image is built.
      packedData = null;
      if (logo == null) {
        midlet.notifyDestroyed();
      }
    } catch (Exception e) {
      packedData = null;
      midlet.notifyDestroyed();
    }
  }

  public void startGame() {
    ((GameMidlet)midlet).prepare();
    ((GameMidlet)midlet).launch();
  }

  private void init() {
  }

  public GameCanvas(MIDlet midlet, int mode) {
    // difficulty and keyBuffer must be set before loadAssets, because decryption checks payload[0]
    // against difficulty and fills keyBuffer.
    difficulty = 2;
    keyBuffer = new byte[256];
    frameDelay = 64;
    delay = 2048L;
    keyOffset = 0L;
    GameCanvas.midlet = midlet;
    this.loadAssets();
    this.setFullScreenMode(true);
    Display.getDisplay(GameCanvas.midlet).setCurrent(this);
  }

}
