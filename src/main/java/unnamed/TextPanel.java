package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
	private byte mode;

	private int textX;
	private int textY;

	private int width;
	private int height;

	private byte padding;

	private int contentHeight;

	private int scrollOffset;
	private byte visibleRows;
	private boolean scrollingUp;
	private boolean timerStarted;
	private long pauseStart;
	private byte lineCount;
	private Vector lines;
	private byte firstVisible;
	private boolean typingDone;
	private byte visibleCount;

	private TextLine currentLine;
	private boolean updating;
	private boolean skipToEnd;
	private byte segmentIndex;
	private byte[] lineIds;
	private short[] lineStarts;
	private byte[] lineLengths;
	private int[] lineColors;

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

	public final void setText(String text, String breakChar, int x, int y)
	{
		this.addInternal((byte) 1, text, breakChar, x, y, 0);
	}

	public final void setText(String text, String breakChar, int x, int y, int colorMode)
	{
		this.addInternal((byte) 2, text, breakChar, x, y, colorMode);
	}

	private void addInternal(byte lineType, String text, String breakChar, int x, int y, int colorMode)
	{
		if(text != null && !text.equals(""))
			if(this.width > 0)
			{
				byte aSegmentIndex = this.segmentIndex;
				String aBreakChar = breakChar;
				String aText = text;
				int[] tempArray1 = null;
				int[] tempArray2 = null;
				boolean anotherPass = false;
				// Strip inline "<0x...>" colour tags, recording start, length and colour of each run
				do
				{
					int aPosition = aText.indexOf("<0x");
					// Tag positions recorded in earlier passes are skipped so the same offset is
					// not taken twice.
					while(aPosition != -1 && ArrayUtil.contains(tempArray1, aPosition))
						aPosition = aText.indexOf("<0x", aPosition + 3);
					if(aPosition >= 0)
					{
						anotherPass = true;
						int aPosition2 = aText.indexOf(">");
						while(aPosition2 != -1 && ArrayUtil.contains(tempArray2, aPosition2))
							aPosition2 = aText.indexOf(">", aPosition2 + 1);
						String firstPart = aText.substring(0, aPosition);
						StringBuffer aStringBuffer = new StringBuffer(firstPart);
						this.lineIds = ArrayUtil.append(this.lineIds, aSegmentIndex);
						this.lineStarts = ArrayUtil.append(this.lineStarts, aPosition);
						// This is the run text length: closing '>' index minus tag start minus the
						// 9 tag characters.
						this.lineLengths = ArrayUtil.append(this.lineLengths, aPosition2 - (aPosition + 9 + 1) + 1);
						this.lineColors = ArrayUtil.append(this.lineColors, ArrayUtil.parseHex(aText.substring(aPosition + 1, aPosition + 9)));
						aStringBuffer.append(aText.substring(aPosition + 9, aPosition2));
						aStringBuffer.append(aText.substring(aPosition2 + 1, aText.length()));
						aText = aStringBuffer.toString();
						tempArray1 = ArrayUtil.append(tempArray1, aPosition);
						tempArray2 = ArrayUtil.append(tempArray2, aPosition2);
					}
					else anotherPass = false;
				}
				while(anotherPass);
				// Shift run starts back by the number of break characters before them
				if(aBreakChar != null && this.lineStarts != null && aText.indexOf(aBreakChar) >= 0)
				{
					int[] tempArray3 = null;
					// This collects the index of every break character. The loop resumes one past
					// the last one found.
					for(int i = 0; i < aText.length() - 1 && aText.indexOf(aBreakChar, i) >= 0; i = tempArray3[tempArray3.length - 1] + 1)
						tempArray3 = ArrayUtil.append(tempArray3, aText.indexOf(aBreakChar, i));
					for(byte j = 0; j < this.lineStarts.length; j++)
						// Runs of earlier calls were shifted by their own breaks already.
						if(this.lineIds[j] != aSegmentIndex);
						else if(this.lineStarts[j] > tempArray3[tempArray3.length - 1])
							this.lineStarts[j] -= tempArray3.length;
						else for(byte k = 0; k < tempArray3.length; k++)
							if(this.lineStarts[j] > tempArray3[k] && this.lineStarts[j] < tempArray3[k + 1])
								this.lineStarts[j] -= k + 1;

				}
				// Wrapping works on the tag-free text. The start offset of each wrapped line is
				// the running sum of earlier line lengths.
				String[] someStrings = ArrayUtil.wrapText(aText, breakChar, this.width);
				short[] someShorts1 = null;
				short[] someShorts2 = null;
				short aValue = 0;
				for(short i = 0; i < someStrings.length; i++)
				{
					someShorts1 = ArrayUtil.append(someShorts1, aValue);
					aValue += someStrings[i].length();
					someShorts2 = ArrayUtil.append(someShorts2, someStrings[i].length());
					TextLine aTextLine;
					(aTextLine = new TextLine(this, lineType, someStrings[i], x, y, colorMode)).setStart(this.segmentIndex, someShorts1[i]);
					this.lines.addElement(aTextLine);
					// contentHeight grows by a fixed lineHeight per wrapped line. It drives all
					// scroll limits below.
					this.contentHeight += ArrayUtil.lineHeight;
					this.lineCount += 1;
				}
				this.layout(someShorts1, someShorts2);
				// This is incremented after layout, so layout matches runs against the current
				// call's segment.
				this.segmentIndex += 1;
			}
	}

	// Splits colour runs that cross the end of a wrapped line into two runs
	private void layout(short[] someShorts1,short[] someShorts2)
	{
		if(this.lineStarts != null)
		{
			byte aCount = (byte)this.lineStarts.length;
			for(byte i = 0; i < aCount;)
			{
				boolean anotherPass = true;
				for(byte j = 0; j < someShorts1.length; ++j)
					if(this.segmentIndex == this.lineIds[i])
					{
						boolean bitMask1 = this.lineStarts[i] >= someShorts1[j] && this.lineStarts[i] <= someShorts1[j] + someShorts2[j] - 1;
						boolean bitMask2 = this.lineStarts[i] + this.lineLengths[i] - 1 > someShorts1[j] + someShorts2[j] - 1;
						if(bitMask1 && bitMask2)
						{
							// aValue is the run's overflow past the end of line j.
							int aValue = this.lineStarts[i] + this.lineLengths[i] - 1 - (someShorts1[j] + someShorts2[j] - 1);
							this.lineIds = ArrayUtil.append(this.lineIds, this.lineIds[i]);
							this.lineStarts = ArrayUtil.append(this.lineStarts, this.lineStarts[i]);
							this.lineLengths = ArrayUtil.append(this.lineLengths, this.lineLengths[i] - aValue);
							this.lineColors = ArrayUtil.append(this.lineColors, this.lineColors[i]);
							this.lineIds = ArrayUtil.append(this.lineIds, this.lineIds[i]);
							this.lineStarts = ArrayUtil.append(this.lineStarts, someShorts1[j + 1]);
							this.lineLengths = ArrayUtil.append(this.lineLengths, aValue);
							this.lineColors = ArrayUtil.append(this.lineColors, this.lineColors[i]);
							this.lineIds = ArrayUtil.removeAt(this.lineIds, i);
							this.lineStarts = ArrayUtil.removeAt(this.lineStarts, i);
							this.lineLengths = ArrayUtil.removeAt(this.lineLengths, i);
							this.lineColors = ArrayUtil.removeAt(this.lineColors, i);
							anotherPass = false;
						}
					}
				if(!anotherPass) aCount--;
				else i++;
			}
		}
	}

	public final void paint(Graphics g)
	{
		if(this.contentHeight > 0)
		{
			// In mode 2 the panel auto-scrolls one pixel per draw up to the bottom. It waits 2000
			// ms, jumps back to the top, waits 2000 ms again, and then repeats. This only happens
			// when the content is taller than the panel.
			if(this.mode == 2)
			{
				if(this.contentHeight > this.height)
				{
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
						if(System.currentTimeMillis() - this.pauseStart >= 2000L)
							if(this.scrollOffset <= -(this.contentHeight - this.height))
							{
								this.scrollOffset = 0;
								this.pauseStart = System.currentTimeMillis();
							}
							else if(this.scrollOffset == 0)
							{
								// Clearing pauseStart together with timerStarted still set means
								// no new pause timestamp is taken until the next bottom stop.
								this.pauseStart = 0;
								this.scrollingUp = true;
							}
					}
				}
			}
			else if(this.mode == 1);
			else if(this.mode == 3)
			{
				// visibleCount is 0 only before the first draw after construction. It is capped to
				// the number of lines.
				if(this.visibleCount == 0)
				{
					this.visibleCount = visibleRows;
					if(this.visibleCount > this.lines.size())
						this.visibleCount = (byte)this.lines.size();
				}
				if(!this.typingDone)
				{
					this.currentLine = (TextLine)this.lines.elementAt(this.firstVisible);
					this.currentLine.update();
					if(this.currentLine.isFinished())
						if(this.firstVisible < this.visibleCount - 1)
							this.firstVisible += 1;
						else if(this.firstVisible >= this.lines.size() - 1)
							this.typingDone = true;
				}
				if(this.skipToEnd && ((TextLine)this.lines.elementAt(this.visibleCount - 1)).isFinished() && this.contentHeight > this.height && this.scrollOffset > -(this.contentHeight - this.height))
				{
					this.scrollOffset -= ArrayUtil.lineHeight;
					this.visibleCount += 1;
					if(this.visibleCount > this.lines.size())
						this.visibleCount = (byte)this.lines.size();
				}
			}
			Log.drawDebugRect(g, this.textX, this.textY, this.width, this.height);
			ArrayUtil.clip(g, 0, this.textY, GameCanvas.instance.width, this.height);
			// The translate is applied only when content overflows, and it is undone with the same
			// condition so that g ends unshifted.
			if(this.contentHeight > this.height)
				g.translate(0, this.scrollOffset);
			int yPosition = 0;
			for(byte i = 0; i < this.lines.size(); i++)
			{
				TextLine aTextLine = (TextLine)this.lines.elementAt(i);
				// Only lines that overlap the panel, plus one line of margin, are drawn.
				if(yPosition + this.scrollOffset + ArrayUtil.lineHeight >= 0 && this.height - (yPosition + this.scrollOffset - ArrayUtil.lineHeight) >= 0)
					aTextLine.draw(g, this.textX, this.textY + yPosition);
				yPosition += aTextLine.lineHeight;
			}
			if(this.contentHeight > this.height)
				g.translate(0, -this.scrollOffset);
			ArrayUtil.resetClip(g);
		}
	}

	public final void update()
	{
		// Key 1 moves toward the top, clamped at offset 0. Keys 6, 8 and 51 move toward the
		// bottom, clamped at -(contentHeight - height). Each step is 4 pixels.
		if(GameCanvas.isKeyHeld(1))
		{
			this.scrollOffset += 4;
			if(this.scrollOffset > 0)
			{
				this.scrollOffset = 0;
				return;
			}
		}
		else if(GameCanvas.isKeyHeld(6) || GameCanvas.isKeyHeld(8) || GameCanvas.isKeyHeld(51))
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
		// In mode 3 with keys 8 or 51, a page advance (visibleRows lines) is allowed only after
		// the last visible line has finished typing. Otherwise the visible lines are
		// unhighlighted.
		if(this.mode == 3 && (key == 8 || key == 51))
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
					for(byte i = this.firstVisible; i <= this.visibleCount - 1; i++)
						((TextLine)this.lines.elementAt(i)).setHighlighted(false);
					this.updating = false;
				}
	}

	public final void finish()
	{
		this.skipToEnd = true;
	}

	public final boolean isFinished()
	{
		// In mode 3 the panel is never done while typing continues. Otherwise it is done once
		// scrolled to the bottom, which is immediately when the content fits.
		return this.mode == 3 && !this.typingDone ? false : this.scrollOffset <= -(this.contentHeight - this.height);
	}

	/**
	 * This does not reset the mode 3 counters firstVisible, visibleCount or typingDone.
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
		this.lineIds = null;
		this.lineStarts = null;
		this.lineLengths = null;
		this.lineColors = null;
	}

	/**
	 * This returns the total content height in pixels, not a line count.
	 */
	public final int getHeight()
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

	static byte[] getLineIds(TextPanel textPanel)
	{
		return textPanel.lineIds;
	}

	static short[] getLineStarts(TextPanel textPanel)
	{
		return textPanel.lineStarts;
	}

	static byte[] getLineLengths(TextPanel textPanel)
	{
		return textPanel.lineLengths;
	}

	static int[] getLineColors(TextPanel textPanel)
	{
		return textPanel.lineColors;
	}
}
