/*
 * Draws text in three ways: with a system font at a chosen size, as a 3x3 pattern of offset copies
 * for outlines, or with digit images, and it also draws word-wrapped text. setFontSize sets the
 * shared font and fontHeight that stringWidth and drawStyledString use, so it must run before text
 * is measured or drawn. drawWrappedString splits text with wrapText, which measures with
 * GameMIDlet.font. It spaces the lines by the height of the font currently set on the Graphics
 * object.
 */
package unnamed;

import com.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 自定义字体渲染工具
 */
public final class TextRenderer {

    // ==================== 字段 ====================
    
    public static int fontSize = -1;                 // 字体大小
    /**
     * null while fontSize is -1, which is both the start value and the value that clears the font.
     */
    public static Font font;                         // 当前字体
    public static int fontHeight;                    // 字体高度
    public static ImageFrames digitSprites;          // 数字图片帧
    public static int digitSpacing;                  // 数字间距
    /**
     * Frame index of the character '0'; a character c draws frame digitBase + (c - '0').
     */
    private static int digitBase;                    // 数字起始帧索引

    // ==================== 方法 ====================

    /**
     * 设置字体大小
     */
    public static final void setFontSize(int size) {
        // Returns early for the same size, so a repeated call keeps the existing Font object.
        if (size == fontSize) return;
        
        fontSize = size;
        if (fontSize == -1) {
            font = null;
            fontHeight = 0;
            return;
        }
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        fontHeight = font.getHeight();
    }

    /**
     * 获取字符串宽度
     */
    public static final int stringWidth(String str) {
        // Reports one pixel less than the font measures, and 0 when no font is set.
        return font != null ? font.stringWidth(str) - 1 : 0;
    }

    /**
     * 用数字图片帧绘制数字字符串
     */
    private static void drawDigits(Graphics g, String str, int x, int y) {
        if (digitSprites == null) return;
        
        int currentX = x;
        // Every character advances by the width of the '0' frame plus digitSpacing; with a frame
        // width of 8 and a spacing of 1, each digit starts 9 px after the last.
        int charWidth = digitSprites.getFrameWidth(digitBase) + digitSpacing;
        
        for (int i = 0; i < str.length(); i++) {
            digitSprites.drawFrame(g, digitBase + str.charAt(i) - '0', currentX, y);
            currentX += charWidth;
        }
    }

    /**
     * 在 (x, y) 周围 3x3 的位置上按掩码绘制文字，每一位对应一个位置
     */
    private static final void drawOutlined(Graphics g, String str, int x, int y, int color, int flags) {
        // A zero mask draws nothing and leaves the Graphics colour unchanged.
        if (flags == 0) return;
        
        int outX = x - 1;
        int outY = y - 1;
        int bit = 1;
        
        g.setColor(color);
        
        // Walks the 3x3 grid row by row from (x-1, y-1): bit 1 is the top-left cell, bit 16 is the
        // centre (x, y) and bit 256 is the bottom-right, and the loop returns after the ninth
        // cell.
        while (true) {
            if ((bit & flags) != 0) {
                g.drawString(str, outX, outY, Graphics.TOP | Graphics.LEFT);
            }
            
            outX++;
            if (outX > x + 1) {
                outX = x - 1;
                outY++;
                if (outY > y + 1) return;
            }
            bit <<= 1;
        }
    }

