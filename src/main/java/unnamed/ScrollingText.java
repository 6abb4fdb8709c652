/*
 * Reveals text one character per draw call. layout splits the string at CR, LF and where the font
 * width would pass maxWidth, recording each line's start and end index. draw advances the
 * character index, moves to the next line once that index passes the line's end, and scrolls when
 * the revealed lines outgrow the area height. layout must run before draw.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private Font font;
    public String text;
    private short[] lineStarts;
    private short[] lineEnds;
    private int x;
    private int y;
    private int firstVisibleLine;
    private int currentLine;
    private int lineHeight, maxHeight;
    private int charIndex, textLength;

    public final void clear() {
	lineEnds = lineStarts = null;
	text = null;
	font = null;
	currentLine = firstVisibleLine = lineHeight = x = y = maxHeight = charIndex = textLength = 0;
    }

    public final void layout(String source, Font textFont, int left,
	    int top, int maxWidth, int areaHeight) {
	text = source;
	font = textFont;
	x = left;
	y = top;
	maxHeight = areaHeight;
	textLength = source.length();
	lineHeight = (textFont.getHeight() + 2);
	int charWidth = textFont.charWidth('你');
	// maxWidth must fit one sample character, or this division throws. For example, a width of 12
	// and maxWidth 120 give 10 per line, and 45 chars with 2 line feeds give 6 lines and arrays of
	// 6 * 3 / 2 + 10 = 19.
	int charsPerLine = maxWidth / charWidth;
	int lineCount = textLength / charsPerLine;
	int line = 0;
	// Each line feed may start one more line, so the breaks count as lines too.
	for (int i = 0; i < textLength; i++) if (source.charAt(i) == '\r' || source.charAt(i) == '\n') lineCount++;
	lineStarts = new short[lineCount * 3 / 2 + 10];
	lineEnds = new short[lineCount * 3 / 2 + 10];
	// lineStarts[i] holds where line i begins, and lineEnds[i] where it ends.
	lineStarts[0] = 0;
	// break at line feeds or where the line gets wider than maxWidth
	for (short pos = 0; pos < textLength; pos = (short) (pos + 1)) {
	    char c;
	    // A CR LF pair ends two lines, the second one empty.
	    if ((c = source.charAt(pos)) == '\r' || c == '\n') {
		lineEnds[(line++)] = pos;
		lineStarts[line] = ((short) (pos + 1));
	    } else if (textFont.substringWidth(source, lineStarts[line], pos
		    - lineStarts[line]) > maxWidth) {
		// The char at pos-1 moves to the next line.
		lineEnds[(line++)] = ((short) (pos - 1));
		lineStarts[line] = ((short) (pos - 1));
	    }
	}
	lineEnds[line] = ((short) textLength);
    }

    public final boolean draw(Graphics g, int color) {
	// done is true from the call where charIndex reaches textLength onward.
	boolean done = false;
	charIndex++;
	if (charIndex >= textLength) {
	    done = true;
	    charIndex = textLength;
	}
	// At most one line is added per call, and the view scrolls one line on overflow. With
	// lineHeight 14 and maxHeight 40, a third line needs 42, so firstVisibleLine moves to 1.
	if (charIndex > lineEnds[currentLine]) {
	    currentLine++;
	    if (lineHeight * (currentLine - firstVisibleLine + 1) > maxHeight) {
		firstVisibleLine++;
	    }
	}
	g.setColor(color);
	g.setFont(font);
	int i;
	for (i = firstVisibleLine; i <= currentLine; i++) {
	    g.drawSubstring(text, lineStarts[i],
		    (lineEnds[i] < charIndex ? lineEnds[i] : charIndex)
			    - lineStarts[i], x, y + lineHeight
			    * (i - firstVisibleLine), Graphics.TOP
			    | Graphics.LEFT);
	}
	return done;
    }
}
