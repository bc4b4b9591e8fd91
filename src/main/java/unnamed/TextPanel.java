/*
 * Lays out text inside a padded rectangle as a list of TextLine rows and paints them through a
 * clip with a vertical scroll offset. Each setText call strips inline colour tags into four
 * parallel run arrays (segment, start, length, colour), wraps the text to the inner width, adds
 * one TextLine per row and splits runs at row ends; the static getters expose those arrays. paint
 * drives per-frame animation by mode: 2 scrolls by itself with two-second pauses, 3 types lines
 * out and pages through scrollKey, 1 adds nothing. update scrolls on held keys, and clear empties
 * the text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
	/**
	 * Animation mode read by paint: 1 none, 2 automatic scrolling, 3 line-by-line typing with
	 * paging.
	 */
	private byte mode;

	private int textX;
	private int textY;

	private int width;
	private int height;

	private byte padding;

	/**
	 * Sum of lineHeight over all added lines, so a value above zero means the lines vector is not
	 * empty, which paint relies on before indexing it.
	 */
	private int contentHeight;

	/**
	 * Zero at the top and negative when scrolled down; the usual lowest value is -(contentHeight -
	 * height), for example -140 with contentHeight 200 and height 60.
	 */
	private int scrollOffset;
	/**
	 * Whole rows that fit the inner height, rounded down: height 70 with lineHeight 20 gives 3.
	 */
	private byte visibleRows;
	private boolean scrollingUp;
	private boolean timerStarted;
	private long pauseStart;
	private byte lineCount;
	private Vector lines;
	private byte typingIndex;
	private boolean typingDone;
	/**
	 * Mode 3 count of revealed lines; 0 means paint has not yet set it to the smaller of
	 * visibleRows and lines.size().
	 */
	private byte visibleCount;

	private TextLine currentLine;
	private boolean updating;
	private boolean skipToEnd;
	/**
	 * Number of setText calls since clear; it tags each run and each TextLine start so runs are
	 * matched only with rows from the same call.
	 */
	private byte segmentIndex;
	/**
	 * Parallel arrays where one index describes one colour run; they stay null until a tag is
	 * parsed and accumulate across calls until clear.
	 */
	private byte[] runSegments;
	private short[] runStarts;
	private byte[] runLengths;
	private int[] runColors;

	/**
	 * Padding is taken from each side: x 10, w 100 and padding 4 give textX 14 and width 92.
	 */
	public TextPanel(int x, int y, int w, int h, int padding, byte mode)
	{
		this.padding = (byte) padding;
		this.textX = x + this.padding;
		this.textY = y + this.padding;
		this.width = w - (this.padding << 1);
		this.height = h - (this.padding << 1);
		this.mode = mode;
		this.lines = new Vector();
		this.visibleRows = (byte) (this.height / ArrayUtil.lineHeight);
	}

	public final void setText(String text, String breakChar, int anchor, int color)
	{
		this.addInternal((byte) 1, text, breakChar, anchor, color, 0);
	}

	public final void setText(String text, String breakChar, int anchor, int color, int outline)
	{
		this.addInternal((byte) 2, text, breakChar, anchor, color, outline);
	}

	/**
	 * Null text, empty text or a non-positive inner width adds nothing and leaves segmentIndex
	 * unchanged.
	 */
	private void addInternal(byte lineType, String text, String breakChar, int anchor, int color, int outline)
	{
		if(text != null && !text.equals(""))
			if(this.width > 0)
			{
				byte segment = this.segmentIndex;
				String plain = text;
				int[] tagStarts = null;
				int[] tagEnds = null;
				boolean anotherPass = false;
				// Strip inline "<0x...>" colour tags, recording start, length and colour of each run
				do
				{
					// Positions already recorded for earlier tags of this call are skipped in both
					// the start and the end search.
					int tagStart = plain.indexOf("<0x");
					while(tagStart != -1 && ArrayUtil.contains(tagStarts, tagStart))
						tagStart = plain.indexOf("<0x", tagStart + 3);
					if(tagStart >= 0)
					{
						anotherPass = true;
						int tagEnd = plain.indexOf(">");
						while(tagEnd != -1 && ArrayUtil.contains(tagEnds, tagEnd))
							tagEnd = plain.indexOf(">", tagEnd + 1);
						// A tag is '<', eight colour characters, the run text and '>': for
						// <0xFF0000abc> at index 0 with '>' at 12, the run starts at 0 with length
						// 12 - 0 - 9 = 3 and the stripped text keeps abc.
						String firstPart = plain.substring(0, tagStart);
						StringBuffer buffer = new StringBuffer(firstPart);
						this.runSegments = ArrayUtil.append(this.runSegments, segment);
						this.runStarts = ArrayUtil.append(this.runStarts, tagStart);
						this.runLengths = ArrayUtil.append(this.runLengths, tagEnd - (tagStart + 9 + 1) + 1);
						this.runColors = ArrayUtil.append(this.runColors, ArrayUtil.parseHex(plain.substring(tagStart + 1, tagStart + 9)));
						buffer.append(plain.substring(tagStart + 9, tagEnd));
						buffer.append(plain.substring(tagEnd + 1, plain.length()));
						plain = buffer.toString();
						tagStarts = ArrayUtil.append(tagStarts, tagStart);
						tagEnds = ArrayUtil.append(tagEnds, tagEnd);
					}
					else anotherPass = false;
				}
				while(anotherPass);
				// Shift run starts back by the number of break characters before them
				if(breakChar != null && this.runStarts != null && plain.indexOf(breakChar) >= 0)
				{
					int[] breaks = null;
					// Break positions are collected left to right; for plain ab|cd|ef they are 2
					// and 5, so a run starting at 6 moves to 4, one at 3 moves to 2, and one at 0
					// or 1 stays.
					for(int i = 0; i < plain.length() - 1 && plain.indexOf(breakChar, i) >= 0; i = breaks[breaks.length - 1] + 1)
						breaks = ArrayUtil.append(breaks, plain.indexOf(breakChar, i));
					for(byte j = 0; j < this.runStarts.length; j++)
						// Runs of earlier calls were shifted by their own breaks already.
						if(this.runSegments[j] != segment);
						else if(this.runStarts[j] > breaks[breaks.length - 1])
							this.runStarts[j] -= breaks.length;
						else for(byte k = 0; k < breaks.length; k++)
							if(this.runStarts[j] > breaks[k] && this.runStarts[j] < breaks[k + 1])
								this.runStarts[j] -= k + 1;

				}
				String[] wrapped = ArrayUtil.wrapText(plain, breakChar, this.width);
				short[] lineStarts = null;
				short[] lineLengths = null;
				short offset = 0;
				// lineStarts are running totals of row lengths, so rows abc and de give starts 0
				// and 3 with lengths 3 and 2, in the same coordinates as the run starts.
				for(short i = 0; i < wrapped.length; i++)
				{
					lineStarts = ArrayUtil.append(lineStarts, offset);
					offset += wrapped[i].length();
					lineLengths = ArrayUtil.append(lineLengths, wrapped[i].length());
					TextLine line;
					(line = new TextLine(this, lineType, wrapped[i], anchor, color, outline)).setStart(this.segmentIndex, lineStarts[i]);
					this.lines.addElement(line);
					this.contentHeight += ArrayUtil.lineHeight;
					this.lineCount += 1;
				}
				// layout matches runs against segmentIndex, so it has to run before the increment.
				this.layout(lineStarts, lineLengths);
				this.segmentIndex += 1;
			}
	}

	// Splits colour runs that cross the end of a wrapped line into two runs
	private void layout(short[] lineStarts,short[] lineLengths)
	{
		if(this.runStarts != null)
		{
			byte runCount = (byte)this.runStarts.length;
			for(byte i = 0; i < runCount;)
			{
				boolean intact = true;
				for(byte j = 0; j < lineStarts.length; ++j)
					if(this.segmentIndex == this.runSegments[i])
					{
						// Both ranges are inclusive: the run covers start to start+length-1 and
						// the row covers lineStart to lineStart+length-1.
						boolean startsInLine = this.runStarts[i] >= lineStarts[j] && this.runStarts[i] <= lineStarts[j] + lineLengths[j] - 1;
						boolean endsPastLine = this.runStarts[i] + this.runLengths[i] - 1 > lineStarts[j] + lineLengths[j] - 1;
						if(startsInLine && endsPastLine)
						{
							// overflow is how far the run reaches past the end of line j.
							int overflow = this.runStarts[i] + this.runLengths[i] - 1 - (lineStarts[j] + lineLengths[j] - 1);
							// With rows at 0 and 5, each 5 long, a run at 3 of length 4 ends at 6
							// with overflow 2, and it becomes a run at 3 of length 2 plus one at 5
							// of length 2, both with the same colour and segment.
							this.runSegments = ArrayUtil.append(this.runSegments, this.runSegments[i]);
							this.runStarts = ArrayUtil.append(this.runStarts, this.runStarts[i]);
							this.runLengths = ArrayUtil.append(this.runLengths, this.runLengths[i] - overflow);
							this.runColors = ArrayUtil.append(this.runColors, this.runColors[i]);
							this.runSegments = ArrayUtil.append(this.runSegments, this.runSegments[i]);
							this.runStarts = ArrayUtil.append(this.runStarts, lineStarts[j + 1]);
							this.runLengths = ArrayUtil.append(this.runLengths, overflow);
							this.runColors = ArrayUtil.append(this.runColors, this.runColors[i]);
							this.runSegments = ArrayUtil.removeAt(this.runSegments, i);
							this.runStarts = ArrayUtil.removeAt(this.runStarts, i);
							this.runLengths = ArrayUtil.removeAt(this.runLengths, i);
							this.runColors = ArrayUtil.removeAt(this.runColors, i);
							intact = false;
						}
					}
				// The removal shifts the next run into index i, so i stays and runCount drops; the
				// appended pieces lie past runCount and are not examined again in this call.
				if(!intact) runCount--;
				else i++;
			}
		}
	}

	public final void paint(Graphics g)
	{
		if(this.contentHeight > 0)
		{
			if(this.mode == 2)
			{
				if(this.contentHeight > this.height)
				{
					// Each paint moves the text up one pixel until the lowest offset is reached,
					// then records when the pause began.
					if(this.scrollingUp)
					{
						this.scrollOffset--;
						if(this.scrollOffset <= -(this.contentHeight - this.height))
						{
							this.scrollingUp = false;
							this.pauseStart = System.currentTimeMillis();
						}
					}
					else
					{
						if(!this.timerStarted)
						{
							this.pauseStart = System.currentTimeMillis();
							this.timerStarted = true;
						}
						// After two seconds at the bottom the offset jumps back to the top and a
						// new pause starts; after two seconds at the top, scrolling begins.
						if(System.currentTimeMillis() - this.pauseStart >= 2000L)
							if(this.scrollOffset <= -(this.contentHeight - this.height))
							{
								this.scrollOffset = 0;
								this.pauseStart = System.currentTimeMillis();
							}
							else if(this.scrollOffset == 0)
							{
								this.pauseStart = 0;
								this.scrollingUp = true;
							}
					}
				}
			}
			else if(this.mode == 1);
			else if(this.mode == 3)
			{
				if(this.visibleCount == 0)
				{
					this.visibleCount = visibleRows;
					if(this.visibleCount > this.lines.size())
						this.visibleCount = (byte)this.lines.size();
				}
				if(!this.typingDone)
				{
					this.currentLine = (TextLine)this.lines.elementAt(this.typingIndex);
					this.currentLine.update();
					// A finished line moves typing on only within the revealed lines; the last
					// revealed line waits for paging unless it is the last line overall, which
					// ends typing.
					if(this.currentLine.isFinished())
						if(this.typingIndex < this.visibleCount - 1)
							this.typingIndex += 1;
						else if(this.typingIndex >= this.lines.size() - 1)
							this.typingDone = true;
				}
				// After finish, each paint in which the last revealed line is finished scrolls one
				// row and reveals one more line, until the lowest offset is reached.
				if(this.skipToEnd && ((TextLine)this.lines.elementAt(this.visibleCount - 1)).isFinished() && this.contentHeight > this.height && this.scrollOffset > -(this.contentHeight - this.height))
				{
					this.scrollOffset -= ArrayUtil.lineHeight;
					this.visibleCount += 1;
					if(this.visibleCount > this.lines.size())
						this.visibleCount = (byte)this.lines.size();
				}
			}
			Log.drawDebugRect(g, this.textX, this.textY, this.width, this.height);
			// The clip spans the full canvas width and the inner height, and the translation is
			// undone after drawing so the caller's origin is unchanged.
			ArrayUtil.clip(g, 0, this.textY, GameCanvas.instance.width, this.height);
			if(this.contentHeight > this.height)
				g.translate(0, this.scrollOffset);
			int yPosition = 0;
			for(byte i = 0; i < this.lines.size(); i++)
			{
				TextLine line = (TextLine)this.lines.elementAt(i);
				// Rows within one lineHeight of the window are drawn; with height 60, lineHeight
				// 20 and offset -40, rows at y 20 to 120 are drawn and the clip trims the overlap.
				if(yPosition + this.scrollOffset + ArrayUtil.lineHeight >= 0 && this.height - (yPosition + this.scrollOffset - ArrayUtil.lineHeight) >= 0)
					line.draw(g, this.textX, this.textY + yPosition);
				yPosition += line.lineHeight;
			}
			if(this.contentHeight > this.height)
				g.translate(0, -this.scrollOffset);
			ArrayUtil.resetClip(g);
		}
	}

	public final void update()
	{
		// UP moves toward the top, clamped at offset 0. DOWN, FIRE and KEY_NUM3 move toward the
		// bottom, clamped at -(contentHeight - height). Each step is 4 pixels.
		if(GameCanvas.isKeyHeld(Canvas.UP))
		{
			this.scrollOffset += 4;
			if(this.scrollOffset > 0)
			{
				this.scrollOffset = 0;
				return;
			}
		}
		else if(GameCanvas.isKeyHeld(Canvas.DOWN) || GameCanvas.isKeyHeld(Canvas.FIRE) || GameCanvas.isKeyHeld(Canvas.KEY_NUM3))
		{
			this.scrollOffset -= 4;
			if(this.scrollOffset < -(this.contentHeight - this.height))
			{
				this.scrollOffset = -(this.contentHeight - this.height);
				return;
			}
		}
	}

	public final void scrollKey(int key)
	{
		// In mode 3 with FIRE or KEY_NUM3, a page advance (visibleRows lines) is allowed only after
		// the last visible line has finished typing. Otherwise the visible lines still typing are
		// shown whole.
		if(this.mode == 3 && (key == Canvas.FIRE || key == Canvas.KEY_NUM3))
			if(!this.skipToEnd)
				if(this.visibleCount <= 0);
				else if(((TextLine)this.lines.elementAt(this.visibleCount - 1)).isFinished())
					if(this.contentHeight > this.height && this.scrollOffset > -(this.contentHeight - this.height + (this.visibleRows - 1) * ArrayUtil.lineHeight))
					{
						this.scrollOffset -= this.visibleRows * ArrayUtil.lineHeight;
						this.visibleCount += this.visibleRows;
						if(this.visibleCount > this.lines.size()) this.visibleCount = (byte)this.lines.size();
					}
					else;
				else if(!this.updating)
				{
					this.updating = true;
					// Lines from the one now typing through the last revealed one get
					// setTyping(false), with updating set for the length of the loop.
					for(byte i = this.typingIndex; i <= this.visibleCount - 1; i++)
						((TextLine)this.lines.elementAt(i)).setTyping(false);
					this.updating = false;
				}
	}

	public final void finish()
	{
		this.skipToEnd = true;
	}

	public final boolean isFinished()
	{
		// Outside mode 3, or once typing is done, the result is whether the offset is at or below
		// the lowest; text that fits, such as contentHeight 40 in height 60, gives a bound of 20,
		// so offset 0 already counts as finished.
		return this.mode == 3 && !this.typingDone ? false : this.scrollOffset <= -(this.contentHeight - this.height);
	}

	/**
	 * This does not reset the mode 3 counters typingIndex, visibleCount or typingDone.
	 */
	public final void clear()
	{
		this.lines.removeAllElements();
		this.contentHeight = 0;
		this.scrollOffset = 0;
		this.scrollingUp = false;
		this.timerStarted = false;
		this.pauseStart = 0;
		this.lineCount = 0;
		this.segmentIndex = 0;
		this.runSegments = null;
		this.runStarts = null;
		this.runLengths = null;
		this.runColors = null;
	}

	public final int getContentHeight()
	{
		return this.contentHeight;
	}

	static byte getMode(TextPanel textPanel)
	{
		return textPanel.mode;
	}

	static int getWidth(TextPanel textPanel)
	{
		return textPanel.width;
	}

	/**
	 * These getters return the arrays themselves, so a caller's changes alter the panel's runs.
	 */
	static byte[] getRunSegments(TextPanel textPanel)
	{
		return textPanel.runSegments;
	}

	static short[] getRunStarts(TextPanel textPanel)
	{
		return textPanel.runStarts;
	}

	static byte[] getRunLengths(TextPanel textPanel)
	{
		return textPanel.runLengths;
	}

	static int[] getRunColors(TextPanel textPanel)
	{
		return textPanel.runColors;
	}
}
