/*
 * Lays out and paints marked-up text in a fixed box with MIDP fonts. setText expands %kN% markers
 * from setParameter values and strips %cN% and %c% into a list of color changes keyed by buffer
 * index. wrapText then measures each character to split the buffer into lines and pages. draw
 * reads those line and page tables to paint one page, or the lines the clip touches, switching
 * colors at the recorded indexes and optionally revealing one character per call. setSize and
 * setFont rewrap any text already set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextWrapper {
   private final int margin;
   private final int unitGap;
   /**
    * Text after expandMarkers; %n% and %p% stay in it, so every index in lineBounds and
    * colorChangePos points into this buffer, not into the string given to setText.
    */
   private StringBuffer text;
   private String lineText;
   private char currentChar;
   private int textLength;
   private int width;
   public int height;
   private Font font;
   private int linesPerPage;
   private int maxLineWidth;
   private int lineCount;
   /**
    * For each page, the running line number where it starts; entries page and page+1 bound that
    * page's lines, which is why draw reads two adjacent slots.
    */
   private int[] lineStarts;
   /**
    * Two slots per line: inclusive start index at 2*line, inclusive end index at 2*line+1. A start
    * greater than its end marks an empty line.
    */
   private int[] lineBounds;
   private int lineWidth;
   private int tokenLength;
   private int paramIndex;
   private int pos;
   private int linesOnPage;
   private int totalLines;
   private int boundIndex;
   private int lineIndex;
   private int defaultColor;
   private int currentColor;
   private String[] params;
   private int[] colors;
   private int colorChangeCount;
   private int colorIndex;
   /**
    * Colors in the order they take effect, -1 meaning defaultColor; colorChangePos holds the
    * buffer index where each begins, with slot 0 fixed at index 0.
    */
   private int[] colorChanges;
   private int[] colorChangePos;
   private int pending;
   private int cursor;
   private int[] spareBounds;
   private String[] spareParams;
   private int xOffset;
   private int segStart;
   private int segEnd;
   private int segLength;
   private char[] charBuffer;
   private int tempInt;

   public TextWrapper() {
      this.margin = 5;
      this.unitGap = 1;
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.setSize(24, 22);
      this.defaultColor = 16777215;
      this.colors = new int[2];
      this.colors[0] = 0xFF0000;
      this.colors[1] = 0x00FF00;
      this.resetColorStack();
   }

   public void releaseBuffers() {
      this.text = null;
      this.lineStarts = null;
      this.lineBounds = null;
   }

   private void updateLayout() {
      this.maxLineWidth = this.width - (this.margin - 1);
      // Each line takes the font height plus 2 pixels, with no gap after the last, hence the +2 on
      // the height: height 22 and font height 10 give 24 / 12 = 2 lines per page.
      this.linesPerPage = (this.height + 2) / (this.font.getHeight() + 2);
      if (this.text != null) {
         this.wrapText();
      }

   }

   /**
    * Ends the current line and starts the next. With newlineMarker 1, pos is on the '%' of %n%:
    * for pos 10 the line ends at 9 and the next starts at 13, skipping the marker. With 0 the line
    * ends at pos and the next starts at pos + 1.
    */
   private void addLineBreak(int newlineMarker) {
      ++this.linesOnPage;
      this.lineWidth = 0;
      this.lineBounds[++this.boundIndex] = this.pos - newlineMarker;
      this.lineBounds[++this.boundIndex] = this.pos + 1 + (newlineMarker << 1);
      if (this.linesOnPage == this.linesPerPage) {
         ++this.lineCount;
         this.totalLines += this.linesOnPage;
         this.lineStarts[++this.lineIndex] = this.totalLines;
         this.linesOnPage = 0;
      }

   }

   public void setText(String value) {
      // Parameters must be set first: %kN% markers are substituted here, and markers without a
      // value stay as plain text.
      this.text = new StringBuffer(value);
      this.expandMarkers();
      this.textLength = this.text.length();
      this.wrapText();
      // -2 matches no page, not even -1, so the next draw restarts the reveal cursor at its first
      // line.
      this.lineIndex = -2;
      this.pos = 0;
   }

   public void setDefaultColor(int color) {
      this.defaultColor = color;
   }

   public void setParameter(int index, String value) {
      if (this.params == null) {
         this.params = new String[index + 1];
      } else if (index >= this.params.length) {
         String[] grown = new String[index + 1];
         System.arraycopy(this.params, 0, grown, 0, this.params.length);
         this.params = grown;
      }

      this.params[index] = value;
   }

   private void resetColorStack() {
      this.colorChangeCount = 1;
      this.colorChanges = new int[5];
      this.colorChangePos = new int[5];

      for(int i = 4; i >= 0; --i) {
         if (i == 0) {
            this.colorChanges[i] = -1;
            this.colorChangePos[i] = 0;
         } else {
            this.colorChanges[i] = -1;
            this.colorChangePos[i] = -1;
         }
      }

      this.colorIndex = 0;
   }

   // Replaces %kN% with parameter N and turns %cN% / %c% into color changes.
   private void expandMarkers() {
      this.resetColorStack();
      this.pos = 0;

      while(this.pos < this.text.length()) {
         if (this.text.charAt(this.pos) == '%') {
            if (this.pos < this.text.length() - 3 && this.text.charAt(this.pos + 1) == 'k') {
               this.tokenLength = 2;
               this.parseParamIndex();
               if (this.params != null && this.paramIndex >= 0 && this.paramIndex < this.params.length && this.pos + this.tokenLength < this.text.length() && this.text.charAt(this.pos + this.tokenLength) == '%') {
                  this.text.delete(this.pos, this.pos + this.tokenLength + 1);
                  // pos is left on the inserted value, so it is scanned next and any markers it
                  // holds are expanded as well.
                  this.text.insert(this.pos, this.params[this.paramIndex]);
               } else {
                  ++this.pos;
               }
            } else if (this.pos >= this.text.length() - 2 || this.text.charAt(this.pos + 1) != 'c') {
               ++this.pos;
            } else if (this.text.charAt(this.pos + 2) == '%') {
               // -1 means return to defaultColor; the change is recorded at the marker's index,
               // which after the delete is the character that followed it.
               this.pushColor(-1, this.pos);
               this.text.delete(this.pos, this.pos + 3);
            } else {
               this.tokenLength = 2;
               this.parseParamIndex();
               if (this.paramIndex >= 0 && this.paramIndex < this.colors.length && this.pos + this.tokenLength < this.text.length() && this.text.charAt(this.pos + this.tokenLength) == '%') {
                  this.pushColor(this.colors[this.paramIndex], this.pos);
                  this.text.delete(this.pos, this.pos + this.tokenLength + 1);
               } else {
                  ++this.pos;
               }
            }
         } else {
            ++this.pos;
         }
      }

   }

   private void pushColor(int color, int position) {
      if (this.colorChangeCount <= 0 || this.colorChanges[this.colorChangeCount - 1] != color) {
         if (this.colorChangeCount == this.colorChanges.length) {
            int[] old = this.colorChanges;
            this.colorChanges = new int[old.length + 5];

            for(int i = this.colorChanges.length - 1; i >= 0; --i) {
               if (i >= old.length) {
                  this.colorChanges[i] = -1;
               } else {
                  this.colorChanges[i] = old[i];
               }
            }

            old = this.colorChangePos;
            this.colorChangePos = new int[old.length + 5];

            for(int i = this.colorChangePos.length - 1; i >= 0; --i) {
               if (i >= old.length) {
                  this.colorChangePos[i] = -1;
               } else {
                  this.colorChangePos[i] = old[i];
               }
            }
         }

         this.colorChanges[this.colorChangeCount] = color;
         this.colorChangePos[this.colorChangeCount] = position;
         ++this.colorChangeCount;
      }
   }

   // Splits the text into lines and pages; %n% forces a new line, %p% a new page.
   private void wrapText() {
      boolean handled = false;
      this.lineStarts = new int[this.textLength + 1];
      this.lineBounds = new int[this.textLength << 1];
      this.pos = 0;
      this.tokenLength = 0;
      this.paramIndex = 0;
      this.lineWidth = 0;
      this.linesOnPage = 0;
      this.totalLines = 0;
      this.lineIndex = 0;
      this.boundIndex = 0;
      this.lineStarts[this.lineIndex] = 0;
      this.lineBounds[this.boundIndex] = 0;
      this.lineCount = 0;

      while(true) {
         while(this.pos < this.textLength) {
            this.currentChar = this.text.charAt(this.pos);
            // Only a '%' followed by 'n' or 'p' and another '%' counts as a break marker; anything
            // else, including %k or %c text left unexpanded, is measured as ordinary characters.
            if (this.currentChar != '%'
                    || this.pos >= this.textLength - 2
                    || this.text.charAt(this.pos + 1) != 'n'
                    && this.text.charAt(this.pos + 1) != 'p'
                    || this.text.charAt(this.pos + 2) != '%') {
               handled = false;
            } else {
               marker: {
                  if (this.text.charAt(this.pos + 1) == 'n') {
                     if (this.pos == this.textLength - 3) {
                        // A marker in the last three characters ends the scan without being acted
                        // on; the closing block below then ends any pending line at the index
                        // before it.
                        break;
                     }

                     this.addLineBreak(1);
                     this.pos += 3;
                     handled = true;
                     break marker;
                  } else if (this.text.charAt(this.pos + 1) == 'p') {
                     if (this.pos == this.textLength - 3) {
                        break;
                     }

                     // A page marker closes the current line and the page together, even when the
                     // page is not full, and the next line starts right after the marker.
                     ++this.linesOnPage;
                     this.lineWidth = 0;
                     this.lineBounds[++this.boundIndex] = this.pos - 1;
                     this.pos += 3;
                     this.lineBounds[++this.boundIndex] = this.pos;
                     ++this.lineCount;
                     this.totalLines += this.linesOnPage;
                     this.lineStarts[++this.lineIndex] = this.totalLines;
                     this.linesOnPage = 0;
                     handled = true;
                     break marker;
                  }

                  handled = false;
               }
            }

            if (!handled) {
               if (this.currentChar != ' ') {
               }

               this.lineWidth += this.font.charWidth(this.currentChar);
               // On overflow pos steps back, so the line ends before this character and the ++pos
               // below returns to it as the first of the next line: with maxLineWidth 20 and
               // 6-pixel characters, the fourth reaches 24 and starts a new line.
               if (this.lineWidth > this.maxLineWidth) {
                  --this.pos;
                  this.addLineBreak(0);
               } else if (this.lineWidth == this.maxLineWidth) {
                  this.addLineBreak(0);
               }

               ++this.pos;
            } else {
               handled = false;
            }
         }

         // Closes whatever remains: the open line, or, when the text ended right after a break, an
         // empty line whose start is past its end. The +1 counts this last line, which linesOnPage
         // does not include yet.
         if (this.linesOnPage != 0 || this.lineWidth != 0) {
            ++this.lineCount;
            this.totalLines += this.linesOnPage + 1;
            this.lineBounds[++this.boundIndex] = this.pos - 1;
            this.lineStarts[++this.lineIndex] = this.totalLines;
         }
         break;
      }

   }

   /**
    * Reads the decimal digits at pos + tokenLength and leaves tokenLength past them: for %k12% at
    * pos 0 this gives paramIndex 12 and tokenLength 4, pointing at the closing '%'. With no digit
    * there, paramIndex is -1.
    */
   private void parseParamIndex() {
      if (this.pos + this.tokenLength < this.text.length() && Character.isDigit(this.text.charAt(this.pos + this.tokenLength))) {
         this.paramIndex = 0;

         while(this.pos + this.tokenLength < this.text.length() && Character.isDigit(this.text.charAt(this.pos + this.tokenLength))) {
            this.paramIndex = this.paramIndex * 10 + Character.digit(this.text.charAt(this.pos + this.tokenLength), 10);
            ++this.tokenLength;
         }
      } else {
         this.paramIndex = -1;
      }

   }

   public void setFont(Font newFont) {
      if (this.font != newFont) {
         this.font = newFont;
         this.updateLayout();
      }

   }

   public void setSize(int newWidth, int newHeight) {
      if (this.width != newWidth || this.height != newHeight) {
         this.width = newWidth;
         this.height = newHeight;
         this.updateLayout();
      }

   }

   /**
    * lineCount grows once per finished page, so this returns the page count, and 1 for empty text.
    */
   public int getLineCount() {
      return Math.max(1, this.lineCount);
   }

   public void draw(Graphics graphics, int x, int y) {
      this.draw(graphics, x, y, 20, -1, true);
   }

   public void draw(Graphics graphics, int x, int y, int page) {
      this.draw(graphics, x, y, 20, page, true);
   }

   public boolean draw(Graphics graphics, int x, int y, int page, boolean showAll) {
      return this.draw(graphics, x, y, 20, page, showAll);
   }

   // When showAll is false, one more character is revealed per call; returns true once the text is fully shown.
   public boolean draw(Graphics graphics, int x, int y, int anchor, int page, boolean showAll) {
      boolean finished = true;
      graphics.setFont(this.font);
      int firstLine;
      int lastLine;
      int topOffset;
      if (page >= 0) {
         firstLine = this.lineStarts[page];
         lastLine = this.lineStarts[page + 1];
         if ((anchor & 2) == 2) {
            // Bit 2 centers the page's lines vertically; the shift applies after the subtraction,
            // so with height 22 and font height 10 a one-line page gets (22 - 10) >> 1 = 6.
            topOffset = this.height - ((lastLine - firstLine) * (this.font.getHeight() + 2) - 2) >> 1;
         } else {
            // Otherwise the pixels left below a full page are split evenly: height 22 with font
            // height 9 gives 24 % 11 = 2, so the offset is 1.
            topOffset = (this.height + 2) % (this.font.getHeight() + 2) >> 1;
         }
      } else {
         firstLine = Math.max(0, (graphics.getClipY() - y + 2) / (this.font.getHeight() + 2));
         if (firstLine > this.totalLines) {
            return finished;
         }

         lastLine = Math.min(this.totalLines, (graphics.getClipY() + graphics.getClipHeight() - y + this.font.getHeight() + 1) / (this.font.getHeight() + 2));
         if (lastLine < 0) {
            return finished;
         }

         topOffset = 0;
      }

      if (page != this.lineIndex) {
         // Switching to a different page, or to clip mode, puts the reveal cursor one past the
         // first line's start, so the first reveal call shows one character.
         this.pos = this.lineBounds[firstLine << 1] + 1;
         this.lineIndex = page;
      }

      // Finds the change active at the first line's start by walking back from the last one: with
      // changes at 0 and 15 and a line starting at 20, index 1 is chosen; a change exactly at the
      // start also counts.
      this.colorIndex = this.colorChangeCount - 1;

      while(this.colorIndex >= 0 && this.colorChangePos[this.colorIndex] > this.lineBounds[firstLine << 1]) {
         --this.colorIndex;
      }

      if (this.colorChanges[this.colorIndex] != -1) {
         this.currentColor = this.colorChanges[this.colorIndex];
      } else {
         this.currentColor = this.defaultColor;
      }

      graphics.setColor(this.currentColor);

      for(int line = firstLine; line < lastLine; ++line) {
         this.segStart = this.lineBounds[line << 1];
         this.segEnd = this.lineBounds[(line << 1) + 1];
         // Empty lines left after a trailing break have a start past their end and are skipped.
         if (this.segStart <= this.segEnd) {
            // Bit 8 right-aligns within width - 2. Bit 1 centers the line on screen x 120, because
            // x is subtracted here and added back when drawing.
            if ((anchor & 8) == 8) {
               this.xOffset = this.width - 2 - this.font.stringWidth(this.text.toString().substring(this.segStart, this.segEnd + 1));
            } else if ((anchor & 1) == 1) {
               this.xOffset = 120 - x - (this.font.stringWidth(this.text.toString().substring(this.segStart, this.segEnd + 1)) >> 1);
            } else {
               this.xOffset = 2;
            }

            if (this.colorIndex + 1 < this.colorChangeCount && this.colorChangePos[this.colorIndex + 1] - 1 < this.segStart) {
               ++this.colorIndex;
            }

            // If the next change falls inside the line, the segment stops before it: a line from
            // 20 to 35 with a change at 28 draws 20 to 27 first, then 28 to 35 in the new color.
            if (this.colorIndex + 1 < this.colorChangeCount && this.colorChangePos[this.colorIndex + 1] <= this.segEnd) {
               this.segLength = this.colorChangePos[this.colorIndex + 1] - this.segStart;
            } else {
               this.segLength = this.segEnd - this.segStart + 1;
            }

            while(true) {
               if (this.colorChanges[this.colorIndex] != -1) {
                  if (this.currentColor != this.colorChanges[this.colorIndex]) {
                     this.currentColor = this.colorChanges[this.colorIndex];
                     graphics.setColor(this.currentColor);
                  }
               } else if (this.currentColor != this.defaultColor) {
                  this.currentColor = this.defaultColor;
                  graphics.setColor(this.currentColor);
               }

               // In reveal mode, the first segment reaching pos is drawn only up to pos and the
               // call returns false at once, leaving later text blank; earlier segments are drawn
               // whole, and pos moves on by one each call.
               if (!showAll && this.pos <= this.segStart + this.segLength) {
                  if (this.pos <= this.segStart) {
                     this.pos = this.segStart + 1;
                  }

                  this.lineText = this.text.toString().substring(this.segStart, this.pos);
                  ++this.pos;
                  finished = false;
               } else {
                  this.lineText = this.text.toString().substring(this.segStart, this.segStart + this.segLength);
               }

               if (page >= 0) {
                  graphics.drawString(this.lineText, x + this.xOffset, y + topOffset + (line - firstLine) * (this.font.getHeight() + 2), 20);
               } else {
                  graphics.drawString(this.lineText, x + this.xOffset, y + line * (this.font.getHeight() + 2), 20);
               }

               if (!finished) {
                  return finished;
               }

               if (this.segEnd - this.segStart - this.segLength < 0) {
                  break;
               }

               this.xOffset += this.font.stringWidth(this.lineText);
               this.segStart += this.segLength;
               if (this.colorIndex + 1 < this.colorChangeCount && this.colorChangePos[this.colorIndex + 1] - 1 < this.segStart) {
                  ++this.colorIndex;
               }

               if (this.colorIndex + 1 < this.colorChangeCount && this.colorChangePos[this.colorIndex + 1] <= this.segEnd) {
                  this.segLength = this.colorChangePos[this.colorIndex + 1] - this.segStart;
               } else {
                  this.segLength = this.segEnd - this.segStart + 1;
               }
            }
         }
      }

      return finished;
   }

   public int getTextHeight() {
      // No gap follows the last line: 3 lines at font height 10 give 3 * 12 - 2 = 34.
      return this.totalLines * (this.font.getHeight() + 2) - 2;
   }

   // Replaces each %kN% marker with values[N].
   public static String formatText(String source, String[] values) {
      // Unlike expandMarkers, this handles only %k markers and records no colors; the length is
      // re-read after each insert and index stays put, so an inserted value is scanned for markers
      // too.
      StringBuffer buffer = new StringBuffer(source);
      int index = 0;
      int length = buffer.length();

      while(index < length) {
         if (buffer.charAt(index) == '%') {
            if (index >= length - 3 || buffer.charAt(index + 1) != 'k') {
               ++index;
               continue;
            }

            int markerLength = 2;
            int valueIndex;
            if (index + markerLength < length && Character.isDigit(buffer.charAt(index + markerLength))) {
               valueIndex = 0;

               while(index + markerLength < length && Character.isDigit(buffer.charAt(index + markerLength))) {
                  valueIndex = valueIndex * 10 + Character.digit(buffer.charAt(index + markerLength), 10);
                  ++markerLength;
               }
            } else {
               valueIndex = -1;
            }

            if (values != null && valueIndex >= 0 && valueIndex < values.length && index + markerLength < length && buffer.charAt(index + markerLength) == '%') {
               buffer.delete(index, index + markerLength + 1);
               buffer.insert(index, values[valueIndex]);
               length = buffer.length();
               continue;
            }

            ++index;
         } else {
            ++index;
         }
      }

      return buffer.toString();
   }
}
