/*
 * Draws a letterbox effect: black bars at the top and bottom of the screen grow and shrink, and
 * the main screen's event script is resumed at each end. start creates the single shared instance.
 * draw, called every frame, grows the bars by 2 pixels until maxHeight and then resumes the events
 * once. After close, draw shrinks the bars by 2 per frame, resumes the events again at zero and
 * drops the instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 上下遮幕转场.
 */
public final class CurtainTransition {

	/*========================================<< fields >>========================================*/
	private final byte maxHeight;
	/**
	 * Starts at 0 and only ever changes by 2, so it stays even and the closing phase always hits 0
	 * exactly.
	 */
	private short barHeight;
	private boolean opening = true; //打开
	private boolean finished;

	private static CurtainTransition current;


	/*========================================<< constructors >>========================================*/
	private CurtainTransition() {
		// One eighth of the screen height per bar. Example: height 320 gives 40, reached in 20
		// frames.
		maxHeight = (byte) (GameCanvas.instance.height / 8);
	}


	/*========================================<< methods >>========================================*/
	public static void draw(Graphics g) {
		if (current != null) {
			CurtainTransition curtain = current;
			if (curtain.opening) {
				if (curtain.barHeight < curtain.maxHeight) {
					curtain.barHeight += 2;
				} else {
					// finished makes events.start(0) resume the script once per opening, not every frame while the
					// bars stay shut.
					if (!curtain.finished) {
						GameCanvas.instance.mainScreen.events.start(0);
						curtain.finished = true;
					}
				}
			} else {
				if (curtain.barHeight > 0) {
					curtain.barHeight -= 2;
				} else {
					// Reached on the first frame with no bar left. The events resume once, and
					// clearing current stops all further drawing.
					GameCanvas.instance.mainScreen.events.start(0);
					current = null;
				}
			}
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.instance.width, curtain.barHeight);
			// The bottom bar is anchored to the screen's lower edge, so both bars grow toward the
			// middle.
			g.fillRect(0, GameCanvas.instance.height - curtain.barHeight, GameCanvas.instance.width, curtain.barHeight);
		}
	}

	public static void start() {
		current = new CurtainTransition();
	}

	/**
	 * If close comes before the bars are fully shut, they reverse at once and the opening-phase
	 * resume never fires.
	 */
	public static void close() {
		if (current != null) {
			current.opening = false;
		}
	}
}
