package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MainScene implements Screen {
	private byte state;
	
	private byte menuIndex;
	private byte[] menuIds;
	private String[] menuUi;
	private byte[] menuIval; //1=显示
	private byte[] menuILev; //子项类型:0/3=进入游戏,1=存档菜单,2=扩展内容窗口
	private byte[][] itemLev;
	private String[] menuItems;
	private String[] mitemDesc;
	
	private byte subIndex;
	private byte[] subILev;
	private String[] subItems;
	
	private ScrollLabel sLabel;
	private TextPanel purPanel;
	
	private boolean shooting;
	private boolean setRet;
	private byte vCount; //可显示数
	private byte hIndex;
	/**闪烁变量*/
	private boolean blkFlag; //=true显示字符串"按任意键开始游戏"
	private long blkTime;
	private Image bgrImg;
	
	private Image infoImg; //主菜单标题图片
	private Image subImg;
	private Image subSelImg;
	private Image sls1Img;
	private Image sls2Img;
	private Image sss1Img;
	private Image sss2Img;
	private Image locImg;
	private Animation aimz;
	private Animation gunz;
	private Animation bomz;
	private Image purImg;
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
	private int uh1;
	private int uh2;
	private int listY;
	private int subY;
	private int touT;
	private LoadingScreen loadScene;
	
	private void initMenu() {
		String ui = GameData.getUiText("menu");
		bgrImg = ArrayUtil.loadImage((Image) null, ArrayUtil.getString(ui, "fm"), -1, true);
		infoImg = ArrayUtil.loadImage((Image) null, "/sys/menu_title.png", -1, true);
		sls1Img = ArrayUtil.loadImage((Image) null, "/sys/menu_item1_a.png", -1, true);
		sls2Img = ArrayUtil.loadImage((Image) null, "/sys/menu_item1_b.png", -1, true);
		sss1Img = ArrayUtil.loadImage((Image) null, "/sys/menu_item2_a.png", -1, true);
		sss2Img = ArrayUtil.loadImage((Image) null, "/sys/menu_item2_b.png", -1, true);
		locImg = ArrayUtil.loadImage((Image) null, "/sys/lock.png", -1, true);
		aimz = ArrayUtil.loadAnimation((Animation) null, "/sys/menu_aim.av", -1, true);
		gunz = ArrayUtil.loadAnimation((Animation) null, "/sys/menu_gun.av", -1, true);
		bomz = ArrayUtil.loadAnimation((Animation) null, "/sys/menu_bomb.av", -1, true);
		purImg = ArrayUtil.loadImage((Image) null, "/sys/sms.png", -1, true);
		byte[] tmp = ResourceLoader.readBytes("/sys/menu_item1_a.png", -1);
		tmp = ByteUtil.convert(tmp, null);
		subImg = Image.createImage(tmp, 0, tmp.length);
		tmp = ResourceLoader.readBytes("/sys/menu_item1_b.png", -1);
		tmp = ByteUtil.convert(tmp, null);
		subSelImg = Image.createImage(tmp, 0, tmp.length);
		
		String menuData = ArrayUtil.readText("/data/menu.txt");
		String[][] ds = ArrayUtil.parseSection(menuData, "menu:", "menuEnd", null, "\t");
		itemLev = new byte[ds.length][];
		// ds.length is read before the null check in the loop, so a missing "menu:" section fails
		// here rather than being skipped by the loop guard.
		for (byte p = 0; ds != null && p < ds.length; p++) {
			menuIds = ArrayUtil.append(menuIds,
					ArrayUtil.parseByte(ds[p][0]));
			menuUi = ArrayUtil.append(menuUi, ds[p][1]);
			
			menuIval = ArrayUtil.append(menuIval,
					ArrayUtil.parseByte(ds[p][2]));
			menuILev = ArrayUtil.append(menuILev,
					ArrayUtil.parseByte(ds[p][3]));
			// A value of "0" in column 4 means the item has no sub-menu; itemLev[p] stays null and
			// drawShot then takes the direct-action branch for it.
			if (ds[p][4] != null && !ds[p][4].equals("0")) {
				itemLev[p] = ArrayUtil.splitBytes(ds[p][4], ",");
			}
			mitemDesc = ArrayUtil.append(mitemDesc, ds[p][5]);
		}
		// Only rows with column 2 equal to 1 become visible items, so menuIndex counts visible
		// items and not rows of menu.txt; menuIds, menuUi and menuILev keep every row.
		for (byte o = 0; menuIds != null && o < menuIds.length; o++) {
			if (menuIval[o] == 1) {
				menuItems = ArrayUtil.append(menuItems, menuUi[o]);
			}
		}
		
		orgX = ArrayUtil.getIntValue(ui, "loadTitleX");
		orgY = ArrayUtil.getIntValue(ui, "loadTitleY");
		cbgX = ArrayUtil.getIntValue(ui, "menuTitleX");
		cbgY = ArrayUtil.getIntValue(ui, "menuTitleY");
		mbgX = GameCanvas.instance.width / 2;
		mbgY = GameCanvas.instance.height - (ArrayUtil.infoH << 1);
		dbgW = 145;
		drwX = (GameCanvas.instance.width - dbgW) / 2;
		drwY = cbgY;
		dbgH = GameCanvas.instance.height - drwY - ArrayUtil.infoH;
		// The row strip is assumed to hold 8 frames stacked vertically, one per main item; the
		// sub-item strip below holds 4.
		uh1 = sls2Img.getHeight() / 8;
		uh2 = sss2Img.getHeight() / 4;
		// touT is the usable list height rounded down to whole rows; for example 200 usable pixels
		// with uh1 = 30 gives 200 - 20 = 180, which is six rows.
		touT = dbgH - BaseScreen.getReservedHeight() - (dbgH - BaseScreen.getReservedHeight()) % uh1;
		// This centres the whole-row list inside the panel, splitting the leftover pixels above
		// and below.
		listY = drwY + (dbgH - touT) / 2;
		// Sub-items start two rows below listY, because the parent row is drawn at listY while
		// state 3 is shown.
		subY = listY + (uh1 << 1);
		// vCount is the number of rows that fit without scrolling; a usable height smaller than
		// uh1 gives 0.
		vCount = (byte) ((dbgH - BaseScreen.getReservedHeight()) / uh1);
		// The description label is built once here; paint replaces its text on every frame of
		// states 2 and 3.
		sLabel = new ScrollLabel(getSelectedDescription(),
				10, GameCanvas.instance.height - ArrayUtil.infoH, GameCanvas.instance.width - 20,
				ArrayUtil.infoH, 0xAAAAAA, 0);
	}
	
	public final void paint(Graphics g) {
		// State 0 draws only the loading screen, because the menu images are created late in
		// loadGameData through initMenu.
		if(state == 0) {
			loadScene.paint(g);
			return;
		}

		g.drawImage(bgrImg, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 3);
		if (state == 1) { //闪烁的"游戏开始"画面
			g.drawImage(infoImg, orgX, orgY, 33);
			// blkTime is 0 only before the first frame of state 1, so blinking starts visible and
			// its timer starts on first paint.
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
			// This toggle runs during paint, so the blink rate depends on how often frames are
			// drawn, with at least 500 ms between toggles.
			if ((System.currentTimeMillis() - blkTime) > 500) { //每500毫秒切换显示
				blkFlag = !blkFlag;
				blkTime = System.currentTimeMillis();
			}
		} else if (state == 2 || state == 3) { //显示主菜单
			sLabel.setText(getSelectedDescription());
			ArrayUtil.fillAlphaRect(g, 0, GameCanvas.instance.height - ArrayUtil.infoH,
					GameCanvas.instance.width, ArrayUtil.infoH, 0x000000, 60);
			sLabel.paint(g);
			
			g.drawImage(infoImg, cbgX, cbgY, 33); //画标题图
			if (GameConfig.alphaFill) {
				ArrayUtil.fillAlphaRect(g, drwX, drwY, dbgW, dbgH, 0x000000, 50); //半透明色块
			}
			
			if (state == 2) { //显示常规菜单
				// The list is shifted up by the scroll offset while it is drawn and shifted back
				// after the loop, so the scroll bar and later drawing use unshifted coordinates.
				final short doff = BaseScreen.scrollOffset(hIndex, uh1); //顶部差量
				g.translate(0, -doff);
				for (byte i = 0; i < menuItems.length; i++) {
					// The selected row is always drawn even when scrolled out of view; other rows
					// are drawn only if isRowVisible accepts them.
					if (i == menuIndex) { //选中的行全亮
						ArrayUtil.fillAlphaRect(g, 0, listY + uh1 * i,
								GameCanvas.instance.width, uh1, 0x8399A2, 70);
						// setRet becomes true once the shot reaches the explosion frames, hiding
						// the selected row art and aim until the shot sequence ends.
						if (!setRet) { //射击命中后隐藏准星
							// The frame index is the item position i, so the row strip must have a
							// frame for each visible item in order.
							ArrayUtil.drawFrame(g, BaseScreen.pick(sls2Img,
									subSelImg, SaveManager.canEnterMode(i)),
									sls2Img.getWidth(), uh1, i,
									GameCanvas.instance.width / 2, listY + uh1 * i, 0x11, 0);
							// The lock icon has two frames: frame 1 when the mode can be entered,
							// frame 0 otherwise.
							if (i == 1 || i == 2) { //第1、2项显示锁标志
								ArrayUtil.drawFrame(g, locImg,
										locImg.getWidth() / 2, locImg.getHeight(),
										SaveManager.canEnterMode(i) ? 1 : 0, GameCanvas.instance.width / 2
										+ sls2Img.getWidth() / 2, listY + uh1 / 2 + uh1 * i, 6, 0);
							}
							// The purchase marker appears on item 1 only when mode 2 is open and
							// mode 1 is still locked; onKey uses the same test to open the
							// purchase screen.
							if (GameData.editionMismatch && i == 1 //购买信息
									 && SaveManager.canEnterMode((byte) 2) && !SaveManager.canEnterMode((byte) 1)) {
								g.drawImage(purImg, GameCanvas.instance.width / 2
										+ sls2Img.getWidth() / 2 + locImg.getWidth() / 2,
										listY + uh1 / 2 + uh1 * i, 6);
							}
							drawAim(g, GameCanvas.instance.width / 2, listY + uh1 / 2 + uh1 * i);
						}
						// drawShot is called for the selected row on every frame, even while
						// setRet hides the row, because it drives the shot and explosion that end
						// with the selection action.
						drawShot(g, GameCanvas.instance.width / 2 - sls2Img.getWidth(),
								listY + uh1 / 2 + uh1 * i, GameCanvas.instance.width / 2, listY + uh1 / 2 + uh1 * i);
					} else { //没选中的行只显示在窗口中可见的
						if (BaseScreen.isRowVisible(hIndex, vCount, i)) {
							ArrayUtil.drawFrame(g, BaseScreen.pick(sls1Img,
									subImg, SaveManager.canEnterMode(i)),
									sls1Img.getWidth(), uh1, i,
									GameCanvas.instance.width / 2, listY + uh1 * i, 0x11, 0);
							if (i == 1 || i == 2) { //第1、2项显示锁标志
								ArrayUtil.drawFrame(g, locImg,
										locImg.getWidth() / 2, locImg.getHeight(),
										SaveManager.canEnterMode(i) ? 1 : 0, GameCanvas.instance.width / 2
										+ sls1Img.getWidth() / 2, listY + uh1 / 2 + uh1 * i, 6, 0);
							}
							if (GameData.editionMismatch && i == 1 //购买信息
									 && SaveManager.canEnterMode((byte) 2) && !SaveManager.canEnterMode((byte) 1)) {
								g.drawImage(purImg, GameCanvas.instance.width / 2
										+ sls1Img.getWidth() / 2 + locImg.getWidth() / 2,
										listY + uh1 / 2 + uh1 * i, 6);
							}
						}
					}
				}
				g.translate(0, doff);
				BaseScreen.drawScrollBar(g, listY, touT, hIndex, menuItems.length, vCount); //显示滚动条
			} else if (state == 3) { //显示子目录菜单
				// The sub-row frame index comes from subILev, the item type, and not from the
				// sub-item position.
				ArrayUtil.drawFrame(g, sls2Img, sls2Img.getWidth(), uh1, menuIndex,
						GameCanvas.instance.width / 2, listY, 0x11, 0); //单目录项的上一层放在上面
				for (byte i = 0; i < subItems.length; i++) {
					if (i == subIndex) {
						ArrayUtil.fillAlphaRect(g, 0, subY + uh2 * i,
								GameCanvas.instance.width, uh2, 0x8399A2, 70);
						if (!setRet) {
							ArrayUtil.drawFrame(g, sss2Img, sss2Img.getWidth(), uh2, subILev[i],
									GameCanvas.instance.width / 2, subY + uh2 * i, 0x11, 0);
							drawAim(g, GameCanvas.instance.width / 2, subY + uh2 / 2 + uh2 * i);
						}
						drawShot(g, GameCanvas.instance.width / 2 - sss2Img.getWidth(),
								subY + uh2 / 2 + uh2 * i, GameCanvas.instance.width / 2, subY + uh2 / 2 + uh2 * i);
					} else {
						ArrayUtil.drawFrame(g, sss1Img, sss1Img.getWidth(), uh2, subILev[i],
								GameCanvas.instance.width / 2, subY + uh2 * i, 0x11, 0);
					}
				}
				BaseScreen.drawCommandBar(g, (byte) 4);
			}
		} else if (state == 4 || state == 5) { //显示子窗口
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
			// toSc stays empty unless a branch sets it, so drawTitle gets an empty title, for
			// example while the credits are still running.
			String toSc = "";
			
			if (state == 4) { //在大界面绘制子画面
				if (menuIndex == 3) {
					BaseScreen.drawHelp(g);
					BaseScreen.drawCommandBar(g, (byte) 2);
					if (BaseScreen.isHelpListShown()) // a body draws its own title
						toSc = menuItems[menuIndex];
				} else if (menuIndex == 4) {
					BaseScreen.drawCredits(g);
					BaseScreen.drawCommandBar(g, (byte) 4);
					if (BaseScreen.isCreditsFinished()) {
						toSc = menuItems[menuIndex];
					}
				} else if (menuIndex == 5) {
					// The purchase panel is advanced inside paint, so its scrolling follows the
					// frame rate.
					purPanel.paint(g);
					purPanel.update();
					BaseScreen.drawCommandBar(g, (byte) 2);
					toSc = menuItems[menuIndex];
				}
			} else if (state == 5) { //在子界面绘制子画面
				if (menuIndex == 0 || menuIndex == 1) {
					if (subILev[subIndex] == 1) {
						SaveManager.paintSaveMenu(g);
						BaseScreen.drawCommandBar(g, (byte) 4);
						toSc = subItems[subIndex];
					}
				} else if (menuIndex == 2) {
					if (subILev[subIndex] == 2) { //显示扩展内容窗口
						ChallengeRank.drawRank(g);
					}
				}
			}
			
			BaseScreen.drawTitle(g, toSc);
		}
	}
	
	/**
	 * Descriptions are found by matching the displayed text to menuUi; if two rows share a label,
	 * the first match is used, and with no match the result is an empty string.
	 */
	private String getSelectedDescription() {
		String clsn = "";
		String curr = "";
		// In states 0, 1, 4 and 5 clsn stays empty, so a row with an empty label could be matched.
		if (state == 2) {
			clsn = menuItems[menuIndex];
		} else if (state == 3) {
			clsn = subItems[subIndex];
		}
		for (byte b = 0; menuUi != null && b < menuUi.length; b++) {
			if (menuUi[b].equals(clsn)) {
				curr = mitemDesc[b];
				break;
			}
		}
		return curr;
	}
	
	private void drawAim(Graphics g, int x, int y) {
		aimz.setPosition(x, y);
		aimz.paint(g);
		// Animations step every third frame to slow them against the canvas frame rate; drawShot
		// uses the same divisor.
		if (GameCanvas.instance.frameCount % 3 == 0) {
			aimz.advanceFrame(true);
		}
	}
	
	private void drawShot(Graphics g, int gx, int gy, int bx, int by) {
		gunz.setPosition(gx, gy);
		gunz.paint(g);
		if (shooting) {
			if (GameCanvas.instance.frameCount % 3 == 0) {
				gunz.advanceFrame(false);
			}
			// The explosion begins after gun frame 2, and setRet is set here, so the aim
			// disappears only from this point.
			if (gunz.getFrame() > 2) {
				setRet = true;
				bomz.setPosition(bx, by);
				bomz.paint(g);
				if (GameCanvas.instance.frameCount % 3 == 0) {
					bomz.advanceFrame(false);
				}
				// The selected action runs only after the explosion reaches its last frame, so
				// input is blocked by onKey's shooting check for the whole animation.
				if (bomz.getFrame() >= bomz.getCurrentFrameCount() - 1) {
					if (state == 2) { //主界面单菜单
						byte[] curev = null;
						// There is no break here, so if several rows share a label the last match
						// wins, unlike getSelectedDescription.
						for (byte q = 0; menuUi != null && q < menuUi.length; q++) {
							if (menuUi[q].equals(menuItems[menuIndex])) {
								curev = itemLev[q];
							}
						}
						if (curev != null) { //进入子菜单
							// menuIndex is used as the save mode id here, so the visible item
							// order must match the mode numbering that SaveManager expects.
							if (SaveManager.isValidMode(menuIndex)) {
								SaveManager.setMode(menuIndex);
								if (SaveManager.hasSaveSlot(menuIndex)) {
									// subIndex is not reset on the path where no save slot exists,
									// so it keeps the value left by the last return to state 2,
									// which sets it to 0.
									subIndex = 1; //有存档时默认选中第二项
								}
							}
							subItems = null;
							subILev = null;
							for (byte w = 0; curev != null && w < curev.length; w++) {
								// Each id in column 4 must be a menuIds entry; the returned index
								// is used directly on menuUi and menuILev.
								short dd = GameData.indexOfByte(menuIds, curev[w]);
								subItems = ArrayUtil.append(subItems, menuUi[dd]);
								subILev = ArrayUtil.append(subILev, menuILev[dd]);
							}
							state = 3;
						} else {
							// The direct actions are chosen by visible position (3 to 7), not by
							// id, so hiding or reordering rows in menu.txt changes which action
							// runs.
							if (menuIndex == 6) { //开启网页
								exitToUrl(GameStrings.currentText);
							}
							if (menuIndex == 3) { //显示帮助信息
								BaseScreen.openHelp(60, GameCanvas.instance.height - 60 - (BaseScreen.getFrameHeight() + 3) - 5);
								state = 4;
							}
							if (menuIndex == 4) { //显示制作人员表
								BaseScreen.openCredits(60, GameCanvas.instance.height - 60
										- (BaseScreen.getFrameHeight() + 3) - 5);
								state = 4;
							}
							if (menuIndex == 5) { //显示购买详情窗口
								purPanel = new TextPanel(15, 60, GameCanvas.instance.width - 30,
										GameCanvas.instance.height - 30 - 15 - ArrayUtil.infoH, 5, (byte) 1);
								purPanel.setText(GameStrings.pendingText,
										"\r\n", 20, 0xFFFFFF);
								state = 4;
							}
							if (menuIndex == 7) { //退出
								try {
									Main.self.destroyApp(true);
								} catch (MIDletStateChangeException _e) {
									_e.printStackTrace();
								}
							}
						}
					} else if (state == 3) { //进入子菜单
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
					// Resetting these flags and frames lets the next shot start from the first gun
					// frame.
					shooting = false;
					setRet = false;
					gunz.setFrame(0);
					bomz.setFrame(0);
				}
			}
		}
	}
	
	private void startShot() {
		shooting = true;
		GameCanvas.playSound("/music/sq.wav", 1);
	}
	
	public final void onKey(int keyCode) {
		// Keys are ignored for the whole shot animation, so the selection cannot change before the
		// action runs.
		if (shooting) {
			return;
		} else {
			if (state == 1) { //按任意键
				state = 2;
			} else if (state == 2) { //大界面菜单
				if (keyCode == 1 || keyCode == 6) {
					menuIndex = (byte) ArrayUtil.cycleIndex(menuIndex, 0,
							menuItems.length - 1, keyCode, true);
					// The top row is recomputed after each move so the selected row stays among
					// the vCount visible rows.
					hIndex = BaseScreen.scrollTop((int) hIndex, (int) vCount, (int) menuIndex);
				} else {
					if (keyCode == (KeyCode.leftSoftCode) || keyCode == 8) { //射击
						if (SaveManager.canEnterMode(menuIndex)) { //已开启
							// A valid, unlocked mode still refuses to start when
							// Sprite.isSupported() is false, and shows a message instead.
							if (SaveManager.isValidMode(menuIndex)
                                    && !Sprite.isSupported()) {
								DialogBox.showInfo("请在手机上运行游戏！");
							} else {
								startShot();
							}
						} else {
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
				if (keyCode == 1 || keyCode == 6) {
					subIndex = (byte) ArrayUtil.cycleIndex(subIndex, 0,
							subItems.length - 1, keyCode, true);
				} else {
					if (keyCode == (KeyCode.leftSoftCode) || keyCode == 8) {
						// Items of type 2 ask for confirmation first; the dialog fires the shot
						// later through triggerShot.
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
						// The right soft key leaves the credits only once they have finished;
						// before that it is passed to the credits like any other key.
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
				if (menuIndex == 0 || menuIndex == 1) { //进入存档/读档界面的菜单
					if (subILev[subIndex] == 1) {
						// The save menu sees every key, including the right soft key, before this
						// screen returns to state 3.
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
	 * The game thread is stopped before the platform request, and the MIDlet is destroyed whether
	 * or not the request succeeds.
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
	 * state is set to 0 after start2, so if start2 calls back onLoadingDone synchronously, state
	 * would be reset to 0 afterwards.
	 */
	public final void start() {
		loadScene = new LoadingScreen(this, (byte) 0);
		loadScene.startLoading();
		state = 0;
	}
	
	/**
	 * dataLoaded is static, so the shared tables are parsed only once per run, while the checks,
	 * menu setup and music below run on every load.
	 */
	private static boolean dataLoaded;
	public final void onStart() {
		if (!dataLoaded) {
			loadScene.setMessage(10, "加载场景数据...");
			BattleMapScreen.loadSceneData();
			loadScene.setMessage(40, "加载公共数据...");
			// shortTable1 being non-null means the data.txt tables already exist, so they are not
			// appended a second time.
			if (GameData.shortTable1 == null) {
				String dat = ArrayUtil.readText("/data/data.txt");
				String[][] ds = ArrayUtil.parseSection(dat, "enemy:", "enemyEnd", null, "\t");
				String[][] es = ArrayUtil.parseSection(dat, "enatktype:", "enatktypeEnd", null, "\t");
				String[][] fs = ArrayUtil.parseSection(dat, "boss:", "bossEnd", null, "\t");
				String[][] gs = ArrayUtil.parseSection(dat, "weapon:", "weaponEnd", null, "\t");
				String[][] hs = ArrayUtil.parseSection(dat, "armor:", "armorEnd", null, "\t");
				String[][] is = ArrayUtil.parseSection(dat, "bullet:", "bulletEnd", null, "\t");
				String[][] js = ArrayUtil.parseSection(dat, "item:", "itemEnd", null, "\t");
				String[][] ks = ArrayUtil.parseSection(dat, "music:", "musicEnd", null, "\t");
				String[][] ls = ArrayUtil.parseSection(dat, "transform:", "transformEnd", null, "\t");
				String[][] ms = ArrayUtil.parseSection(dat, "imgicon:", "imgiconEnd", null, "\t");
				String[][] ns = ArrayUtil.parseSection(dat, "avicon:", "aviconEnd", null, "\t");
				String[][] os = ArrayUtil.parseSection(dat, "change:", "changeEnd", null, "\t");
				String[][] ps = ArrayUtil.parseSection(dat, "emotion:", "emotionEnd", null, "\t");
				String[][] qs = ArrayUtil.parseSection(dat, "enemyatk:", "enemyatkEnd", null, "\t");
				String[][] bs = ArrayUtil.parseSection(dat, "challenge:", "challengeEnd", null, "\t");
				// As with the menu loader, ds.length here and the other .length reads in this
				// block are taken before any null check, so each of these sections must be
				// present.
				GameData.shortCube1 = new short[ds.length][][];
				GameData.shortGrid1 = new short[ds.length][];
				for (int a = 0; ds != null && a < ds.length; a++) {
					GameData.shortTable1 = ArrayUtil.append(GameData.shortTable1,
							ArrayUtil.parseShort(ds[a][0]));
					GameData.stringTable1 = ArrayUtil.append(GameData.stringTable1, ds[a][1]);
					GameData.byteGrid1 = ArrayUtil.append(GameData.byteGrid1,
							ArrayUtil.splitBytes(ds[a][2], ","));
					GameData.stringTable2 = ArrayUtil.append(GameData.stringTable2, ds[a][3]);
					GameData.intTable1 = ArrayUtil.append(GameData.intTable1,
							ArrayUtil.parseByte(ds[a][4]));
					GameData.byteTable1 = ArrayUtil.append(GameData.byteTable1,
							ArrayUtil.parseInt(ds[a][5]));
					GameData.shortTable2 = ArrayUtil.append(GameData.shortTable2,
							ArrayUtil.parseShort(ds[a][6]));
					GameData.shortTable3 = ArrayUtil.append(GameData.shortTable3,
							ArrayUtil.parseShort(ds[a][7]));
					GameData.shortTable4 = ArrayUtil.append(GameData.shortTable4,
							ArrayUtil.parseShort(ds[a][8]));
					GameData.shortTable5 = ArrayUtil.append(GameData.shortTable5,
							ArrayUtil.parseShort(ds[a][9]));
					GameData.shortTable6 = ArrayUtil.append(GameData.shortTable6,
							ArrayUtil.parseShort(ds[a][10]));
					GameData.shortTable7 = ArrayUtil.append(GameData.shortTable7,
							ArrayUtil.parseShort(ds[a][11]));
					GameData.byteTable2 = ArrayUtil.append(GameData.byteTable2,
							ArrayUtil.parseInt(ds[a][12]));
					// Column 14 is parsed only when column 13 is set; "0" in column 13 leaves both
					// per-row entries null.
					if (ds[a][13] != null && !ds[a][13].equals("0")) {
						GameData.shortCube1[a] = ArrayUtil.splitShortGrid(ds[a][13],
								"|", ",");
						GameData.shortGrid1[a] = ArrayUtil.splitShorts(ds[a][14], ",");
					}
					GameData.byteTable3 = ArrayUtil.append(GameData.byteTable3,
							ArrayUtil.parseByte(ds[a][15]));
				}
				for (int b = 0; es != null && b < es.length; b++) {
					GameData.byteTable4 = ArrayUtil.append(GameData.byteTable4,
							ArrayUtil.parseByte(es[b][0]));
					GameData.shortTable8 = ArrayUtil.append(GameData.shortTable8,
							ArrayUtil.parseByte(es[b][1]));
					GameData.shortTable9 = ArrayUtil.append(GameData.shortTable9,
							ArrayUtil.parseByte(es[b][2]));
				}
				GameData.stringTable3 = new String[fs.length];
				GameData.shortGrid2 = new short[fs.length][];
				GameData.shortCube2 = new short[fs.length][][];
				GameData.shortCube3 = new short[fs.length][][];
				for (int c = 0; fs != null && c < fs.length; c++) {
					GameData.byteTable5 = ArrayUtil.append(GameData.byteTable5,
							ArrayUtil.parseByte(fs[c][0]));
					GameData.shortTable10 = ArrayUtil.append(GameData.shortTable10,
							ArrayUtil.parseByte(fs[c][1]));
					GameData.byteTable6 = ArrayUtil.append(GameData.byteTable6,
							ArrayUtil.parseByte(fs[c][2]));
					GameData.byteTable7 = ArrayUtil.append(GameData.byteTable7,
							ArrayUtil.parseByte(fs[c][3]));
					if (fs[c][4] != null && !fs[c][4].equals("0")) {
						GameData.stringTable3[c] = fs[c][4];
						GameData.shortGrid2[c] = ArrayUtil.splitShorts(fs[c][5], ",");
					}
					if (fs[c][6] != null && !fs[c][6].equals("0")) {
						GameData.shortCube2[c] = ArrayUtil.splitShortGrid(fs[c][6],
								"|", ",");
					}
					if (fs[c][7] != null && !fs[c][7].equals("0")) {
						GameData.shortCube3[c] = ArrayUtil.splitShortGrid(fs[c][7],
								"|", ",");
					}
				}
				for (int d = 0; gs != null && d < gs.length; d++) {
					GameData.shortTable11 = ArrayUtil.append(GameData.shortTable11,
							ArrayUtil.parseShort(gs[d][0]));
					GameData.stringTable4 = ArrayUtil.append(GameData.stringTable4, gs[d][1]);
					GameData.byteGrid2 = ArrayUtil.append(GameData.byteGrid2,
							ArrayUtil.splitBytes(gs[d][2], ","));
					GameData.byteTable8 = ArrayUtil.append(GameData.byteTable8,
							ArrayUtil.parseInt(gs[d][3]));
					GameData.byteTable9 = ArrayUtil.append(GameData.byteTable9,
							ArrayUtil.parseInt(gs[d][4]));
					GameData.shortTable12 = ArrayUtil.append(GameData.shortTable12,
							ArrayUtil.parseShort(gs[d][5]));
					GameData.byteTable10 = ArrayUtil.append(GameData.byteTable10,
							ArrayUtil.parseInt(gs[d][6]));
					GameData.byteGrid3 = ArrayUtil.append(GameData.byteGrid3,
							ArrayUtil.splitBytes(gs[d][7], ","));
					GameData.shortTable13 = ArrayUtil.append(GameData.shortTable13,
							ArrayUtil.parseShort(gs[d][8]));
					GameData.shortGrid3 = ArrayUtil.append(GameData.shortGrid3,
							ArrayUtil.splitShorts(gs[d][9], ","));
					GameData.shortTable14 = ArrayUtil.append(GameData.shortTable14,
							ArrayUtil.parseByte(gs[d][10]));
					GameData.byteTable11 = ArrayUtil.append(GameData.byteTable11,
							ArrayUtil.parseInt(gs[d][11]));
					GameData.intTable2 = ArrayUtil.append(GameData.intTable2,
							ArrayUtil.parseByte(gs[d][12]));
					GameData.byteTable12 = ArrayUtil.append(GameData.byteTable12,
							ArrayUtil.parseInt(gs[d][13]));
					GameData.stringTable5 = ArrayUtil.append(GameData.stringTable5, gs[d][14]);
					GameData.intTable3 = ArrayUtil.append(GameData.intTable3,
							ArrayUtil.parseByte(gs[d][15]));
					GameData.byteTable13 = ArrayUtil.append(GameData.byteTable13,
							ArrayUtil.parseByte(gs[d][16]));
				}
				for (int e = 0; hs != null && e < hs.length; e++) {
					GameData.shortTable15 = ArrayUtil.append(GameData.shortTable15,
							ArrayUtil.parseShort(hs[e][0]));
					GameData.stringTable6 = ArrayUtil.append(GameData.stringTable6, hs[e][1]);
					GameData.byteGrid4 = ArrayUtil.append(GameData.byteGrid4,
							ArrayUtil.splitBytes(hs[e][2], ","));
					GameData.shortTable16 = ArrayUtil.append(GameData.shortTable16,
							ArrayUtil.parseShort(hs[e][3]));
					GameData.stringTable7 = ArrayUtil.append(GameData.stringTable7, hs[e][4]);
					GameData.intTable4 = ArrayUtil.append(GameData.intTable4,
							ArrayUtil.parseByte(hs[e][5]));
				}
				GameData.stringTable8 = new String[is.length];
				GameData.stringTable9 = new String[is.length];
				GameData.stringTable10 = new String[is.length];
				for (int f = 0; is != null && f < is.length; f++) {
					GameData.shortTable17 = ArrayUtil.append(GameData.shortTable17,
							ArrayUtil.parseShort(is[f][0]));
					GameData.byteTable14 = ArrayUtil.append(GameData.byteTable14,
							ArrayUtil.parseInt(is[f][1]));
					GameData.shortTable18 = ArrayUtil.append(GameData.shortTable18,
							ArrayUtil.parseShort(is[f][2]));
					GameData.shortTable19 = ArrayUtil.append(GameData.shortTable19,
							ArrayUtil.parseShort(is[f][3]));
					if (is[f][4] != null && !is[f][4].equals("0")) {
						GameData.stringTable8[f] = is[f][4];
						// The returned animation is not kept; this call and the similar ones below
						// only preload the resources.
						ArrayUtil.loadAnimation((Animation) null, GameData.stringTable8[f], 1, true);
					}
					GameData.byteTable15 = ArrayUtil.append(GameData.byteTable15,
							ArrayUtil.parseInt(is[f][5]));
					GameData.byteTable16 = ArrayUtil.append(GameData.byteTable16,
							ArrayUtil.parseInt(is[f][6]));
					if (is[f][7] != null && !is[f][7].equals("0")) {
						GameData.stringTable9[f] = is[f][7];
						ArrayUtil.loadAnimation((Animation) null, "/battle/" + GameData.stringTable9[f], 1, false);
					}
					if (is[f][8] != null && !is[f][8].equals("0")) {
						GameData.stringTable10[f] = is[f][8];
						ArrayUtil.loadAnimation((Animation) null, "/battle/" + GameData.stringTable10[f], 1, false);
					}
					GameData.stringTable11 = ArrayUtil.append(GameData.stringTable11, is[f][9]);
					GameData.byteTable17 = ArrayUtil.append(GameData.byteTable17,
							ArrayUtil.parseByte(is[f][10]));
				}
				for (int g = 0; js != null && g < js.length; g++) {
					GameData.shortTable20 = ArrayUtil.append(GameData.shortTable20,
							ArrayUtil.parseShort(js[g][0]));
					GameData.stringTable12 = ArrayUtil.append(GameData.stringTable12, js[g][1]);
					GameData.byteGrid5 = ArrayUtil.append(GameData.byteGrid5,
							ArrayUtil.splitBytes(js[g][2], ","));
					GameData.byteTable18 = ArrayUtil.append(GameData.byteTable18,
							ArrayUtil.parseInt(js[g][3]));
					GameData.byteTable19 = ArrayUtil.append(GameData.byteTable19,
							ArrayUtil.parseInt(js[g][4]));
					GameData.shortGrid4 = ArrayUtil.append(GameData.shortGrid4,
							ArrayUtil.splitShorts(js[g][5], ","));
					GameData.byteTable20 = ArrayUtil.append(GameData.byteTable20,
							ArrayUtil.parseByte(js[g][6]));
					GameData.shortTable21 = ArrayUtil.append(GameData.shortTable21,
							ArrayUtil.parseByte(js[g][7]));
					GameData.stringTable13 = ArrayUtil.append(GameData.stringTable13, js[g][8]);
				}
				for (int h = 0; ks != null && h < ks.length; h++) {
					GameData.shortTable22 = ArrayUtil.append(GameData.shortTable22,
							ArrayUtil.parseShort(ks[h][0]));
					GameData.stringTable14 = ArrayUtil.append(GameData.stringTable14, ks[h][1]);
					GameData.byteTable21 = ArrayUtil.append(GameData.byteTable21,
							ArrayUtil.parseInt(ks[h][2]));
				}
				GameData.shortCube4 = new short[ls.length][][];
				for (int i = 0; ls != null && i < ls.length; i++) {
					GameData.shortTable23 = ArrayUtil.append(GameData.shortTable23,
							ArrayUtil.parseShort(ls[i][0]));
					GameData.stringTable15 = ArrayUtil.append(GameData.stringTable15, ls[i][1]);
					GameData.byteGrid6 = ArrayUtil.append(GameData.byteGrid6,
							ArrayUtil.splitBytes(ls[i][2], ","));
					if (ls[i][3] != null && !ls[i][3].equals("0")) {
						GameData.shortCube4[i] = ArrayUtil.splitShortGrid(ls[i][3],
								"|", ",");
					}
					GameData.stringTable16 = ArrayUtil.append(GameData.stringTable16, ls[i][4]);
				}
				for (int j = 0; ms != null && j < ms.length; j++) {
					GameData.byteTable22 = ArrayUtil.append(GameData.byteTable22,
							ArrayUtil.parseInt(ms[j][0]));
					GameData.stringTable17 = ArrayUtil.append(GameData.stringTable17, ms[j][1]);
					GameData.stringTable18 = ArrayUtil.append(GameData.stringTable18, ms[j][2]);
					GameData.byteTable23 = ArrayUtil.append(GameData.byteTable23,
							ArrayUtil.parseInt(ms[j][3]));
				}
				for (int k = 0; ns != null && k < ns.length; k++) {
					GameData.byteTable24 = ArrayUtil.append(GameData.byteTable24,
							ArrayUtil.parseInt(ns[k][0]));
					GameData.stringTable19 = ArrayUtil.append(GameData.stringTable19,
							ns[k][1]);
					// The icon animations are indexed by k, which is valid only because
					// stringTable15 starts empty, so each append puts entry k at position k.
					ArrayUtil.loadAnimation((Animation) null, "/icon/" + GameData.stringTable19[k], 1, false);
				}
				GameData.stringGrid1 = new String[os.length][];
				GameData.stringGrid2 = new String[os.length][];
				for (int l = 0; os != null && l < os.length; l++) {
					GameData.byteTable25 = ArrayUtil.append(GameData.byteTable25,
							ArrayUtil.parseInt(os[l][0]));
					// The change columns are not null-checked, unlike the other sections, so a
					// missing column fails here.
					if (!os[l][1].equals("0")) {
						GameData.stringGrid1[l] = ArrayUtil.splitStrings(os[l][1],
								",");
					}
					if (!os[l][2].equals("0")) {
						GameData.stringGrid2[l] = ArrayUtil.splitStrings(os[l][2],
								",");
					}
				}
				for (int m = 0; ps != null && m < ps.length; m++) {
					GameData.byteTable26 = ArrayUtil.append(GameData.byteTable26,
							ArrayUtil.parseShort(ps[m][0]));
					GameData.stringTable20 = ArrayUtil.append(GameData.stringTable20,
							ps[m][1]);
					ArrayUtil.loadAnimation((Animation) null, "/emotion/" + GameData.stringTable20[m], 1, true);
				}
				GameData.shortGrid5 = new short[qs.length][];
				for (int n = 0; qs != null && n < qs.length; n++) {
					GameData.shortTable24 = ArrayUtil.append(GameData.shortTable24,
							ArrayUtil.parseShort(qs[n][0]));
					GameData.byteTable27 = ArrayUtil.append(GameData.byteTable27,
							ArrayUtil.parseInt(qs[n][1]));
					GameData.byteTable28 = ArrayUtil.append(GameData.byteTable28,
							ArrayUtil.parseInt(qs[n][2]));
					if (qs[n][3] != null && !qs[n][3].equals("0")) {
						GameData.shortGrid5[n] = ArrayUtil.splitShorts(qs[n][3], ",");
					}
					GameData.shortGrid6 = ArrayUtil.append(GameData.shortGrid6,
							ArrayUtil.splitShorts(qs[n][4], ","));
					GameData.byteGrid7 = ArrayUtil.append(GameData.byteGrid7,
							ArrayUtil.splitBytes(qs[n][5], ","));
					GameData.byteTable29 = ArrayUtil.append(GameData.byteTable29,
							ArrayUtil.parseInt(qs[n][6]));
					GameData.shortGrid7 = ArrayUtil.append(GameData.shortGrid7,
							ArrayUtil.splitShorts(qs[n][7], ","));
					GameData.byteGrid8 = ArrayUtil.append(GameData.byteGrid8,
							ArrayUtil.splitBytes(qs[n][8], ","));
				}
				GameData.shortGrid8 = new short[bs == null ? 0 : bs.length][];
				// The counter is a byte, so more than 127 challenge rows would overflow it and
				// loop forever.
				for (byte o = 0; bs != null && o < bs.length; o++) {
					GameData.byteTable30 = ArrayUtil.append(GameData.byteTable30,
							ArrayUtil.parseByte(bs[o][0]));
					GameData.stringTable21 = ArrayUtil.append(GameData.stringTable21,
							bs[o][1]);
					if (bs[o][2] != null && !bs[o][2].equals("0")) {
						GameData.shortGrid8[o] = ArrayUtil.splitShorts(bs[o][2], ",");
					}
					GameData.shortGrid9 = ArrayUtil.append(GameData.shortGrid9,
							ArrayUtil.splitShorts(bs[o][3], ","));
				}
				// One state byte is kept per challenge row; byteTable30 is only assigned when a row
				// is read, so with no rows there are no states.
				SaveManager.challengeStates = new byte[GameData.byteTable30 == null ? 0 : GameData.byteTable30.length];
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
			// The flag is set only at the end, so an exception partway through causes the whole
			// block to run again on the next load, and the GameData guard keeps the tables from
			// being parsed twice.
			dataLoaded = true;
		}
		loadScene.setMessage(80, "检查游戏数据...");
		CheckData.printPartyStatus();
		loadScene.setMessage(95, "加载菜单资源...");
		// initMenu runs on every load and appends to menuIds, menuUi and menuItems without
		// clearing them, so a second load repeats the entries.
		initMenu();
		loadScene.setMessage(100, "加载音乐...");
		GameCanvas.playMusic("/music/cover.mid");
	}

	public final void onStop() {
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
