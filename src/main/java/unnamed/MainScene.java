/*
 * Runs the game's title and main-menu scene. It first loads the game's data tables and menu art
 * behind a loading screen, then shows a blinking start prompt, a scrolling main menu, sub-menus
 * and full-screen sub-windows. A byte state drives both paint and onKey. A confirmed choice does
 * not act at once: startShot sets shooting, and drawShot plays a gun and then a bomb animation
 * over later paints before it performs the chosen row's action and clears the shot. start creates
 * the LoadingScreen, onStart does the loading and reports progress through it, and onStop moves
 * the scene to the start prompt.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * paint and onKey both branch on state, and drawShot also moves between states, so a new state
 * value needs matching branches in all three places.
 */
public final class MainScene implements Screen {
	/**
	 * Scene phase: 0 loading, 1 blinking start prompt, 2 main menu, 3 sub-menu, 4 window opened
	 * from the main menu, 5 window opened from a sub-menu. start sets 0, onStop sets 1, onKey
	 * moves 1 to 2 and steps back from 3, 4 and 5, and drawShot moves 2 to 3 or 4 and 3 to 5.
	 */
	private byte state;
	
	/**
	 * Index into menuItems, the visible rows, not into menuUi. The fixed numbers compared against
	 * it in paint, onKey and drawShot (1 to 7) are therefore positions in the visible list, so
	 * hiding or showing a row in menu.txt changes which action each number triggers.
	 */
	private byte menuIndex;
	/**
	 * menuIds, menuUi, menuIval, menuILev, mitemDesc and itemLev are parallel, with one entry per
	 * row of the menu section in file order, so the same index refers to the same row in each.
	 */
	private byte[] menuIds;
	private String[] menuUi;
	private byte[] menuIval; //1=显示
	private byte[] menuILev; //子项类型:0/3=进入游戏,1=存档菜单,2=扩展内容窗口
	/**
	 * For each row, the ids of its child rows, or null when the row has no sub-menu; drawShot
	 * resolves each id back to a row through menuIds.
	 */
	private byte[][] itemLev;
	/**
	 * Labels of the rows whose menuIval is 1, in file order. A visible row is linked back to its
	 * data row only by equal label text: getSelectedDescription takes the first matching row and
	 * drawShot the last, so the two agree only when labels are unique.
	 */
	private String[] menuItems;
	private String[] mitemDesc;
	
	/**
	 * Index into subItems. drawShot sets it to 1 on entry when the mode has a save slot; otherwise
	 * it keeps its previous value. Backing out of the sub-menu resets it to 0.
	 */
	private byte subIndex;
	/**
	 * The menuILev type of each sub-menu entry, parallel to subItems; it picks the row frame in
	 * paint and the action in drawShot and onKey.
	 */
	private byte[] subILev;
	private String[] subItems;
	
	/**
	 * Description bar at the bottom of the screen, refreshed from getSelectedDescription on every
	 * menu paint.
	 */
	private ScrollLabel sLabel;
	/**
	 * Created fresh each time the purchase row fires, and left in place after the window closes.
	 */
	private TextPanel purPanel;
	
	/**
	 * True from startShot until drawShot finishes the bomb animation; while it is set, onKey
	 * ignores every key.
	 */
	private boolean shooting;
	/**
	 * Set once the gun animation passes frame 2, which hides the selected row image and the aim
	 * for the rest of the shot; it is cleared together with shooting.
	 */
	private boolean setRet;
	private byte vCount; //可显示数
	/**
	 * Index of the top visible row of the main list, kept by BaseScreen.scrollTop so that
	 * menuIndex stays inside a window of vCount rows.
	 */
	private byte hIndex;
	/**闪烁变量*/
	private boolean blkFlag; //=true显示字符串"按任意键开始游戏"
	/**
	 * Time of the last blink toggle; 0 means the blink has not started, and the first state-1
	 * paint sets it.
	 */
	private long blkTime;
	private Image bgrImg;
	
	private Image infoImg; //主菜单标题图片
	/**
	 * The locked row images hold the same bytes as rowImg and rowSelImg after ByteUtil.convert, so
	 * they share the frame layout and can be swapped in through BaseScreen.pick.
	 */
	private Image lockedRowImg;
	private Image lockedRowSelImg;
	private Image rowImg;
	private Image rowSelImg;
	private Image subRowImg;
	private Image subRowSelImg;
	private Image locImg;
	private Animation aimz;
	private Animation gunz;
	private Animation bomz;
	private Image purImg;
	/**
	 * orgX and orgY place the title in state 1, cbgX and cbgY place it in the menu states, mbgX
	 * and mbgY place the prompt strip, and drwX, drwY, dbgW and dbgH give the panel behind the
	 * list.
	 */
	private int orgX;
	private int orgY;
	private int cbgX;
	private int cbgY;
	private int mbgX;
	private int mbgY;
	private int dbgW;
	private int dbgH;
	private int drwX;
	private int drwY;
	private int rowHeight;
	private int subRowHeight;
	private int listY;
	private int subY;
	private int listHeight;
	/**
	 * Only used while state is 0; onStop drops it.
	 */
	private LoadingScreen loadScene;
	
