/*
 * Selectable list or grid of ScrollItems in one of five styles: 0 text rows, 1-3 icon cells (2
 * adds a number, 3 adds the focused name) and 4 framed rows. moveSelection or setSelectedIndex
 * change the selected index, and paint shifts firstRow so that index stays in the visible window.
 * Style 3 can also run as a horizontal wheel: startScroll sets a direction, and paintWheel slides
 * x 10 pixels per call until one cell has passed, then commits the new selection.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel {
  private byte style;
  private short x;
  private short y;
  private short width;
  private short height;
  private short spacingX;
  private short spacingY;
  /**
   * Horizontal distance between cell origins; the full width in the text-list constructor.
   */
  private short cellStepX;
  private short cellStepY;
  /**
   * Rows that fit: (height + spacing) / cellStepY, because the last row needs no trailing gap.
   */
  private byte visibleRows;
  private byte columns;
  /**
   * Index of the first painted row, adjusted only in paint.
   */
  private short firstRow;
  private short selected;
  private boolean focused;
  private byte itemSize;
  private ScrollItem[] items;
  /**
   * Wheel direction as a Canvas key code (LEFT or RIGHT), 0 when idle.
   */
  private byte scrollDir;
  /**
   * Pixels slid so far in the current wheel step; x is moved by the same amount and restored at
   * the end.
   */
  private byte scrollOffset;

  /**
   * Text list with one column and rows of lineHeight + spacing; lineHeight 12, spacing 4 and
   * height 60 give a step of 16 and 64 / 16 = 4 visible rows.
   */
  public ScrollPanel(byte style, int x, int y, int width, int height, int spacing) {
    this.x = (short)x;
    this.y = (short)y;
    this.width = (short)width;
    this.height = (short)height;
    this.cellStepX = this.width;
    this.spacingY = (byte)spacing;
    this.cellStepY = (short)(ArrayUtil.lineHeight + this.spacingY);
    this.columns = 1;
    this.visibleRows = (byte)((height + this.spacingY) / this.cellStepY);
    this.firstRow = 0;
    this.selected = 0;
    this.focused = true;
    this.style = style;
  }

  /**
   * Square-cell grid; itemSize 24, spacing 4 and width 110 give a step of 28 and 114 / 28 = 4
   * columns.
   */
  public ScrollPanel(byte style, int x, int y, int width, int height, int spacing, int itemSize) {
    this.x = (short)x;
    this.y = (short)y;
    this.width = (short)width;
    this.height = (short)height;
    this.spacingX = (short)spacing;
    this.spacingY = (short)spacing;
    this.itemSize = (byte)itemSize;
    this.cellStepX = (short)(itemSize + this.spacingX);
    this.cellStepY = (short)(itemSize + this.spacingY);
    this.visibleRows = (byte)((height + this.spacingY) / this.cellStepY);
    this.columns = (byte)((width + this.spacingX) / this.cellStepX);
    BaseScreen.initIcons();
    this.firstRow = 0;
    this.selected = 0;
    this.focused = true;
    this.style = style;
  }

  public final void addItems(String[] texts) {
    if(texts != null) {
      for(byte i = 0; i < texts.length; ++i) {
        this.addItem(0, 0, 0, texts[i], null, null);
      }

    }
  }

  /**
   * The array grows by one copy per call, and the new item goes at the end.
   */
  public final void addItem(int id, int value, int extra, String name, byte[] iconData, Image icon) {
    if(this.items == null) {
      this.items = new ScrollItem[1];
    } else {
      ScrollItem[] newItems = new ScrollItem[this.items.length + 1];
      System.arraycopy(this.items, 0, newItems, 0, this.items.length);
      this.items = newItems;
    }

    this.items[this.items.length - 1] = new ScrollItem(this, id, value, extra, name, iconData, icon);
  }

  /**
   * Needs a non-empty list with a valid selected index.
   */
  public final void setSelectedExtra(int extra) {
    ScrollItem.setExtra(this.items[this.selected], (short) extra);
  }

  /**
   * Later items shift left, then the array shrinks by one. An index at or past the last slot drops
   * the last item, and removing the only item leaves items null.
   */
  public final void removeItem(int index) {
    if(this.items != null) {
      int i;
      for(i = index; i < this.items.length - 1; ++i) {
        this.items[i] = this.items[i + 1];
      }

      if(this.items.length > 1) {
        ScrollItem[] newItems = new ScrollItem[this.items.length - 1];
        System.arraycopy(this.items, 0, newItems, 0, newItems.length);
        this.items = newItems;
      } else {
        this.items = null;
      }
    }

    this.clampSelection(false);
  }

  public final void clear() {
    this.items = null;
    this.clampSelection(true);
  }

  /**
   * A reset or an empty list sets 0; otherwise the selection is only lowered to the last index.
   */
  private void clampSelection(boolean reset) {
    if(reset || this.items == null || this.items.length <= 0) {
      this.selected = 0;
    } else if(this.selected > this.items.length - 1) {
      this.selected = (short)(this.items.length - 1);
    }

  }

  public final void setFocused(boolean focus) {
    if(this.focused != focus) {
      this.focused = focus;
    }

  }

  /**
   * Up and down jump a whole row when one exists and otherwise step by one, before wrapping. With
   * 4 columns and 10 items, down from 7 goes to 8 and up from 2 goes to 1.
   */
  public final void moveSelection(int direction, boolean wrap) {
    if(direction == Canvas.LEFT) {  // 左
      if(this.items != null) {
        if(this.selected > 0) {
          --this.selected;
        } else if(wrap) {
          this.selected = (short)(this.items.length - 1);
        }
      }

    } else if(direction == Canvas.RIGHT) {  // 右
      if(this.items != null) {
        if(this.selected < this.items.length - 1) {
          ++this.selected;
        } else if(wrap) {
          this.selected = 0;
        }
      }

    } else if(direction == Canvas.UP) {  // 上
      if(this.items != null) {
        if(this.selected >= this.columns) {
          this.selected -= this.columns;
        } else if(this.selected > 0) {
          --this.selected;
        } else if(wrap) {
          this.selected = (short)(this.items.length - 1);
        }
      }

    } else if(direction == Canvas.DOWN) {  // 下
      if(this.items != null) {
        if(this.selected < this.items.length - this.columns) {
          this.selected += this.columns;
        } else if(this.selected + 1 <= this.items.length - 1) {
          ++this.selected;
        } else if(wrap) {
          this.selected = 0;
        }
      }
    }
  }

  public final void paint(Graphics g) {
    int index;
    if(this.getItemCount() > 0) {
      // keep the selected row inside the visible window
      if(this.selected / this.columns < this.firstRow) {
        this.firstRow = (short)(this.selected / this.columns);
      }

      if(this.selected / this.columns > this.firstRow + this.visibleRows - 1) {
        this.firstRow = (short)(this.selected / this.columns - this.visibleRows + 1);
      }

      // Only visible rows are painted. With 4 columns and firstRow 1, index 6 is drawn in column 2
      // of the first visible row.
      for(index = this.firstRow * this.columns; this.items != null && index < this.items.length && index < this.firstRow * this.columns + this.visibleRows * this.columns; ++index) {
        this.paintItem(g, this.x + this.cellStepX * (index % this.columns), this.y + (index - this.firstRow * this.columns) / this.columns * this.cellStepY, index);
      }

      // Row count rounded up; 10 items in 4 columns give 3.
      byte totalRows = (byte)(this.getItemCount() / this.columns + (this.getItemCount() % this.columns > 0 ? 1 : 0));
      BaseScreen.drawScrollBar(g, this.y, this.height, this.firstRow, totalRows, this.visibleRows);
    }

    Log.drawDebugRect(g, this.x, this.y, this.width, this.height);
  }

  private void paintItem(Graphics g, int x, int y, int index) {
    int bgColor;
    int textColor;
    int outlineColor;
    int inset;

    // An index outside the array is only logged, with nothing drawn.
    if(index >= 0 && index <= this.items.length - 1) {
      if(this.style == 0) {  // text row
        bgColor = 1055008;
        textColor = 6456990;
        outlineColor = 2504256;
        inset = 0;
        if(this.focused && this.selected == index) {
          bgColor = 10274526;
          textColor = 12779331;
          outlineColor = 3491679;
          inset = 2;
        }

        g.setColor(bgColor);
        // The focused row is widened by the inset on each side; height is the row step minus
        // spacing, drawn 1 pixel below y.
        g.fillRect(x - inset, y + 1, this.cellStepX - this.spacingX + (inset << 1), this.cellStepY - this.spacingY - 2);
        if(this.focused && this.selected == index) {
          // Text is centred on the panel width, not the cell width.
          ArrayUtil.drawBorderedShadowString(g, ScrollItem.getName(this.items[index]), x + this.width / 2, y, textColor, outlineColor, outlineColor, 17);
        } else {
          ArrayUtil.drawBorderedString(g, ScrollItem.getName(this.items[index]), x + this.width / 2, y, textColor, outlineColor, 17);
        }

        return;
      }

      // icon cell
      if(this.style == 1 || this.style == 2 || this.style == 3) {
        if(this.focused && this.selected == index) {
          g.setColor(10274526);
          g.fillRect(x, y, this.itemSize, this.itemSize);
          BaseScreen.drawCursor(g, x + this.itemSize / 2, y + this.itemSize / 2);
        } else {
          g.setColor(4150385);
          g.fillRect(x, y, this.itemSize, this.itemSize);
        }

        BaseScreen.drawIcon(g, ScrollItem.getIconData(this.items[index]), x + this.itemSize / 2, y + this.itemSize / 2, 3, this.focused && this.selected == index);
        if(ScrollItem.getIcon(this.items[index]) != null) {
          g.drawImage(ScrollItem.getIcon(this.items[index]), x + this.itemSize / 2, y + this.itemSize / 2, 3);
        }

        if(this.style == 2) {
          // Anchor 24 is RIGHT | TOP, which places the number just past the icon's lower right
          // corner.
          ArrayUtil.drawNumber(g, (byte)1, ScrollItem.getExtra(this.items[index]), x + this.itemSize / 2 + ScrollItem.getIconSize(this.items[index]) / 2 + ArrayUtil.numberOffset, y + this.itemSize / 2 + ScrollItem.getIconSize(this.items[index]) / 2 - 3, 24);
        }

        if(this.style == 3 && this.focused && this.selected == index) {
          ArrayUtil.drawBorderedString(g, ScrollItem.getName(this.items[index]), x + this.itemSize / 2, y + this.itemSize + 5, 16448250, 2373186, 17);
          return;
        }

        return;
      }

      if(this.style == 4) {  // framed row
        bgColor = 1055008;
        textColor = 6123136;
        outlineColor = 6456990;
        if(this.focused && this.selected == index) {
          bgColor = 10274526;
          textColor = 12779331;
          outlineColor = 12779331;
        }

        g.setColor(bgColor);
        // Style 4 boxes span the panel's own x and width, lineHeight + 16 high, with text 8 pixels
        // down and the icon top-left at x + 5.
        g.fillRect(this.x, y, this.width, ArrayUtil.lineHeight + 16);
        g.setColor(textColor);
        ArrayUtil.drawBorder(g, this.x, y, this.width, ArrayUtil.lineHeight + 16);
        if(this.focused && this.selected == index) {
          ArrayUtil.drawBorderedShadowString(g, ScrollItem.getName(this.items[index]), x + this.width / 2, y + 8, outlineColor, 3491679, 3491679, 17);
        } else {
          ArrayUtil.drawBorderedString(g, ScrollItem.getName(this.items[index]), x + this.width / 2, y + 8, outlineColor, 3491679, 17);
        }

        if(ScrollItem.getIcon(this.items[index]) != null) {
          g.drawImage(ScrollItem.getIcon(this.items[index]), x + 5, y + 8, 20);
        }
      }
    } else {
      System.out.println("ScrollPan \u6709\u8d8a\u754c\u663e\u793a\u9700\u6c42 length : " + this.items.length + " i : " + index);
    }

  }

  public final void paintWheel(Graphics g) {
    if(this.getItemCount() > 0 && this.style == 3) {
      for(byte i = 0; i < this.getItemCount(); ++i) {
        // Only cells within columns / 2 + 1 of the selection are drawn, with the selected cell one
        // step right of x; selected 5 puts item 5 at x + cellStepX and item 4 at x.
        if(i >= this.selected - this.columns / 2 - 1 && i <= this.selected + this.columns / 2 + 1) {
          this.paintItem(g, this.x + this.cellStepX * (i - this.selected + 1), this.y, i);
        }
      }

      // slide 10 pixels per frame until a whole cell has passed
      if(this.scrollDir != 0) {
        // LEFT slides the strip right and RIGHT slides it left, 10 pixels per paint.
        if(this.scrollDir == 2) {
          this.x += 10;
          this.scrollOffset += 10;
        } else if(this.scrollDir == 5) {
          this.x -= 10;
          this.scrollOffset -= 10;
        }

        // Once a full cell has passed, for example 30 >= 28 after three paints, the selection
        // cycles with wrap, x returns to its start and focus comes back.
        if(Math.abs(this.scrollOffset) >= this.cellStepX) {
          this.selected = (short) ArrayUtil.cycleIndex(this.selected, 0, this.items.length - 1, this.scrollDir, true);
          this.scrollDir = 0;
          this.x -= this.scrollOffset;
          this.scrollOffset = 0;
          this.setFocused(true);
        }
      }
    }

    Log.drawDebugRect(g, this.x, this.y, this.width, this.height);
  }

  public final boolean isIdle() {
    return this.scrollDir == 0;
  }

  public final void startScroll(int direction) {
    // Starts only when idle, for LEFT or RIGHT, and only if cycling would change the selection;
    // focus is dropped so the slide draws no highlight.
    if(this.items != null && this.isIdle() && (direction == Canvas.LEFT || direction == Canvas.RIGHT) && (short) ArrayUtil.cycleIndex(this.selected, 0, this.items.length - 1, direction, true) != this.selected) {
      this.setFocused(false);
      this.scrollDir = (byte)direction;
    }

  }

  public final int getSelectedId() {
    // -1 means there is no valid selection.
    return this.items != null && this.selected < this.items.length? ScrollItem.getId(this.items[this.selected]):-1;
  }

  public final short getSelectedValue() {
    return this.items != null && this.selected < this.items.length ? ScrollItem.getValue(this.items[this.selected]) : 0;
  }

  public final int getSelectedExtra() {
    return this.items != null && this.selected < this.items.length ? ScrollItem.getExtra(this.items[this.selected]) : 0;
  }

  public final String getSelectedName() {
    return this.items != null && this.selected < this.items.length ? ScrollItem.getName(this.items[this.selected]) : null;
  }

  public final int getItemCount() {
    return this.items != null? this.items.length:0;
  }

  /**
   * Clamped into 0..length-1, or set to 0 when the list is empty.
   */
  public final void setSelectedIndex(short index) {
    this.selected = index;
    if(this.items != null) {
      if(this.selected < 0) this.selected = 0;
      if(this.selected > this.items.length - 1) this.selected = (short)(this.items.length - 1);
    } else {
      this.selected = 0;
    }
  }

  public final short getSelectedIndex() {
    return this.selected;
  }
}
