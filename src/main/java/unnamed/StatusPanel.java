/*
 * Draws a status screen and handles its keys. The constructor computes the whole layout from the
 * canvas size and picks a heartbeat speed from the current stats[1] to stats[0] ratio. draw
 * renders a face image, two value fractions with bars, a scrolling heartbeat strip, the money
 * amount, five menu icons and a title box, moving the heartbeat one step on each call. onKey moves
 * the selection among slots 0 to 4, opens the selected screen, or closes the panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//面板
public final class StatusPanel extends BaseScreen
{
	/**
	 * Menu and title images are strips of five equal frames laid side by side.
	 */
	private Image menuShowImage = ArrayUtil.loadImage(null, "/sys/menushow.png", 2, true);
	private Image menuHiddenImage = ArrayUtil.loadImage(null, "/sys/menuhidden.png", 2, true);
	private Image titleImage;
	private Image hpImage;
	private Image phyImage;
	private Image faceImage;

	private int marginX;
	private int marginY;
	private int panelWidth;
	private int panelHeight;
	private int barX;
	private int barY;
	private int barWidth;
	private int barHeight;
	private int barPadding;
	private int barGap;
	private int iconStartX;
	private int iconY;
	private int iconAreaWidth;
	private int iconHeight;
	private int iconSpacing;
	private int boxPadding;
	private int boxGap;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int hpX;
	private int hpY;
	private int phyX;
	private int phyY;
	private int labelX;
	private int heartY;
	private int heartX;
	private Image heartImage;
	private Image heartBgImage;
	private byte heartSpeed;

	public StatusPanel()
	{
		titleImage = ArrayUtil.loadImage(null, "/sys/titlesys.png", 2, true);
		hpImage = ArrayUtil.loadImage(null, "/sys/statehp.png", 2, true);
		phyImage = ArrayUtil.loadImage(null, "/sys/statephy.png", 2, true);
		faceImage = ArrayUtil.loadImage(null, "/sys/stateface.png", 2, true);
		initIcons();
		String speedImagePath;
		// Example: with stats[0] at 90, stats[1] up to 30 gives speed 3, up to 60 gives 2, and
		// above that 1. The speed is set only here.
		if(SaveManager.player.stats[1] <= SaveManager.player.stats[0] / 3)
		{
			speedImagePath = "/sys/heartav3.png";
			heartSpeed = 3;
		} else
		if(SaveManager.player.stats[1] <= (SaveManager.player.stats[0] * 2) / 3)
		{
			speedImagePath = "/sys/heartav2.png";
			heartSpeed = 2;
		} else
		{
			speedImagePath = "/sys/heartav1.png";
			heartSpeed = 1;
		}
		heartImage = ArrayUtil.loadImage(null, speedImagePath, 2, true);
		heartBgImage = ArrayUtil.loadImage(null, "/sys/heartavbg.png", 2, true);
		marginX = 4;
		marginY = 10;
		panelWidth = GameCanvas.instance.width - (marginX << 1);
		// Height is what remains below the top margin after 5 pixels and the bottom bar.
		panelHeight = GameCanvas.instance.height - marginY - 5 - getBottomBarHeight();
		barX = marginX + 11;
		barY = marginY + 21;
		barWidth = 83;
		barHeight = 125;
		barPadding = 6;
		barGap = 18;
		iconStartX = marginX + barPadding;
		iconY = barY + barHeight + barGap;
		iconAreaWidth = panelWidth - (barPadding << 1);
		iconHeight = menuShowImage.getHeight();
		// Five frames leave six gaps. Example: an area of 220 and a strip of 150 give a spacing of
		// 11, so 150 + 66 = 216 pixels.
		iconSpacing = (iconAreaWidth - menuShowImage.getWidth()) / 6;
		boxPadding = 9;
		boxGap = 8;
		boxX = marginX + boxPadding;
		boxY = iconY + iconHeight + boxGap;
		boxWidth = panelWidth - (boxPadding << 1);
		boxHeight = 32;
		hpX = barX + barWidth + 8;
		hpY = barY + 23;
		phyX = barX + barWidth + 10;
		phyY = barY + 95;
		labelX = barX + barWidth + 93;
		heartX = hpX + hpImage.getWidth() / 2;
		// heartY lies midway between iconY and 8 pixels below the second image, and draw places
		// the money there.
		heartY = iconY - (iconY - (phyY + phyImage.getHeight() + 8)) / 2;
	}

	public final void draw(Graphics g)
	{
		drawPanelWithBar(
			g,
			marginX,
			marginY,
			panelWidth,
			panelHeight,
			marginY + 10,
			panelHeight - 15);
		g.drawImage(faceImage, marginX, marginY + 10, 20);
		g.drawImage(hpImage, hpX, hpY, 20);
		drawFraction(
			g,
			SaveManager.player.stats[1],
			SaveManager.player.stats[0],
			labelX,
			hpY + hpImage.getHeight(),
			32);
		g.drawImage(phyImage, phyX, phyY, 20);
		drawFraction(
			g,
			SaveManager.player.stats[3],
			SaveManager.player.stats[2],
			labelX,
			phyY + phyImage.getHeight(),
			32);
		g.setColor(0);
		// A black box of 100 by 36 starts half the HP image's width to the right, just under that
		// image.
		g.fillRect(hpX + hpImage.getWidth() / 2, hpY + hpImage.getHeight(), 100, 36);
		g.setColor(0xc1eaff);
		ArrayUtil.drawBorder(g, hpX + hpImage.getWidth() / 2, hpY + hpImage.getHeight(), 100, 36);
		// The clip keeps the heart strip inside the box, one pixel inside its border.
		ArrayUtil.clip(g, hpX + hpImage.getWidth() / 2 + 1, hpY + hpImage.getHeight() + 1, heartBgImage.getWidth(), heartBgImage.getHeight());
		// Anchor 24 is TOP|RIGHT, so heartX marks the strip's right edge.
		g.drawImage(heartImage, heartX, hpY + hpImage.getHeight(), 24);
		g.drawImage(heartBgImage, hpX + hpImage.getWidth() / 2 + 1, hpY + hpImage.getHeight() + 1, 20);
		ArrayUtil.resetClip(g);
		heartX += heartSpeed;
		// Once the right edge passes the box's right edge by the strip's width, the strip is fully
		// out and restarts with its right edge at the box's left side.
		if(heartX >= hpX + hpImage.getWidth() / 2 + 100 + heartImage.getWidth())
			heartX = hpX + hpImage.getWidth() / 2;
		drawBar(g, SaveManager.player.stats[1], 0xff0000, SaveManager.player.stats[0], 0x480000, hpX + hpImage.getWidth() / 2, hpY + hpImage.getHeight() + 36, 100);
		drawBar(g, SaveManager.player.stats[3], 0x5dff01, SaveManager.player.stats[2], 0x484200, hpX + hpImage.getWidth() / 2, phyY + phyImage.getHeight(), 100);
		drawMoney(g, SaveManager.money, hpX, heartY, 6);
		g.setColor(0xffffff);
		for(byte slot = 0; slot < 5; slot++)
		{
			// Example: slot 2 sits at iconStartX + spacing + 2 × (frame width + spacing).
			int x = iconStartX + iconSpacing + (menuHiddenImage.getWidth() / 5 + iconSpacing) * slot;
			int y = iconY;
			if(selected == slot)
				drawCursor(g, x + menuShowImage.getWidth() / 5 / 2, y + menuShowImage.getHeight() / 2);
			ArrayUtil.drawFrame(g, pick(menuShowImage, menuHiddenImage, selected == slot), menuShowImage.getWidth() / 5, menuShowImage.getHeight(), slot, x, y, 20, 0);
		}

		g.setColor(0x62869e);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		// The title frame follows the selected slot; anchor 10 is VCENTER|RIGHT, at the box's
		// right edge.
		ArrayUtil.drawFrame(g, titleImage, titleImage.getWidth() / 5, titleImage.getHeight(), selected, boxX + boxWidth, boxY + boxHeight / 2, 10, 0);
		drawTitle(g);
		drawSoftKeys(g, (byte)5);
	}

	public final void onKey(int c)
	{
		// RIGHT and LEFT are the actions from KeyCode.mapKey. The cursor stays
		// within slots 0 to 4.
		if(c == Canvas.RIGHT)
			selected = (byte)ArrayUtil.cycleIndex(selected, 0, 4, c, false);
		else
		if(c == Canvas.LEFT)
			selected = (byte)ArrayUtil.cycleIndex(selected, 0, 4, c, false);
		else
		if(c == Canvas.FIRE || c == KeyCode.leftSoftCode)
		{
			// In endless mode slot 4 only shows a message and the panel stays open.
			if(SaveManager.isEndlessMode() && selected == 4)
			{
				DialogBox.showProgress("生存模式不允许进入商城");
				return;
			}
			// The slot index itself is passed as the screen to open.
			setScreen(selected);
		} else
		if(c == KeyCode.rightSoftCode)
			close();
	}
}