	/**
	 * Loads the menu art, parses the menu section of menu.txt into the parallel row arrays, and
	 * derives the list layout from the screen size and image heights. It needs GameCanvas.instance
	 * sized and ArrayUtil.infoH set, because the layout reads both.
	 */
	private void initMenu() {
		String ui = GameData.getUiText("menu");
		// The background file name comes from the "fm" key of the menu UI text, while every other
		// image here uses a fixed path.
		bgrImg = ArrayUtil.loadImage(null, ArrayUtil.getString(ui, "fm"), -1, true);
		infoImg = ArrayUtil.loadImage(null, "/sys/menu_title.png", -1, true);
		rowImg = ArrayUtil.loadImage(null, "/sys/menu_item1_a.png", -1, true);
		rowSelImg = ArrayUtil.loadImage(null, "/sys/menu_item1_b.png", -1, true);
		subRowImg = ArrayUtil.loadImage(null, "/sys/menu_item2_a.png", -1, true);
		subRowSelImg = ArrayUtil.loadImage(null, "/sys/menu_item2_b.png", -1, true);
		locImg = ArrayUtil.loadImage(null, "/sys/lock.png", -1, true);
		aimz = ArrayUtil.loadAnimation(null, "/sys/menu_aim.av", -1, true);
		gunz = ArrayUtil.loadAnimation(null, "/sys/menu_gun.av", -1, true);
		bomz = ArrayUtil.loadAnimation(null, "/sys/menu_bomb.av", -1, true);
		purImg = ArrayUtil.loadImage(null, "/sys/sms.png", -1, true);
		// The locked variants are built from the raw file bytes run through ByteUtil.convert, not
		// from the already-loaded images.
		byte[] tmp = ResourceLoader.readBytes("/sys/menu_item1_a.png", -1);
		tmp = ByteUtil.convert(tmp, null);
		lockedRowImg = Image.createImage(tmp, 0, tmp.length);
		tmp = ResourceLoader.readBytes("/sys/menu_item1_b.png", -1);
		tmp = ByteUtil.convert(tmp, null);
		lockedRowSelImg = Image.createImage(tmp, 0, tmp.length);
		
		String menuData = ArrayUtil.readText("/data/menu.txt");
		String[][] rows = ArrayUtil.parseSection(menuData, "menu:", "menuEnd", null, "\t");
		// Sized to the full row count up front because rows without children leave their slot
		// null, while the other row arrays grow one entry per row.
		itemLev = new byte[rows.length][];
		// rows.length is read before the null check in the loop, so a missing "menu:" section fails
		// here rather than being skipped by the loop guard.
		for (byte i = 0; rows != null && i < rows.length; i++) {
			menuIds = ArrayUtil.append(menuIds,
					ArrayUtil.parseByte(rows[i][0]));
			menuUi = ArrayUtil.append(menuUi, rows[i][1]);
			
			menuIval = ArrayUtil.append(menuIval,
					ArrayUtil.parseByte(rows[i][2]));
			menuILev = ArrayUtil.append(menuILev,
					ArrayUtil.parseByte(rows[i][3]));
			// A value of "0" in column 4 means the item has no sub-menu; itemLev[i] stays null and
			// drawShot then takes the direct-action branch for it.
			if (rows[i][4] != null && !rows[i][4].equals("0")) {
				itemLev[i] = ArrayUtil.splitBytes(rows[i][4], ",");
			}
			mitemDesc = ArrayUtil.append(mitemDesc, rows[i][5]);
		}
		// Only rows flagged 1 in column 2 are shown; other rows still exist and can be reached as
		// children through itemLev.
		for (byte i = 0; menuIds != null && i < menuIds.length; i++) {
			if (menuIval[i] == 1) {
				menuItems = ArrayUtil.append(menuItems, menuUi[i]);
			}
		}
		
		orgX = ArrayUtil.getIntValue(ui, "loadTitleX");
		orgY = ArrayUtil.getIntValue(ui, "loadTitleY");
		cbgX = ArrayUtil.getIntValue(ui, "menuTitleX");
		cbgY = ArrayUtil.getIntValue(ui, "menuTitleY");
		mbgX = GameCanvas.instance.width / 2;
		// The prompt strip sits two info-bar heights above the bottom, which leaves the bottom bar
		// free.
		mbgY = GameCanvas.instance.height - (ArrayUtil.infoH << 1);
		// Fixed panel width, centered: on a 240-pixel-wide screen drwX = (240 - 145) / 2 = 47.
		dbgW = 145;
		drwX = (GameCanvas.instance.width - dbgW) / 2;
		drwY = cbgY;
		// The panel runs from the title line down to the top of the bottom info bar.
		dbgH = GameCanvas.instance.height - drwY - ArrayUtil.infoH;
		// rowSelImg is used as a strip of eight equal frames stacked vertically, and visible row i
		// draws frame i. subRowSelImg has four frames, and each sub row draws the frame given by
		// its type.
		rowHeight = rowSelImg.getHeight() / 8;
		subRowHeight = subRowSelImg.getHeight() / 4;
		// listHeight is the usable list height rounded down to whole rows; for example 200 usable
		// pixels with rowHeight = 30 gives 200 - 20 = 180, which is six rows.
		listHeight = dbgH - BaseScreen.getReservedHeight() - (dbgH - BaseScreen.getReservedHeight()) % rowHeight;
		// Centers the whole-row list in the panel: with dbgH = 250 and listHeight = 180, the list
		// starts 35 pixels below drwY.
		listY = drwY + (dbgH - listHeight) / 2;
		// Sub rows start two main rows below the list top, which leaves room for the parent row
		// that state 3 draws at listY.
		subY = listY + (rowHeight << 1);
		// vCount is the number of rows that fit without scrolling; a usable height smaller than
		// rowHeight gives 0.
		vCount = (byte) ((dbgH - BaseScreen.getReservedHeight()) / rowHeight);
		// The initial text does not matter much, because paint replaces it on every frame in
		// states 2 and 3.
		sLabel = new ScrollLabel(getSelectedDescription(),
				10, GameCanvas.instance.height - ArrayUtil.infoH, GameCanvas.instance.width - 20,
				ArrayUtil.infoH, 0xAAAAAA, 0);
	}
	
