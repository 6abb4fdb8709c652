/*
 * Wraps a string into lines for a given Font and draws it in one of two modes. In typewriter mode,
 * setTypewriterText records each line's start and end index, and each drawTypewriter call reveals
 * one more character, scrolling up a line when the visible lines would exceed maxHeight. In paged
 * mode, setPagedText records each line's start and length, and drawPage draws up to linesPerPage
 * lines starting at pageStart. Both modes share the line arrays and counters, and setPagedText
 * appends after the current lineCount, so reset should run before laying out new text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
    public String text;
    private int x;
    private int y;
    private int maxHeight;
    private int lineHeight;
    private int linesPerPage;
    private int pageStart;
    /**
     * Index of the top visible line in typewriter mode.
     */
    private int firstLine;
    private int shown;
    /**
     * Index of the last revealed line in typewriter mode; total number of lines in paged mode.
     */
    private int lineCount;
    private int length;
    private short[] lineStarts;
    // end index per line in typewriter mode, line length in paged mode
    private short[] lineEnds;
    private Font font;
    
    public final void reset() {
        this.lineEnds = (this.lineStarts = null);
        this.text = null;
        this.font = null;
        this.length = (this.lineCount = (this.linesPerPage = (this.lineHeight = (this.firstLine = (this.pageStart = (this.y = (this.x = (this.maxHeight = (this.shown = 0)))))))));
    }
    
    public final void setTypewriterText(final String text, final Font font, final int x, final int y, final int wrapWidth, final int maxHeight) {
        this.text = text;
        this.font = font;
        this.x = x;
        this.y = y;
        this.maxHeight = maxHeight;
        this.length = text.length();
        this.lineHeight = font.getHeight() + 2;
        final int charsPerLine = wrapWidth / font.charWidth('\u4f60');
        int approxLines = this.length / charsPerLine;
        // Each line feed may start one more line, so the breaks count as lines too.
        for (int i = 0; i < this.length; ++i) if (text.charAt(i) == '\r' || text.charAt(i) == '\n') ++approxLines;
        this.lineStarts = new short[approxLines * 3 / 2 + 10];
        this.lineEnds = new short[approxLines * 3 / 2 + 10];
        this.lineStarts[0] = 0;
        int line = 0;
        short pos = 0;
        while (pos < this.length) {
            final char ch;
            if ((ch = text.charAt(pos)) != '\r' && ch != '\n') {
                // If the span from the line start up to pos is wider than wrapWidth, character pos
                // - 1 overflowed, so the line ends before it and the next line starts with it.
                if (font.substringWidth(text, this.lineStarts[line], pos - this.lineStarts[line]) > wrapWidth) {
                    this.lineEnds[line++] = (short)(pos - 1);
                    this.lineStarts[line] = (short)(pos - 1);
                }
            }
            else {
                // A break ends the line at the break's own index, and the next line starts just
                // after it.
                this.lineEnds[line++] = pos;
                this.lineStarts[line] = (short)(pos + 1);
            }
            ++pos;
        }
        this.lineEnds[line] = (short)this.length;
    }
    
    public final boolean drawTypewriter(final Graphics graphics, final int color) {
        boolean done = false;
        ++this.shown;
        if (this.shown >= this.length) {
            done = true;
            this.shown = this.length;
        }
        // One character is revealed per call, so at most one new line starts per call. Example:
        // with lineHeight 14 and maxHeight 40, starting the third line needs 3 × 14 = 42 > 40, so
        // firstLine moves to 1 and two lines stay visible.
        if (this.shown > this.lineEnds[this.lineCount]) {
            ++this.lineCount;
            if (this.lineHeight * (this.lineCount - this.firstLine + 1) > this.maxHeight) {
                ++this.firstLine;
            }
        }
        graphics.setColor(color);
        graphics.setFont(this.font);
        for (int line = this.firstLine; line <= this.lineCount; ++line) {
            // 20 is Graphics.TOP | Graphics.LEFT. Each line is cut at its end index or at shown,
            // whichever is smaller.
            graphics.drawSubstring(this.text, this.lineStarts[line], ((this.lineEnds[line] < this.shown) ? this.lineEnds[line] : this.shown) - this.lineStarts[line], this.x, this.y + this.lineHeight * (line - this.firstLine), 20);
        }
        return done;
    }
    
    public final void setPagedText(final String text, final Font font, final int x, final int y, final int wrapWidth, final int maxHeight) {
        this.x = x;
        this.y = y;
        this.maxHeight = maxHeight;
        this.text = text;
        this.font = font;
        final int charsPerLine = wrapWidth / font.charWidth('\u4f60');
        final int textLength = text.length();
        short pos = 0;
        this.lineEnds = new short[textLength / charsPerLine * 3 / 2];
        this.lineStarts = new short[textLength / charsPerLine * 3 / 2];
        while (pos < textLength) {
            // When the arrays are full they grow to lineCount + 64 entries. This also covers an
            // initial size of zero, which happens when the text is shorter than charsPerLine.
            if (this.lineCount >= this.lineEnds.length) {
                final short[] lineEnds = new short[this.lineCount + 64];
                for (int j = 0; j < this.lineCount; ++j) {
                    lineEnds[j] = this.lineEnds[j];
                }
                this.lineEnds = lineEnds;
                final short[] lineStarts = new short[this.lineCount + 64];
                for (int k = 0; k < this.lineCount; ++k) {
                    lineStarts[k] = this.lineStarts[k];
                }
                this.lineStarts = lineStarts;
            }
            this.lineStarts[this.lineCount] = pos;
            int len;
            char ch = '\0';
            // Extends len while the next character still fits and is not a break. If the width
            // test stops the loop, ch keeps the last accepted character, which is not a break, so
            // the branch below runs only when a break ended the line.
            for (len = 0; len < textLength - pos && pos + len < textLength && font.substringWidth(this.text, pos, len + 1) <= wrapWidth && (ch = this.text.charAt(pos + len)) != '\r' && ch != '\n'; ++len) {}
            if (ch == '\r' || ch == '\n') {
                this.lineEnds[this.lineCount] = (short)len;
                // "\r\n" and "\n\r" count as one line break
                if (pos + len + 1 < textLength && (this.text.charAt(pos + len + 1) == '\r' || this.text.charAt(pos + len + 1) == '\n')) {
                    if (ch != this.text.charAt(pos + len + 1)) {
                        pos = (short)(pos + len + 2);
                    }
                    else {
                        // Two identical breaks such as "\n\n" consume only the first, so the
                        // second starts an empty line.
                        pos = (short)(pos + len + 1);
                    }
                }
                else {
                    pos = (short)(pos + len + 1);
                }
            }
            else {
                pos += len;
                this.lineEnds[this.lineCount] = (short)len;
            }
            ++this.lineCount;
        }
        this.lineHeight = font.getHeight() + 2;
        // Example: maxHeight 100 with lineHeight 14 gives 7 lines per page; a height smaller than
        // one line still shows one.
        this.linesPerPage = maxHeight / this.lineHeight;
        if (this.linesPerPage < 1) {
            this.linesPerPage = 1;
        }
    }
    
    public final void drawPage(final Graphics graphics, final int color) {
        graphics.setFont(this.font);
        int drawY = this.y;
        graphics.setColor(color);
        int i = 0;
        while (i < this.linesPerPage) {
            if (i + this.pageStart >= this.lineCount) {
                return;
            }
            // In this mode lineEnds holds lengths; drawing stops early when the page runs past the
            // last line.
            graphics.drawSubstring(this.text, this.lineStarts[this.pageStart + i], this.lineEnds[this.pageStart + i], this.x + 1, drawY, 20);
            drawY += this.lineHeight;
            ++i;
        }
    }
}
