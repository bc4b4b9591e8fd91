package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CreditsScreen {

	/*======================================== fields ========================================*/
	private static CreditsScreen current;

	private TextPanel textBlock;
	private Animation logo;
	private String copyright;
	private int bgColor;
	/**
	 * Vertical offset added to every drawn item. It starts at the screen height so the text enters
	 * from below, and it drops by one each draw until it reaches scrollStop.
	 */
	private int scrollY;
	/** 向上滚动到此位置后停顿一段时间再关闭 */
	private int scrollStop;
	/** 最后停留时间(ms) */
	private int holdDuration;
	/**
	 * Set on the draw where scrollY first reaches scrollStop; the hold time is measured from it.
	 */
	private long holdStartTime;
	/** 进入前的界面模式, 退出时恢复 */
	private byte savedState;
	private int halfHeight;


	/*======================================== constructors ========================================*/
	private CreditsScreen(String section) {
		bgColor = ArrayUtil.getIntValue(section, "bgColor");
		// Each line between "content:" and "contentEnd", split on CRLF, becomes one centred white
		// line of the panel.
		String[] textLines = ArrayUtil.splitSection(section, "content:", "contentEnd", "\r\n");
		// The panel is one line height per text line, so textBlock.getContentHeight() is the full
		// length of the text.
		textBlock = new TextPanel(0, 0, GameCanvas.instance.width, textLines.length * ArrayUtil.lineHeight, 0, (byte) 1);
		for (int i = 0; i < textLines.length; i++) {
			textBlock.setText(textLines[i], "|", Graphics.HCENTER | Graphics.TOP, 0xffffff);
		}
		halfHeight = GameCanvas.instance.height / 2;
		int logoY = textBlock.getContentHeight() + halfHeight;		//留出半屏黑色的空白
		logo = ArrayUtil.loadAnimation(null, "/data/logo.av", -1, true);
		// Shows the last frame of the logo animation, so it appears as a still image.
		logo.setFrame(logo.getCurrentFrameCount() - 1);
		// The logo's position is its centre, so adding half its height puts its top edge at logoY.
		logo.setPosition(GameCanvas.instance.width / 2, textBlock.getContentHeight() + halfHeight + logo.getBounds()[3] / 2);
		copyright = "2011 示例工作室出品";
		int bottomY = logoY + logo.getBounds()[3] + ArrayUtil.lineHeight;
		//计算早点停止滚动, 免得最后一屏空太多
		int distance = bottomY - (GameCanvas.instance.height / 2 + logo.getBounds()[3] / 2);
		scrollY = GameCanvas.instance.height;
		scrollStop = -distance;
		holdDuration = 1000 * 2;
	}


	/*======================================== methods ========================================*/
	public static void showChapter(int chapterIndex) {
		String file = ArrayUtil.readText("/data/chapter.txt");
		String secionBegin = "chapter" + chapterIndex + ":";
		String sectionEnd = "chapter" + chapterIndex + "End";
		String section = ArrayUtil.section(file, secionBegin, sectionEnd);
		if (section != null) {
			current = new CreditsScreen(section);
			// The current subState is saved before it is overwritten, so draw can put it back on
			// exit.
			current.savedState = GameCanvas.instance.mainScreen.subState;
			GameCanvas.instance.mainScreen.subState = 6;
		} else {
			GameCanvas.instance.mainScreen.events.start(0);
		}
	}

	public static void draw(Graphics g) {
		if (current != null) {
			//背景
			g.setColor(current.bgColor);
			g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
			ArrayUtil.clip(g, 0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
			g.translate(0, current.scrollY);
			//文本
			current.textBlock.paint(g);
			//logo
			current.logo.paint(g);
			//版权信息
			g.setColor(0xFFFFFFF);
			g.drawString(current.copyright, GameCanvas.instance.width / 2, 
					current.logo.y + current.logo.getBounds()[3] / 2, Graphics.HCENTER | Graphics.TOP);
			g.translate(0, -current.scrollY);
			ArrayUtil.resetClip(g);
			// The scroll moves one pixel per draw, so its speed follows the frame rate rather than
			// the clock.
			if (current.scrollY > current.scrollStop) {
				current.scrollY--;
				if (current.scrollY <= current.scrollStop) {
					current.holdStartTime = System.currentTimeMillis();
				}
			} else {
				//完成停顿期后, 退出
				if (System.currentTimeMillis() - current.holdStartTime >= current.holdDuration) {
					// The saved state is copied out first because current is cleared before it is
					// applied.
					byte savedState = current.savedState;
					current = null;
					GameCanvas.instance.mainScreen.subState = savedState;
					GameCanvas.instance.mainScreen.events.start(0);
				}
			}
		}
	}
}
