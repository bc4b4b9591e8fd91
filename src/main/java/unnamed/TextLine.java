package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One wrapped line of a TextPanel: type 1 plain, type 2 outlined. Characters inside the panel's
 * colour runs of the same segment take the run colour. In panel mode 3 the line is typed out, one
 * character per update().
 */
public final class TextLine
{
	private TextPanel panel;
	private byte type;
	private String text;
	private int anchor;
	private int color;
	private int outline;
	private byte segment;
	private short start;
	private int shown;
	/**
	 * The line height is read from ArrayUtil once, when the line is made.
	 */
	int lineHeight = ArrayUtil.lineHeight;

	public TextLine(TextPanel panel, byte type, String text, int anchor, int color, int outline)
	{
		this.panel = panel;
		this.type = type;
		this.text = text;
		this.anchor = anchor;
		this.color = color;
		this.outline = outline;
		// In mode 3 the line starts empty and is typed out; otherwise it shows whole at once.
		this.shown = TextPanel.getMode(panel) == 3 ? 0 : text.length();
	}

	// segment = the panel's add call, start = offset of this line in that call's tag-free text
	public final void setStart(byte segment, short start)
	{
		this.segment = segment;
		this.start = start;
	}

	public final void draw(Graphics g, int x, int y)
	{
		int n = this.text.length();
		// Every character starts in the line colour; matching colour runs then overwrite it.
		int[] colors = new int[n];
		for(int i = 0; i < n; i++)
			colors[i] = this.color;
		byte[] segments = TextPanel.getRunSegments(this.panel);
		short[] starts = TextPanel.getRunStarts(this.panel);
		byte[] lengths = TextPanel.getRunLengths(this.panel);
		int[] runColors = TextPanel.getRunColors(this.panel);
		for(int r = 0; segments != null && r < segments.length; r++)
			if(segments[r] == this.segment)
				for(int i = Math.max(starts[r] - this.start, 0); i < n && i < starts[r] + lengths[r] - this.start; i++)
					colors[i] = runColors[r];
		g.setFont(ArrayUtil.font);
		if((this.anchor & Graphics.HCENTER) != 0)
			x += (TextPanel.getWidth(this.panel) - ArrayUtil.font.stringWidth(this.text)) / 2;
		// Runs of one colour are drawn as one piece, left to right
		for(int i = 0, j; i < this.shown; i = j)
		{
			// j ends the run of equal colours, but never passes the characters shown so far.
			for(j = i + 1; j < this.shown && colors[j] == colors[i]; j++);
			String piece = this.text.substring(i, j);
			if(this.type == 2)
				ArrayUtil.drawBorderedString(g, piece, x, y, colors[i], this.outline, Graphics.TOP | Graphics.LEFT);
			else
			{
				g.setColor(colors[i]);
				g.drawString(piece, x, y, Graphics.TOP | Graphics.LEFT);
			}
			// Each piece starts where the previous one ended, measured in the same font.
			x += ArrayUtil.font.stringWidth(piece);
		}
	}

	public final void update()
	{
		// One more character per call, stopping at the full length.
		if(this.shown < this.text.length())
			this.shown++;
	}

	public final boolean isFinished()
	{
		return this.shown >= this.text.length();
	}

	// false stops the typing and shows the whole line at once
	public final void setTyping(boolean typing)
	{
		// True restarts typing from the first character.
		this.shown = typing ? 0 : this.text.length();
	}
}
