/*
 * Single-line text label: text that fits is drawn centred, and wider text scrolls inside a clip,
 * advancing once per paint call. setText resets the scroll state only when the text actually
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ScrollLabel {
  private String text;
  private short x;
  private short y;
  private short width;
  private short height;
  private int textColor;
  private int backColor;
  /**
   * Pixels by which the text is wider than the label; 0 when it fits.
   */
  private int overflow;
  private int scrollOffset;
  /**
   * Paint-call counter for the pause at each end of the scroll.
   */
  private byte pauseTimer;

  public ScrollLabel(String text, int x, int y, int width, int height, int textColor, int backColor) {
    this.x = (short)x;
    this.y = (short)y;
    this.width = (short)width;
    this.height = (short)height;
    this.setText(text);
    this.textColor = textColor;
    this.backColor = 0;
  }

  public final void setText(String s) {
    if(this.text == null || !this.text.equals(s)) {
      this.overflow = 0;
      this.scrollOffset = 0;
      this.pauseTimer = 20;
      this.text = s;
      int textWidth;
      if((textWidth = ArrayUtil.font.stringWidth(s)) > this.width) {
        this.overflow = textWidth - this.width;
      }
    }

  }

  public final void paint(Graphics g) {
    if(this.text != null) {
      if(this.overflow <= 0) {
        // Anchor 17 is HCENTER | TOP, centred on the label.
        ArrayUtil.drawBorderedString(g, this.text, this.x + this.width / 2, this.y, this.textColor, this.backColor, 17);
      } else {
        // text wider than the label: scroll it inside a clip, pausing at both ends
        ArrayUtil.clip(g, this.x, this.y, this.width, this.height);
        ArrayUtil.drawBorderedString(g, this.text, this.x - this.scrollOffset, this.y, this.textColor, this.backColor, 20);
        ArrayUtil.resetClip(g);
        // Cycle example with overflow 30: 20 paints paused at the start, 30 paints scrolling one
        // pixel each, 20 paused at the end, then a jump back to 0 with the timer again at 20.
        if(this.scrollOffset >= this.overflow) {
          if(this.pauseTimer < 20) {
            ++this.pauseTimer;
          } else {
            this.scrollOffset = 0;
          }
        } else if(this.pauseTimer > 0) {
          --this.pauseTimer;
        } else {
          ++this.scrollOffset;
        }
      }
    }

  }
}
