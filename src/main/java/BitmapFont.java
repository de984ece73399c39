/*
 * Draws and measures text with a stroke-based font read from the resource /font.bin. Glyph tables
 * are static and shared by every instance, and drawChar fills them on its first call. Drawing runs
 * from drawText or drawAlignedText through drawChars to one drawChar call per character. Measuring
 * and wrapping call drawChar with a null Graphics so they get widths only. Each glyph is a list of
 * horizontal or vertical strokes, each filled as a one-pixel-thick rectangle.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    private byte lineHeight;
    private int letterSpacing;
    
    /**
     * Pixel width of each glyph by glyph number, stored as the file's low nibble plus one, so
     * widths run from 1 to 16.
     */
    static byte[] charWidths;
    /**
     * Strokes for all glyphs back to back: per glyph a stroke-count byte, then two bytes per
     * stroke.
     */
    static byte[] glyphData;
    /**
     * Index in glyphData where each glyph's stroke-count byte sits.
     */
    static int[] glyphOffsets;
    /**
     * Maps a one-character String to its glyph number as a Short; drawChar treats null here as
     * font not yet loaded.
     */
    static Hashtable charIndex;
    
    
    public BitmapFont(short fontSize, byte[] size, byte lineH, char[] charSize) {
    	  this.lineHeight = lineH;
    }
    
    
    public final void drawText(Painter painter, int x, int y, String text) {
    	

        drawChars(painter, x, y, text.toCharArray(), 0, text.length());
    }
    
    
    /**
     * Draws chars from startIdx up to but not including endIdx in white (0xFFFFFF), with a
     * one-pixel gap after each glyph; characters below 32 draw nothing but still move x by one.
     */
    private void drawChars(Painter painter, int x, int y, char[] chars, int startIdx, int endIdx) {
        painter.reset();
        painter.graphics.setColor(0xFFFFFF);
        
        for (int i = startIdx; i < endIdx; i++) {
           
            int charWidth = drawChar(painter.graphics, chars[i], x, y);
           
            x += charWidth + 1;
        }
    }
    
   
    public final void drawAlignedText(Painter painter, int x, int y, String text, byte alignment) {
    	drawAlignedChars(painter, x, y, 
    			text.toCharArray(), 0, text.length(), alignment);
    }
    
    
    /**
     * Alignment 1 centres the text on x and 2 makes it end at x; any other value keeps x as the
     * left edge, so 30 pixels of text at x = 100 with alignment 1 starts at 85.
     */
    private void drawAlignedChars(Painter painter, int x, int y, char[] chars, int startIdx, int endIdx, byte alignment) {
        switch (alignment) {
        case 1:
        	x -= measureChars(chars, startIdx, endIdx) / 2;
            break;
            
        case 2:
        	x -= measureChars(chars, startIdx, endIdx);
            break;
        }
        
        drawChars(painter, x, y, chars, startIdx, endIdx);
    }
    
 
    /**
     * Uses the same lookup as drawing, plus the one-pixel gap that drawChars adds, so measured and
     * drawn widths agree.
     */
    private int charAdvance(char c) {
        return drawChar(null, c, 0, 0) + 1;
    }
    
    // Measure text width
    public final int measureText(char[] text) {
        return measureChars(text, 0, text.length);
    }
    
    // Measure character array span
    private int measureChars(char[] chars, int startPos, int count) {
        int width = 0;
        
        for (int i = startPos; i < (count + startPos); i++) {
            int charWidth = charAdvance(chars[i]);
            
            if (charWidth != -1) {
                width += charWidth;
            }
        }
        
        // Subtract the spacing between characters
        if (chars.length > 0) {
            width -= (chars.length - 1) * letterSpacing;
        }
        
        return width;
    }
    
    // Measure string width
    public final int measureString(String str) {
    
    	return measureText(str.toCharArray());
    }
    
    
    public final int getLineHeight() {
    
    	return lineHeight;
    }
    
  
    /**
     * Splits chars into lines no wider than maxWidth, breaking after the last space that fits,
     * else before the glyph that overflows. For example, with every advance 4, letterSpacing 0,
     * maxWidth 14 and "ab cd": a, b and the space reach 12, c reaches 16, so the line ends after
     * the space, giving "ab " and "cd".
     */
    public final String[] wrapText(char[] chars, int maxWidth) {
        int[] newLineIndices = new int[chars.length];
        int lineCount = 0;

        int nextIndex = 0;
        int i, j, lastLineStart, sumWidth;
        int mark = 0;
        
        for (i = 0; i < chars.length;) {
            sumWidth = 0;
            j = mark = i;
            lastLineStart = i;

            while (j < chars.length) {
                // A newline is overwritten with a space in the caller's array, so the array
                // changes and that space ends the line.
                if (chars[j] == '\n') {
                    chars[j] = ' ';
                    newLineIndices[lineCount++] = mark = i = j + 1;
                    break;
                }

                sumWidth += charAdvance(chars[j]) - letterSpacing;

                if (sumWidth <= maxWidth) {
                    // lastLineStart starts at the line's first index, so a space there is not
                    // taken as a break point.
                    if (chars[j] == ' ') {
                        lastLineStart = j;
                    }

                    j++;
                } else {
                    if (lastLineStart > mark) {
                        newLineIndices[lineCount++] = lastLineStart + 1;
                        mark = i = lastLineStart + 1;
                    } else {
                        // A glyph wider than the line still takes a line of its own.
                        if (j == mark) {
                            // Otherwise a glyph wider than maxWidth would end a line at its own
                            // index and the loop would never move past it.
                            j++;
                        }
                        newLineIndices[lineCount++] = j;
                        mark = i = j;
                    }

                    break;
                }
            }

            if (j == chars.length) {
                break;
            }
        }

        // Skipped when the text ends in a newline or a break falls exactly at the end. Empty input
        // gives an empty array.
        if (mark != chars.length) {
            newLineIndices[lineCount++] = chars.length;
        }

        String[] wrappedText = new String[lineCount];
        // Each stored index ends one line and starts the next.
        for (int k = 0, p; k < lineCount; k++) {
            p = newLineIndices[k];
            wrappedText[k] = new String(chars, nextIndex, p - nextIndex);
            nextIndex = p;
        }

        return wrappedText;
    }
    
  
    /**
     * Reads an int total of glyph bytes, a short glyph count, each glyph's width byte, stroke
     * count and stroke pairs, then one char per glyph in the same order. Any exception is printed
     * and swallowed, leaving the tables filled only as far as reading got.
     */
    private static void loadFontData() {
        try {
            DataInputStream dis = new DataInputStream(BitmapFont.class.getResourceAsStream("/font.bin"));
            int glyphDataSize = dis.readInt();
            short charCount = dis.readShort();
            
            charWidths = new byte[charCount];
            glyphData = new byte[glyphDataSize];
            glyphOffsets = new int[charCount];
            charIndex = new Hashtable(charCount);
            
            int dataOffset = 0;
            
            for (int i = 0; i < charCount; i++) {
                glyphOffsets[i] = dataOffset;
                int sizeAndLineCount = dis.readByte() & 0x00FF;
                // Only the low nibble counts: a byte of 0x03 gives width 4.
                charWidths[i] = (byte) ((sizeAndLineCount & 0x0F) + 1);
                int lineCount = dis.readByte() & 0x00FF;
                glyphData[dataOffset++] = (byte) lineCount;
                
                for (int j = 0; j < lineCount; j++) {
                    glyphData[dataOffset++] = dis.readByte();
                    glyphData[dataOffset++] = dis.readByte();
                }
            }
            
            for (int i = 0; i < charCount; i++) {
                charIndex.put(new StringBuffer().append("").append(dis.readChar()).toString(), new Short((short)i));
            }
            
            dis.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Returns the glyph width whether or not g is null, and draws only when it isn't. Characters
     * below 32 return 0, and characters missing from charIndex use glyph 99.
     */
    public static final int drawChar(Graphics g, char c, int x, int y) {
        if (charIndex == null) {
            loadFontData();
        }
        
      
        if (c < 32) {
            return 0;
        }
        
        Object indexObj = charIndex.get(new StringBuffer().append("").append(c).toString());
       
        short charIdx = 99;
        if (indexObj != null) {
            charIdx = (Short) indexObj;
        }
        
        if (g != null) {
            int lineWidth = 1;
            int offsetX, offsetY, length;
            
            // Each stroke: x/y nibbles, then length with the lowest bit marking a vertical line
            for (int i = 0; i < glyphData[glyphOffsets[charIdx]]; i++) {
                // Stroke bytes 0x23 and 0x09 give offset (2, 3), length 4 and the vertical bit
                // set, so a 1-by-5 rectangle at (x + 2, y + 3); a stroke always spans length + 1
                // pixels.
                offsetX = (glyphData[glyphOffsets[charIdx] + (i * 2) + 1] & 0x00FF) >> 4;
                offsetY = glyphData[glyphOffsets[charIdx] + (i * 2) + 1] & 0x000F;
                length = glyphData[glyphOffsets[charIdx] + (i * 2) + 2] >> 1;
                
                if ((glyphData[glyphOffsets[charIdx] + (i * 2) + 2] & 0x01) == 0) {
                    g.fillRect(x + offsetX, y + offsetY, length + lineWidth, lineWidth);
                } else {
                    g.fillRect(x + offsetX, y + offsetY, lineWidth, length + lineWidth);
                }
            }
        }
        
       
        return charWidths[charIdx];
    }
    
}