	/**
	 * Draws the frame for the current state. In states 2 and 3 it also drives the shot through
	 * drawShot, so the selected row's action runs from inside paint.
	 */
	public final void paint(Graphics g) {
		// State 0 draws only the loading screen, because the menu images are created late in
		// onStart through initMenu.
		if(state == 0) {
			loadScene.paint(g);
			return;
		}

		// Anchor 3 is HCENTER | VCENTER, so the background is centered on the screen; 33 is
		// HCENTER | BOTTOM and 0x11 is HCENTER | TOP.
		g.drawImage(bgrImg, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 3);
		if (state == 1) { //闪烁的"游戏开始"画面
			g.drawImage(infoImg, orgX, orgY, 33);
			if (blkTime == 0) {
				blkFlag = true;
				blkTime = System.currentTimeMillis();
			}
			g.setColor(0xFFFFFF);
			g.fillRect(0, mbgY, GameCanvas.instance.width, ArrayUtil.infoH);
			if (blkFlag) {
				g.setColor(0xAB0000);
				g.drawString("按任意键开始游戏", mbgX, mbgY, 0x11);
			}
			// The toggle is checked only when a paint happens, so the blink period is at least 500
			// ms and grows if paints are slower.
			if ((System.currentTimeMillis() - blkTime) > 500) { //每500毫秒切换显示
				blkFlag = !blkFlag;
				blkTime = System.currentTimeMillis();
			}
		} else if (state == 2 || state == 3) { //显示主菜单
			// Refreshed on every paint so the bar follows selection changes made in onKey without
			// a separate update call.
			sLabel.setText(getSelectedDescription());
			ArrayUtil.fillAlphaRect(g, 0, GameCanvas.instance.height - ArrayUtil.infoH,
					GameCanvas.instance.width, ArrayUtil.infoH, 0x000000, 60);
			sLabel.paint(g);
			
			g.drawImage(infoImg, cbgX, cbgY, 33); //画标题图
			if (GameConfig.alphaFill) {
				ArrayUtil.fillAlphaRect(g, drwX, drwY, dbgW, dbgH, 0x000000, 50); //半透明色块
			}
			
			if (state == 2) { //显示常规菜单
				// Every row is placed at its unscrolled position listY + rowHeight * i, and the
				// translate shifts them all up by doff. The matching translate after the loop must
				// run before the scroll bar so that it is drawn unshifted.
				final short doff = BaseScreen.scrollOffset(hIndex, rowHeight); //顶部差量
				g.translate(0, -doff);
				for (byte i = 0; i < menuItems.length; i++) {
					if (i == menuIndex) { //选中的行全亮
						ArrayUtil.fillAlphaRect(g, 0, listY + rowHeight * i,
								GameCanvas.instance.width, rowHeight, 0x8399A2, 70);
						// During the bomb phase only the highlight and the shot are drawn for the
						// selected row.
						if (!setRet) { //射击命中后隐藏准星
							ArrayUtil.drawFrame(g, BaseScreen.pick(rowSelImg,
									lockedRowSelImg, SaveManager.canEnterMode(i)),
									rowSelImg.getWidth(), rowHeight, i,
									GameCanvas.instance.width / 2, listY + rowHeight * i, 0x11, 0);
							// locImg holds two frames side by side (width / 2 each): frame 1 when
							// SaveManager.canEnterMode allows the row, frame 0 otherwise. It is
							// placed at the row image's right edge, anchor 6 being LEFT | VCENTER.
							if (i == 1 || i == 2) { //第1、2项显示锁标志
								ArrayUtil.drawFrame(g, locImg,
										locImg.getWidth() / 2, locImg.getHeight(),
										SaveManager.canEnterMode(i) ? 1 : 0, GameCanvas.instance.width / 2
										+ rowSelImg.getWidth() / 2, listY + rowHeight / 2 + rowHeight * i, 6, 0);
							}
							// Same condition as the purchase branch in onKey, so the icon appears
							// exactly on the row that opens PurchaseScreen when fired.
							if (GameData.editionMismatch && i == 1 //购买信息
									 && SaveManager.canEnterMode((byte) 2) && !SaveManager.canEnterMode((byte) 1)) {
								g.drawImage(purImg, GameCanvas.instance.width / 2
										+ rowSelImg.getWidth() / 2 + locImg.getWidth() / 2,
										listY + rowHeight / 2 + rowHeight * i, 6);
							}
							drawAim(g, GameCanvas.instance.width / 2, listY + rowHeight / 2 + rowHeight * i);
						}
						// The gun sits one row-image width left of center and the bomb lands on
						// the row's center, at the same height as the aim.
						drawShot(g, GameCanvas.instance.width / 2 - rowSelImg.getWidth(),
								listY + rowHeight / 2 + rowHeight * i, GameCanvas.instance.width / 2, listY + rowHeight / 2 + rowHeight * i);
					} else { //没选中的行只显示在窗口中可见的
						// Unselected rows outside the scroll window are skipped, while the
						// selected row is drawn whatever hIndex is.
						if (BaseScreen.isRowVisible(hIndex, vCount, i)) {
							ArrayUtil.drawFrame(g, BaseScreen.pick(rowImg,
									lockedRowImg, SaveManager.canEnterMode(i)),
									rowImg.getWidth(), rowHeight, i,
									GameCanvas.instance.width / 2, listY + rowHeight * i, 0x11, 0);
							if (i == 1 || i == 2) { //第1、2项显示锁标志
								ArrayUtil.drawFrame(g, locImg,
										locImg.getWidth() / 2, locImg.getHeight(),
										SaveManager.canEnterMode(i) ? 1 : 0, GameCanvas.instance.width / 2
										+ rowImg.getWidth() / 2, listY + rowHeight / 2 + rowHeight * i, 6, 0);
							}
							if (GameData.editionMismatch && i == 1 //购买信息
									 && SaveManager.canEnterMode((byte) 2) && !SaveManager.canEnterMode((byte) 1)) {
								g.drawImage(purImg, GameCanvas.instance.width / 2
										+ rowImg.getWidth() / 2 + locImg.getWidth() / 2,
										listY + rowHeight / 2 + rowHeight * i, 6);
							}
						}
					}
				}
				g.translate(0, doff);
				BaseScreen.drawScrollBar(g, listY, listHeight, hIndex, menuItems.length, vCount); //显示滚动条
			} else if (state == 3) { //显示子目录菜单
				// The parent row is drawn with frame menuIndex, the same frame it had in the main
				// list, so its look does not depend on scrolling.
				ArrayUtil.drawFrame(g, rowSelImg, rowSelImg.getWidth(), rowHeight, menuIndex,
						GameCanvas.instance.width / 2, listY, 0x11, 0); //单目录项的上一层放在上面
				for (byte i = 0; i < subItems.length; i++) {
					if (i == subIndex) {
						ArrayUtil.fillAlphaRect(g, 0, subY + subRowHeight * i,
								GameCanvas.instance.width, subRowHeight, 0x8399A2, 70);
						if (!setRet) {
							// Sub rows pick their frame by type (subILev), so two entries of the
							// same type look alike.
							ArrayUtil.drawFrame(g, subRowSelImg, subRowSelImg.getWidth(), subRowHeight, subILev[i],
									GameCanvas.instance.width / 2, subY + subRowHeight * i, 0x11, 0);
							drawAim(g, GameCanvas.instance.width / 2, subY + subRowHeight / 2 + subRowHeight * i);
						}
						drawShot(g, GameCanvas.instance.width / 2 - subRowSelImg.getWidth(),
								subY + subRowHeight / 2 + subRowHeight * i, GameCanvas.instance.width / 2, subY + subRowHeight / 2 + subRowHeight * i);
					} else {
						ArrayUtil.drawFrame(g, subRowImg, subRowImg.getWidth(), subRowHeight, subILev[i],
								GameCanvas.instance.width / 2, subY + subRowHeight * i, 0x11, 0);
					}
				}
				BaseScreen.drawCommandBar(g, (byte) 4);
			}
		} else if (state == 4 || state == 5) { //显示子窗口
			// Windows clear the screen to black and draw their body over it; drawTitle runs last
			// so the title stays on top.
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
			// title stays empty unless a branch sets it, so drawTitle gets an empty title, for
			// example while the credits are still running.
			String title = "";
			
			if (state == 4) { //在大界面绘制子画面
				if (menuIndex == 3) {
					BaseScreen.drawHelp(g);
					BaseScreen.drawCommandBar(g, (byte) 2);
					if (BaseScreen.isHelpListShown()) // a body draws its own title
						title = menuItems[menuIndex];
				} else if (menuIndex == 4) {
					BaseScreen.drawCredits(g);
					BaseScreen.drawCommandBar(g, (byte) 4);
					if (BaseScreen.isCreditsFinished()) {
						title = menuItems[menuIndex];
					}
				} else if (menuIndex == 5) {
					// The panel is painted before update, so each frame shows the previous
					// update's state.
					purPanel.paint(g);
					purPanel.update();
					BaseScreen.drawCommandBar(g, (byte) 2);
					title = menuItems[menuIndex];
				}
			} else if (state == 5) { //在子界面绘制子画面
				// Only save-type entries under visible rows 0 and 1, and type-2 entries under row
				// 2, have a body; any other combination shows the black screen and an empty title.
				if (menuIndex == 0 || menuIndex == 1) {
					if (subILev[subIndex] == 1) {
						SaveManager.paintSaveMenu(g);
						BaseScreen.drawCommandBar(g, (byte) 4);
						title = subItems[subIndex];
					}
				} else if (menuIndex == 2) {
					if (subILev[subIndex] == 2) { //显示扩展内容窗口
						ChallengeRank.drawRank(g);
					}
				}
			}
			
			BaseScreen.drawTitle(g, title);
		}
	}
	