    /**
     * 绘制带样式的字符串
     * styleFlags 低9位为主体文字的位置掩码，右移9位后为描边的位置掩码，
     * 第18位表示以数字图片绘制
     */
    public static final void drawStyledString(Graphics g, String str, int x, int y, 
                                              int textColor, int outlineColor, int styleFlags) {
        // 数字精灵样式
        if ((styleFlags & 1 << 18) != 0 && str.charAt(0) >= '0' && str.charAt(0) <= '9') {
            // Only the first character is checked; the outline and text colours are ignored on
            // this path.
            drawDigits(g, str, x, y);
            return;
        }
        
        // The outline uses bits 9 to 17 and is drawn before the text, so the text covers it; bit
        // 18, shifted down to bit 9, lies past the ninth cell and has no effect. A mask of 16
        // draws the text once, at its centre, with no outline.
        g.setFont(font);
        
        // 绘制描边
        drawOutlined(g, str, x, y, outlineColor, styleFlags >> 9);
        
        // 绘制主体文字
        drawOutlined(g, str, x, y, textColor, styleFlags);
    }

    /**
     * 绘制自动换行的字符串
     */
    public static final void drawWrappedString(Graphics g, String text, int x, int y, int maxWidth) {
        // Passing an empty delimiter set means each line breaks at the pixel limit, wherever that
        // falls.
        Vector lines = wrapText(text, GameMIDlet.font, maxWidth, "");
        
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, 
                        y + g.getFont().getHeight() * i, 
                        Graphics.TOP | Graphics.LEFT);
        }
        lines.removeAllElements();
    }

    /**
     * 文本自动换行算法
     */
    private static final Vector wrapText(String text, Font font, int maxWidth, String delimiters) {
        Vector lines = new Vector();
        String remaining = text;
        // Holds the previous line's length and serves as the first guess for the next break.
        int lastBreak = 1;
        int newlinePos = 0;
        
        try {
            while (!remaining.equals("")) {
                // 查找换行符
                newlinePos = remaining.indexOf("\n");
                // A newline is used only if the text before it fits. A newline at index 0 gives
                // breakPos 0, which adds an empty line and then strips the newline.
                if (newlinePos > 0 && font.stringWidth(remaining.substring(0, newlinePos)) >= maxWidth) {
                    newlinePos = -1;
                }
                
                int breakPos;
                
                if (newlinePos == -1) {
                    // 查找断行位置
                    if (lastBreak > remaining.length()) {
                        breakPos = remaining.length();
                    } else {
                        breakPos = lastBreak;
                        // The guess steps back when the prefix is too wide and forward otherwise,
                        // until it reaches the longest prefix that fits while one more character
                        // would not, or the end of the string.
                        int step = font.stringWidth(remaining.substring(0, breakPos)) > maxWidth ? -1 : 1;
                        
                        if (breakPos < remaining.length()) {
                            while (true) {
                                int currentWidth = font.stringWidth(remaining.substring(0, breakPos));
                                
                                if (currentWidth <= maxWidth && 
                                    font.stringWidth(remaining.substring(0, breakPos + 1)) > maxWidth) {
                                    break;
                                }
                                
                                breakPos += step;
                                if (breakPos == remaining.length()) break;
                            }
                        }
                    }
                    
                    // 在分隔符处断行
                    if (!delimiters.equals("") && breakPos < remaining.length()) {
                        int originalPos = breakPos;
                        boolean found = false;
                        
                        while (!found) {
                            String sub = remaining.substring(breakPos - 1, breakPos);
                            if (delimiters.indexOf(sub) != -1) {
                                found = true;
                                break;
                            }
                            breakPos--;
                            if (breakPos == 0) {
                                breakPos = originalPos;
                                break;
                            }
                        }
                    }
                } else {
                    breakPos = newlinePos;
                }
                
                lastBreak = breakPos;
                lines.addElement(remaining.substring(0, lastBreak));
                
                if (lastBreak == remaining.length()) {
                    remaining = "";
                } else {
                    remaining = remaining.substring(lastBreak);
                    // The newline that ended this line is dropped so the next line does not start
                    // with it.
                    if (remaining.substring(0, 1).equals("\n")) {
                        remaining = remaining.substring(1);
                    }
                }
            }
        } catch (Exception e) {
        }
        
        // Any exception during wrapping ends the loop, and the lines gathered up to that point are
        // returned.
        return lines;
    }
}