	/**
	 * Finds the description of the highlighted row by matching its label against menuUi; it
	 * returns "" when nothing matches, so a label missing from menuUi shows an empty bar.
	 */
	private String getSelectedDescription() {
		String label = "";
		String description = "";
		// In states 0, 1, 4 and 5 label stays empty, so a row with an empty label could be matched.
		if (state == 2) {
			label = menuItems[menuIndex];
		} else if (state == 3) {
			label = subItems[subIndex];
		}
		for (byte i = 0; menuUi != null && i < menuUi.length; i++) {
			if (menuUi[i].equals(label)) {
				description = mitemDesc[i];
				break;
			}
		}
		return description;
	}
	
	/**
	 * Called once per paint for the selected row, so the aim moves one frame every third canvas
	 * frame.
	 */
	private void drawAim(Graphics g, int x, int y) {
		aimz.setPosition(x, y);
		aimz.paint(g);
		if (GameCanvas.instance.frameCount % 3 == 0) {
			aimz.advanceFrame(true);
		}
	}
	
	/**
	 * Draws the gun at (gx, gy) and, while a shot is active, runs it to completion. The gun
	 * advances every third canvas frame. Once it passes frame 2, the bomb plays at (bx, by), and
	 * when the bomb reaches its last frame the selected row's action runs and the shot is reset.
	 * With a 4-frame gun, the bomb starts on the third advance.
	 */
	private void drawShot(Graphics g, int gx, int gy, int bx, int by) {
		gunz.setPosition(gx, gy);
		gunz.paint(g);
		if (shooting) {
			if (GameCanvas.instance.frameCount % 3 == 0) {
				gunz.advanceFrame(false);
			}
			if (gunz.getFrame() > 2) {
				setRet = true;
				bomz.setPosition(bx, by);
				bomz.paint(g);
				if (GameCanvas.instance.frameCount % 3 == 0) {
					bomz.advanceFrame(false);
				}
				if (bomz.getFrame() >= bomz.getCurrentFrameCount() - 1) {
					if (state == 2) { //主界面单菜单
						byte[] subIds = null;
						// There is no break, so with duplicate labels the last matching row's
						// children are used.
						for (byte i = 0; menuUi != null && i < menuUi.length; i++) {
							if (menuUi[i].equals(menuItems[menuIndex])) {
								subIds = itemLev[i];
							}
						}
						if (subIds != null) { //进入子菜单
							// Mode setup happens only for valid modes; for other rows with
							// children the sub-menu opens with the mode left unchanged.
							if (SaveManager.isValidMode(menuIndex)) {
								SaveManager.setMode(menuIndex);
								if (SaveManager.hasSaveSlot(menuIndex)) {
									subIndex = 1; //有存档时默认选中第二项
								}
							}
							// Both lists are rebuilt from scratch on every entry, so they never
							// carry entries over from another parent row.
							subItems = null;
							subILev = null;
							for (byte i = 0; subIds != null && i < subIds.length; i++) {
								short index = GameData.indexOfByte(menuIds, subIds[i]);
								subItems = ArrayUtil.append(subItems, menuUi[index]);
								subILev = ArrayUtil.append(subILev, menuILev[index]);
							}
							state = 3;
						} else {
							// The checks below are separate ifs on visible positions 6, 3, 4, 5
							// and 7. A position that matches none of them plays the shot and
							// returns to state 2 with nothing opened.
							if (menuIndex == 6) { //开启网页
								exitToUrl(GameStrings.infoUrl);
							}
							if (menuIndex == 3) { //显示帮助信息
								// The help area starts 60 pixels down and stops above the frame
								// and a margin: with height 320 and frame height 20, that is 320 -
								// 60 - 23 - 5 = 232 pixels.
								BaseScreen.openHelp(60, GameCanvas.instance.height - 60 - (BaseScreen.getFrameHeight() + 3) - 5);
								state = 4;
							}
							if (menuIndex == 4) { //显示制作人员表
								BaseScreen.openCredits(60, GameCanvas.instance.height - 60
										- (BaseScreen.getFrameHeight() + 3) - 5);
								state = 4;
							}
							if (menuIndex == 5) { //显示购买详情窗口
								// With a 240 x 320 screen and infoH 20, the panel is 210 wide and
								// 320 - 45 - 20 = 255 high, at (15, 60).
								purPanel = new TextPanel(15, 60, GameCanvas.instance.width - 30,
										GameCanvas.instance.height - 30 - 15 - ArrayUtil.infoH, 5, (byte) 1);
								purPanel.setText(GameStrings.description,
										"\r\n", 20, 0xFFFFFF);
								state = 4;
							}
							if (menuIndex == 7) { //退出
								try {
									// The app is destroyed from inside paint; a
									// MIDletStateChangeException is only printed, and painting
									// then carries on.
									Main.self.destroyApp(true);
								} catch (MIDletStateChangeException _e) {
									_e.printStackTrace();
								}
							}
						}
					} else if (state == 3) { //进入子菜单
						// Types 0 and 3 take the same path: SaveManager state is reset, then the
						// canvas switches to the main game screen.
						if (subILev[subIndex] == 0) { //进入下一场景
							SaveManager.resetState();
							GameCanvas.instance.showMainScreen();
						} else if (subILev[subIndex] == 3) { //进入下一场景
							SaveManager.resetState();
							GameCanvas.instance.showMainScreen();
						} else if (subILev[subIndex] == 1) { //显示存档菜单
							SaveManager.setSaveAllowed(false);
							state = 5;
						} else if (subILev[subIndex] == 2) { //显示扩展内容窗口
							state = 5;
						}
					}
					// The reset runs after every finished bomb, including those that left this
					// screen, so the next shot starts from gun frame 0 and onKey accepts keys
					// again.
					shooting = false;
					setRet = false;
					gunz.setFrame(0);
					bomz.setFrame(0);
				}
			}
		}
	}
	
	/**
	 * Only starts the shot; the rest happens across later paints in drawShot. It is also reached
	 * from outside through triggerShot.
	 */
	private void startShot() {
		shooting = true;
		GameCanvas.playSound("/music/sq.wav", 1);
	}
	
	/**
	 * Handles one key for the current state. No key acts while a shot is running, so a selection
	 * cannot change between firing and the action.
	 */
	public final void onKey(int keyCode) {
		if (shooting) {
			return;
		} else {
			if (state == 1) { //按任意键
				state = 2;
			} else if (state == 2) { //大界面菜单
				if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
					menuIndex = (byte) ArrayUtil.cycleIndex(menuIndex, 0,
							menuItems.length - 1, keyCode, true);
					// After the selection moves, the window is adjusted so the selected row stays
					// among the vCount visible rows.
					hIndex = BaseScreen.scrollTop(hIndex, vCount, menuIndex);
				} else {
					if (keyCode == (KeyCode.leftSoftCode) || keyCode == Canvas.FIRE) { //射击
						if (SaveManager.canEnterMode(menuIndex)) { //已开启
							// A valid mode on a device where Sprite.isSupported is false shows a
							// dialog and does not fire.
							if (SaveManager.isValidMode(menuIndex)
                                    && !Sprite.isSupported()) {
								DialogBox.showInfo("请在手机上运行游戏！");
							} else {
								startShot();
							}
						} else {
							// A locked row 1 opens the purchase screen when the edition differs
							// and mode 2 is open but mode 1 is not; any other locked row only
							// shows a progress dialog.
							if (GameData.editionMismatch && menuIndex == 1
									 && SaveManager.canEnterMode((byte) 2) && !SaveManager.canEnterMode((byte) 1)) { //显示购买窗口
								BaseScreen.setScreenMode(PurchaseScreen.TYPE_BULLET);
							} else {
								DialogBox.showProgress("尚未开启！");
							}
						}
					}
				}
			} else if (state == 3) { //子界面菜单
				if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
					subIndex = (byte) ArrayUtil.cycleIndex(subIndex, 0,
							subItems.length - 1, keyCode, true);
				} else {
					if (keyCode == (KeyCode.leftSoftCode) || keyCode == Canvas.FIRE) {
						// Type-2 entries do not fire here: the rank request gets a ConfirmDialog
						// for this scene, and the shot is started later through triggerShot.
						if (subILev[subIndex] == 2) { //显示提示框
							ChallengeRank.requestRank(new ConfirmDialog(this));
						} else {
							startShot();
						}
					} else if (keyCode == KeyCode.rightSoftCode) { //返回上一级
						state = 2;
						subIndex = 0;
					}
				}
			} else if (state == 4) { //大界面窗口
				if (menuIndex == 3) { //帮助的翻页
					if (keyCode == KeyCode.rightSoftCode) {
						state = 2;
						BaseScreen.closeHelp();
                    } else {
						BaseScreen.handleHelpKey(keyCode);
                    }
				} else if (menuIndex == 4) { //制作人员的翻页
					if (keyCode == (KeyCode.rightSoftCode)) {
						// The right soft key closes the credits only after they finish; before
						// that it goes to the credits like any other key.
						if (BaseScreen.isCreditsFinished()) {
							state = 2;
							BaseScreen.closeCredits();
                        } else {
							BaseScreen.onCreditsKey(keyCode);
                        }
					} else {
						BaseScreen.onCreditsKey(keyCode);
                    }
				} else if (menuIndex == 5) { //商品购买窗口
					if (keyCode == KeyCode.rightSoftCode) {
						state = 2;
					}
				}
			} else if (state == 5) { //子界面窗口
				// The save menu sees every key, including the right soft key, before the scene
				// returns to the sub-menu.
				if (menuIndex == 0 || menuIndex == 1) { //进入存档/读档界面的菜单
					if (subILev[subIndex] == 1) {
						SaveManager.onKeyPressed(keyCode);
						if (keyCode == KeyCode.rightSoftCode) {
							state = 3;
						}
					}
				} else if (menuIndex == 2) {
					if (subILev[subIndex] == 2) { //控制内容窗口
						ChallengeRank.handleKey(keyCode);
						if (keyCode == KeyCode.rightSoftCode) {
							state = 3;
							ChallengeRank.reset();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stops the canvas thread first, then asks the platform to open the URL when one is given,
	 * then destroys the app. Each step's exception is only printed, so destroyApp is still
	 * attempted if platformRequest fails.
	 */
	private static void exitToUrl(String url) {
		GameCanvas.instance.stopThread();
		try {
			if (url != null) {
				Main.self.platformRequest(url);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		try {
			Main.self.destroyApp(true);
		} catch (MIDletStateChangeException _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * state is set to 0 after startLoading, so if startLoading calls back onStop synchronously, state
	 * would be reset to 0 afterwards.
	 */
	public final void start() {
		// Each start builds a new loading screen, so onStart's progress messages go to that
		// instance.
		loadScene = new LoadingScreen(this, (byte) 0);
		loadScene.startLoading();
		state = 0;
	}
	
	/**
	 * Static, so the data tables load once per class load even if new scenes are created; the menu
	 * resources in initMenu still load on every onStart.
	 */
	private static boolean dataLoaded;
	/**
	 * Loads all shared game data once, then the menu, reporting progress from 10 to 100. The order
	 * matters: scene data comes first, data.txt tables come before the loaders that follow, and
	 * SaveManager.initRecords runs before loadHeader.
	 */
	public final void onStart() {
		if (!dataLoaded) {
			loadScene.setMessage(10, "加载场景数据...");
			BattleMapScreen.loadSceneData();
			loadScene.setMessage(40, "加载公共数据...");
			// enemyIds being non-null means the data.txt tables already exist, so they are not
			// appended a second time.
			if (GameData.enemyIds == null) {
				String dat = ArrayUtil.readText("/data/data.txt");
				String[][] enemyRows = ArrayUtil.parseSection(dat, "enemy:", "enemyEnd", null, "\t");
				String[][] enAtkTypeRows = ArrayUtil.parseSection(dat, "enatktype:", "enatktypeEnd", null, "\t");
				String[][] bossRows = ArrayUtil.parseSection(dat, "boss:", "bossEnd", null, "\t");
				String[][] weaponRows = ArrayUtil.parseSection(dat, "weapon:", "weaponEnd", null, "\t");
				String[][] armorRows = ArrayUtil.parseSection(dat, "armor:", "armorEnd", null, "\t");
				String[][] bulletRows = ArrayUtil.parseSection(dat, "bullet:", "bulletEnd", null, "\t");
				String[][] itemRows = ArrayUtil.parseSection(dat, "item:", "itemEnd", null, "\t");
				String[][] musicRows = ArrayUtil.parseSection(dat, "music:", "musicEnd", null, "\t");
				String[][] transformRows = ArrayUtil.parseSection(dat, "transform:", "transformEnd", null, "\t");
				String[][] imgIconRows = ArrayUtil.parseSection(dat, "imgicon:", "imgiconEnd", null, "\t");
				String[][] avIconRows = ArrayUtil.parseSection(dat, "avicon:", "aviconEnd", null, "\t");
				String[][] changeRows = ArrayUtil.parseSection(dat, "change:", "changeEnd", null, "\t");
				String[][] emotionRows = ArrayUtil.parseSection(dat, "emotion:", "emotionEnd", null, "\t");
				String[][] enemyAtkRows = ArrayUtil.parseSection(dat, "enemyatk:", "enemyatkEnd", null, "\t");
				String[][] challengeRows = ArrayUtil.parseSection(dat, "challenge:", "challengeEnd", null, "\t");
				// As with the menu loader, enemyRows.length here and the other .length reads in this
				// block are taken before any null check, so each of these sections must be
				// present.
				GameData.enemyPlaces = new short[enemyRows.length][][];
				GameData.enemyDirections = new short[enemyRows.length][];
				for (int i = 0; enemyRows != null && i < enemyRows.length; i++) {
					GameData.enemyIds = ArrayUtil.append(GameData.enemyIds,
							ArrayUtil.parseShort(enemyRows[i][0]));
					GameData.enemyNames = ArrayUtil.append(GameData.enemyNames, enemyRows[i][1]);
					GameData.enemyColumn2 = ArrayUtil.append(GameData.enemyColumn2,
							ArrayUtil.splitBytes(enemyRows[i][2], ","));
					GameData.enemyAnimationFiles = ArrayUtil.append(GameData.enemyAnimationFiles, enemyRows[i][3]);
					GameData.enemyTeams = ArrayUtil.append(GameData.enemyTeams,
							ArrayUtil.parseByte(enemyRows[i][4]));
					GameData.enemySpeeds = ArrayUtil.append(GameData.enemySpeeds,
							ArrayUtil.parseInt(enemyRows[i][5]));
					GameData.enemyHitPoints = ArrayUtil.append(GameData.enemyHitPoints,
							ArrayUtil.parseShort(enemyRows[i][6]));
					GameData.enemyDefenses = ArrayUtil.append(GameData.enemyDefenses,
							ArrayUtil.parseShort(enemyRows[i][7]));
					GameData.enemySights = ArrayUtil.append(GameData.enemySights,
							ArrayUtil.parseShort(enemyRows[i][8]));
					GameData.enemyAttackIds = ArrayUtil.append(GameData.enemyAttackIds,
							ArrayUtil.parseShort(enemyRows[i][9]));
					GameData.enemyMoneyDrops = ArrayUtil.append(GameData.enemyMoneyDrops,
							ArrayUtil.parseShort(enemyRows[i][10]));
					GameData.enemyItemDrops = ArrayUtil.append(GameData.enemyItemDrops,
							ArrayUtil.parseShort(enemyRows[i][11]));
					GameData.enemyItemDropCounts = ArrayUtil.append(GameData.enemyItemDropCounts,
							ArrayUtil.parseInt(enemyRows[i][12]));
					// Column 14 is read only when column 13 holds positions; otherwise both slots
					// stay null.
					if (enemyRows[i][13] != null && !enemyRows[i][13].equals("0")) {
						GameData.enemyPlaces[i] = ArrayUtil.splitShortGrid(enemyRows[i][13],
								"|", ",");
						GameData.enemyDirections[i] = ArrayUtil.splitShorts(enemyRows[i][14], ",");
					}
					GameData.enemyColumn15 = ArrayUtil.append(GameData.enemyColumn15,
							ArrayUtil.parseByte(enemyRows[i][15]));
				}
				for (int i = 0; enAtkTypeRows != null && i < enAtkTypeRows.length; i++) {
					GameData.attackTypeIds = ArrayUtil.append(GameData.attackTypeIds,
							ArrayUtil.parseByte(enAtkTypeRows[i][0]));
					GameData.attackTypeRanges = ArrayUtil.append(GameData.attackTypeRanges,
							ArrayUtil.parseByte(enAtkTypeRows[i][1]));
					GameData.attackTypeKeepDistances = ArrayUtil.append(GameData.attackTypeKeepDistances,
							ArrayUtil.parseByte(enAtkTypeRows[i][2]));
				}
				GameData.bossColumn4 = new String[bossRows.length];
				GameData.bossColumn5 = new short[bossRows.length][];
				GameData.bossColumn6 = new short[bossRows.length][][];
				GameData.bossColumn7 = new short[bossRows.length][][];
				for (int i = 0; bossRows != null && i < bossRows.length; i++) {
					GameData.bossIds = ArrayUtil.append(GameData.bossIds,
							ArrayUtil.parseByte(bossRows[i][0]));
					GameData.bossRoleIds = ArrayUtil.append(GameData.bossRoleIds,
							ArrayUtil.parseByte(bossRows[i][1]));
					GameData.bossColumn2 = ArrayUtil.append(GameData.bossColumn2,
							ArrayUtil.parseByte(bossRows[i][2]));
					GameData.bossColumn3 = ArrayUtil.append(GameData.bossColumn3,
							ArrayUtil.parseByte(bossRows[i][3]));
					// Column 5 is parsed only together with column 4, so a boss with "0" in column
					// 4 has no column-5 data whatever column 5 holds.
					if (bossRows[i][4] != null && !bossRows[i][4].equals("0")) {
						GameData.bossColumn4[i] = bossRows[i][4];
						GameData.bossColumn5[i] = ArrayUtil.splitShorts(bossRows[i][5], ",");
					}
					if (bossRows[i][6] != null && !bossRows[i][6].equals("0")) {
						GameData.bossColumn6[i] = ArrayUtil.splitShortGrid(bossRows[i][6],
								"|", ",");
					}
					if (bossRows[i][7] != null && !bossRows[i][7].equals("0")) {
						GameData.bossColumn7[i] = ArrayUtil.splitShortGrid(bossRows[i][7],
								"|", ",");
					}
				}
				for (int i = 0; weaponRows != null && i < weaponRows.length; i++) {
					GameData.weaponIds = ArrayUtil.append(GameData.weaponIds,
							ArrayUtil.parseShort(weaponRows[i][0]));
					GameData.weaponNames = ArrayUtil.append(GameData.weaponNames, weaponRows[i][1]);
					GameData.weaponIcons = ArrayUtil.append(GameData.weaponIcons,
							ArrayUtil.splitBytes(weaponRows[i][2], ","));
					GameData.weaponKinds = ArrayUtil.append(GameData.weaponKinds,
							ArrayUtil.parseInt(weaponRows[i][3]));
					GameData.weaponIconFrames = ArrayUtil.append(GameData.weaponIconFrames,
							ArrayUtil.parseInt(weaponRows[i][4]));
					GameData.weaponAttacks = ArrayUtil.append(GameData.weaponAttacks,
							ArrayUtil.parseShort(weaponRows[i][5]));
					GameData.weaponColumn6 = ArrayUtil.append(GameData.weaponColumn6,
							ArrayUtil.parseInt(weaponRows[i][6]));
					GameData.weaponCooldowns = ArrayUtil.append(GameData.weaponCooldowns,
							ArrayUtil.splitBytes(weaponRows[i][7], ","));
					GameData.weaponRanges = ArrayUtil.append(GameData.weaponRanges,
							ArrayUtil.parseShort(weaponRows[i][8]));
					GameData.weaponAmmoIds = ArrayUtil.append(GameData.weaponAmmoIds,
							ArrayUtil.splitShorts(weaponRows[i][9], ","));
					GameData.weaponSpeeds = ArrayUtil.append(GameData.weaponSpeeds,
							ArrayUtil.parseByte(weaponRows[i][10]));
					GameData.weaponColumn11 = ArrayUtil.append(GameData.weaponColumn11,
							ArrayUtil.parseInt(weaponRows[i][11]));
					GameData.weaponColumn12 = ArrayUtil.append(GameData.weaponColumn12,
							ArrayUtil.parseByte(weaponRows[i][12]));
					GameData.weaponColumn13 = ArrayUtil.append(GameData.weaponColumn13,
							ArrayUtil.parseInt(weaponRows[i][13]));
					GameData.weaponDescriptions = ArrayUtil.append(GameData.weaponDescriptions, weaponRows[i][14]);
					GameData.weaponPrices = ArrayUtil.append(GameData.weaponPrices,
							ArrayUtil.parseByte(weaponRows[i][15]));
					GameData.weaponColumn16 = ArrayUtil.append(GameData.weaponColumn16,
							ArrayUtil.parseByte(weaponRows[i][16]));
				}
				for (int i = 0; armorRows != null && i < armorRows.length; i++) {
					GameData.armorIds = ArrayUtil.append(GameData.armorIds,
							ArrayUtil.parseShort(armorRows[i][0]));
					GameData.armorNames = ArrayUtil.append(GameData.armorNames, armorRows[i][1]);
					GameData.armorIcons = ArrayUtil.append(GameData.armorIcons,
							ArrayUtil.splitBytes(armorRows[i][2], ","));
					GameData.armorDefenses = ArrayUtil.append(GameData.armorDefenses,
							ArrayUtil.parseShort(armorRows[i][3]));
					GameData.armorDescriptions = ArrayUtil.append(GameData.armorDescriptions, armorRows[i][4]);
					GameData.armorPrices = ArrayUtil.append(GameData.armorPrices,
							ArrayUtil.parseByte(armorRows[i][5]));
				}
				GameData.bulletImpactFiles = new String[bulletRows.length];
				GameData.bulletHeadFiles = new String[bulletRows.length];
				GameData.bulletTailFiles = new String[bulletRows.length];
				for (int i = 0; bulletRows != null && i < bulletRows.length; i++) {
					GameData.bulletIds = ArrayUtil.append(GameData.bulletIds,
							ArrayUtil.parseShort(bulletRows[i][0]));
					GameData.bulletSpeeds = ArrayUtil.append(GameData.bulletSpeeds,
							ArrayUtil.parseInt(bulletRows[i][1]));
					GameData.bulletDamages = ArrayUtil.append(GameData.bulletDamages,
							ArrayUtil.parseShort(bulletRows[i][2]));
					GameData.bulletSplashSizes = ArrayUtil.append(GameData.bulletSplashSizes,
							ArrayUtil.parseShort(bulletRows[i][3]));
					// The impact path is used as written, while head and tail files get the
					// "/battle/" prefix; the animations returned here are not stored.
					if (bulletRows[i][4] != null && !bulletRows[i][4].equals("0")) {
						GameData.bulletImpactFiles[i] = bulletRows[i][4];
						ArrayUtil.loadAnimation(null, GameData.bulletImpactFiles[i], 1, true);
					}
					GameData.bulletKinds = ArrayUtil.append(GameData.bulletKinds,
							ArrayUtil.parseInt(bulletRows[i][5]));
					GameData.bulletColumn6 = ArrayUtil.append(GameData.bulletColumn6,
							ArrayUtil.parseInt(bulletRows[i][6]));
					if (bulletRows[i][7] != null && !bulletRows[i][7].equals("0")) {
						GameData.bulletHeadFiles[i] = bulletRows[i][7];
						ArrayUtil.loadAnimation(null, "/battle/" + GameData.bulletHeadFiles[i], 1, false);
					}
					if (bulletRows[i][8] != null && !bulletRows[i][8].equals("0")) {
						GameData.bulletTailFiles[i] = bulletRows[i][8];
						ArrayUtil.loadAnimation(null, "/battle/" + GameData.bulletTailFiles[i], 1, false);
					}
					GameData.bulletImageFiles = ArrayUtil.append(GameData.bulletImageFiles, bulletRows[i][9]);
					GameData.bulletClipSizes = ArrayUtil.append(GameData.bulletClipSizes,
							ArrayUtil.parseByte(bulletRows[i][10]));
				}
				for (int i = 0; itemRows != null && i < itemRows.length; i++) {
					GameData.itemIds = ArrayUtil.append(GameData.itemIds,
							ArrayUtil.parseShort(itemRows[i][0]));
					GameData.itemNames = ArrayUtil.append(GameData.itemNames, itemRows[i][1]);
					GameData.itemIcons = ArrayUtil.append(GameData.itemIcons,
							ArrayUtil.splitBytes(itemRows[i][2], ","));
					GameData.itemAviconIds = ArrayUtil.append(GameData.itemAviconIds,
							ArrayUtil.parseInt(itemRows[i][3]));
					GameData.itemTypes = ArrayUtil.append(GameData.itemTypes,
							ArrayUtil.parseInt(itemRows[i][4]));
					GameData.itemEffects = ArrayUtil.append(GameData.itemEffects,
							ArrayUtil.splitShorts(itemRows[i][5], ","));
					GameData.itemColumn6 = ArrayUtil.append(GameData.itemColumn6,
							ArrayUtil.parseByte(itemRows[i][6]));
					GameData.itemPrices = ArrayUtil.append(GameData.itemPrices,
							ArrayUtil.parseByte(itemRows[i][7]));
					GameData.itemDescriptions = ArrayUtil.append(GameData.itemDescriptions, itemRows[i][8]);
				}
				for (int i = 0; musicRows != null && i < musicRows.length; i++) {
					GameData.musicIds = ArrayUtil.append(GameData.musicIds,
							ArrayUtil.parseShort(musicRows[i][0]));
					GameData.musicFiles = ArrayUtil.append(GameData.musicFiles, musicRows[i][1]);
					GameData.musicTypes = ArrayUtil.append(GameData.musicTypes,
							ArrayUtil.parseInt(musicRows[i][2]));
				}
				GameData.transformColumn3 = new short[transformRows.length][][];
				for (int i = 0; transformRows != null && i < transformRows.length; i++) {
					GameData.transformIds = ArrayUtil.append(GameData.transformIds,
							ArrayUtil.parseShort(transformRows[i][0]));
					GameData.transformNames = ArrayUtil.append(GameData.transformNames, transformRows[i][1]);
					GameData.transformColumn2 = ArrayUtil.append(GameData.transformColumn2,
							ArrayUtil.splitBytes(transformRows[i][2], ","));
					if (transformRows[i][3] != null && !transformRows[i][3].equals("0")) {
						GameData.transformColumn3[i] = ArrayUtil.splitShortGrid(transformRows[i][3],
								"|", ",");
					}
					GameData.transformColumn4 = ArrayUtil.append(GameData.transformColumn4, transformRows[i][4]);
				}
				for (int i = 0; imgIconRows != null && i < imgIconRows.length; i++) {
					GameData.iconIds = ArrayUtil.append(GameData.iconIds,
							ArrayUtil.parseInt(imgIconRows[i][0]));
					GameData.iconLargeFiles = ArrayUtil.append(GameData.iconLargeFiles, imgIconRows[i][1]);
					GameData.iconSmallFiles = ArrayUtil.append(GameData.iconSmallFiles, imgIconRows[i][2]);
					GameData.iconSizes = ArrayUtil.append(GameData.iconSizes,
							ArrayUtil.parseInt(imgIconRows[i][3]));
				}
				for (int i = 0; avIconRows != null && i < avIconRows.length; i++) {
					GameData.aviconIds = ArrayUtil.append(GameData.aviconIds,
							ArrayUtil.parseInt(avIconRows[i][0]));
					GameData.aviconFiles = ArrayUtil.append(GameData.aviconFiles,
							avIconRows[i][1]);
					// The icon animations are indexed by i, which is valid only because
					// aviconFiles starts empty, so each append puts entry i at position i.
					ArrayUtil.loadAnimation(null, "/icon/" + GameData.aviconFiles[i], 1, false);
				}
				GameData.changeColumn1 = new String[changeRows.length][];
				GameData.changeColumn2 = new String[changeRows.length][];
				for (int i = 0; changeRows != null && i < changeRows.length; i++) {
					GameData.changeIds = ArrayUtil.append(GameData.changeIds,
							ArrayUtil.parseInt(changeRows[i][0]));
					// Columns 1 and 2 are compared to "0" with no null check, so every change row
					// must have both columns.
					if (!changeRows[i][1].equals("0")) {
						GameData.changeColumn1[i] = ArrayUtil.splitStrings(changeRows[i][1],
								",");
					}
					if (!changeRows[i][2].equals("0")) {
						GameData.changeColumn2[i] = ArrayUtil.splitStrings(changeRows[i][2],
								",");
					}
				}
				for (int i = 0; emotionRows != null && i < emotionRows.length; i++) {
					GameData.emotionIds = ArrayUtil.append(GameData.emotionIds,
							ArrayUtil.parseShort(emotionRows[i][0]));
					GameData.emotionFiles = ArrayUtil.append(GameData.emotionFiles,
							emotionRows[i][1]);
					// Indexed by i under the same reasoning as the icon animations: emotionFiles
					// starts empty here.
					ArrayUtil.loadAnimation(null, "/emotion/" + GameData.emotionFiles[i], 1, true);
				}
				GameData.attackBulletIds = new short[enemyAtkRows.length][];
				for (int i = 0; enemyAtkRows != null && i < enemyAtkRows.length; i++) {
					GameData.attackIds = ArrayUtil.append(GameData.attackIds,
							ArrayUtil.parseShort(enemyAtkRows[i][0]));
					GameData.attackTypes = ArrayUtil.append(GameData.attackTypes,
							ArrayUtil.parseInt(enemyAtkRows[i][1]));
					GameData.attackCooldowns = ArrayUtil.append(GameData.attackCooldowns,
							ArrayUtil.parseInt(enemyAtkRows[i][2]));
					if (enemyAtkRows[i][3] != null && !enemyAtkRows[i][3].equals("0")) {
						GameData.attackBulletIds[i] = ArrayUtil.splitShorts(enemyAtkRows[i][3], ",");
					}
					GameData.attackColumn4 = ArrayUtil.append(GameData.attackColumn4,
							ArrayUtil.splitShorts(enemyAtkRows[i][4], ","));
					GameData.attackAngles = ArrayUtil.append(GameData.attackAngles,
							ArrayUtil.splitBytes(enemyAtkRows[i][5], ","));
					GameData.attackColumn6 = ArrayUtil.append(GameData.attackColumn6,
							ArrayUtil.parseInt(enemyAtkRows[i][6]));
					GameData.attackColumn7 = ArrayUtil.append(GameData.attackColumn7,
							ArrayUtil.splitShorts(enemyAtkRows[i][7], ","));
					GameData.attackColumn8 = ArrayUtil.append(GameData.attackColumn8,
							ArrayUtil.splitBytes(enemyAtkRows[i][8], ","));
				}
				// Unlike the other sections, a missing challenge section is allowed here and gives
				// an empty table.
				GameData.challengeConditions = new short[challengeRows == null ? 0 : challengeRows.length][];
				// A byte counter, so at most 127 challenge rows can be read.
				for (byte i = 0; challengeRows != null && i < challengeRows.length; i++) {
					GameData.challengeIds = ArrayUtil.append(GameData.challengeIds,
							ArrayUtil.parseByte(challengeRows[i][0]));
					GameData.challengeNames = ArrayUtil.append(GameData.challengeNames,
							challengeRows[i][1]);
					if (challengeRows[i][2] != null && !challengeRows[i][2].equals("0")) {
						GameData.challengeConditions[i] = ArrayUtil.splitShorts(challengeRows[i][2], ",");
					}
					GameData.challengeScenes = ArrayUtil.append(GameData.challengeScenes,
							ArrayUtil.splitShorts(challengeRows[i][3], ","));
				}
				// One state byte is kept per challenge row; challengeIds is only assigned when a row
				// is read, so with no rows there are no states.
				SaveManager.challengeStates = new byte[GameData.challengeIds == null ? 0 : GameData.challengeIds.length];
				// Runs after the music table is filled.
				GameCanvas.loadMusicPlayers();
			}
			loadScene.setMessage(45, "加载事件数据...");
			EventData.load();
			loadScene.setMessage(50, "加载场景物品数据...");
			ItemData.load();
			ShopItemPanel.loadShopData();
			MechData.load();
			StageData.load();
			loadScene.setMessage(70, "加载公共资源...");
			ArrayUtil.loadCommon();
			loadScene.setMessage(75, "初始化游戏设置...");
			GameData.loadSettings();
			SaveManager.initRecords();
			SaveManager.loadHeader();
			PurchaseScreen.loadArchive();
			ChallengeRank.loadAccount();
			// Set only after every step has returned, so a load that throws is run again on the
			// next onStart, with the enemyIds check guarding the data.txt tables.
			dataLoaded = true;
		}
		loadScene.setMessage(80, "检查游戏数据...");
		// From here on, the steps run on every onStart, including the menu build and the title
		// music.
		CheckData.printPartyStatus();
		loadScene.setMessage(95, "加载菜单资源...");
		initMenu();
		loadScene.setMessage(100, "加载音乐...");
		GameCanvas.playMusic("/music/cover.mid");
	}

	public final void onStop() {
		// Moving to state 1 shows the blinking prompt; blkTime is still 0 on the first entry, so
		// the blink starts on the next paint.
		state = 1;
		loadScene = null;
	}
	
	public final void draw(Graphics g) {
	}
	
	//供确认对话框触发射击
	static void triggerShot(MainScene scene) {
		scene.startShot();
	}
}
