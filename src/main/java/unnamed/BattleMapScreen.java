/*
 * Runs the battle map view. The static scene, map, role and exit-link tables are read from text
 * resources once. Each instance keeps a camera that scrolls toward the player or a focus target,
 * updates the world subsystems every frame, and paints the map layers, HUD, radar, message log and
 * death menu. setChangeSceneData stores a destination and asks the owner to start loading, and
 * load then rebuilds the map, renderer contents, camera, music, radar scale and exit rectangles
 * from the stored destination. loadImages must run before the constructor, loadSceneData before
 * load, and load before update or paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleMapScreen {

	/**
	 * Parallel arrays filled from the "data:" section of scene.txt; index i in each one describes
	 * the same scene row, and sceneIndex points into all of them.
	 */
	private static short[] sceneIds;

	private static String[] sceneNames;

	private static int[] sceneLevels;

	private static String[] sceneMaps;

	private static String[] sceneBuildings;

	private static byte[] sceneMusicIds;

	private static byte[] sceneDifficulties;

	/**
	 * Parallel arrays filled from the "uimap:" section, one entry per world-map point.
	 */
	public static byte[] mapIds;

	public static String[] mapNames;

	public static short[][] mapPositions;

	/**
	 * One entry per world-map point: the event ids that must be finished, or null when the column
	 * was "0" or missing.
	 */
	public static short[][] mapConditions;

	public static short[][] mapTargets;

	private static String[] mapTitles;

	/**
	 * Parallel arrays from the "role:" section of role.txt; getRoleName looks names up here by id.
	 */
	public static short[] roleIds;

	public static String[] roleNames;

	public static String[] roleDescriptions;

	public static byte[] roleAttrA;

	public static byte[] roleAttrB;

	/**
	 * Parallel arrays from the "face:" section of role.txt.
	 */
	public static short[] faceIds;

	public static String[] faceNames;

	/**
	 * Scene numbers listed under "SceneNum" in sceneChange.txt; sceneAreaLinks and scenePathLinks
	 * use the same indices as this array, not those of sceneIds.
	 */
	private static short[] sceneNumbers;

	/**
	 * Rows of [from scene, exit number, target scene, target entry point], matched in update when
	 * the player stands in an exit.
	 */
	private static short[][] connections;

	/**
	 * Per scene number, the exit rectangles as rows of x, y, w, h; row i is exit number i + 1.
	 */
	private static short[][][] sceneAreaLinks;

	/**
	 * Per scene number, the entry points as rows of x, y, direction; entry point n is row n - 1.
	 */
	private static short[][][] scenePathLinks;

	private short sceneId;

	/**
	 * Index of sceneId in sceneIds, set by load and used by the name, difficulty and map-id
	 * getters and by nextScene.
	 */
	private short sceneIndex;

	/**
	 * Exit rectangles of the current scene, taken from sceneAreaLinks in load.
	 */
	private short[][] exitRects;

	/**
	 * Flat x, y, w, h quadruples from map rect layer 4, filled black on every paint.
	 */
	private short[] blockRects;

	/**
	 * Flat x, y, w, h quadruples from map rect layer 5, filled black except where the player
	 * stands.
	 */
	private short[] wallRects;

	public short mapWidth;

	public short mapHeight;

	/**
	 * Camera top-left in map coordinates, clamped so it stays inside the map.
	 */
	private short viewX;

	private short viewY;

	private short viewW;

	private short viewH;

	/**
	 * Margin that centres a map smaller than the screen; paint shifts and clips everything by it.
	 */
	private short offsetX;

	private short offsetY;

	/**
	 * Radar blink timing: dots stay visible for 500 ms and hidden for 200 ms.
	 */
	private short blinkInterval;

	private long blinkTime;

	private boolean blinkOn;

	/**
	 * Radar dots sampled when the blink turns on: team and screen position of each fighter shown.
	 */
	private byte[] radarTypes;

	private short[] radarXs;

	private short[] radarYs;

	private CheckData owner;

	public TileMap map;

	/**
	 * Screen shake state driven by startShake and stopShake and advanced in update; animOffsetX
	 * and animOffsetY are added to offsetX and offsetY when painting.
	 */
	private byte animMode;

	public static byte MODE_PINGPONG = 1;

	public static byte MODE_LOOP = 2;

	public static byte MODE_STEP = 3;

	private boolean animating;

	private byte animPattern;

	private byte animOffsetX;

	private byte animOffsetY;

	private byte animIndex;

	/**
	 * Per-step shake distances in pixels, consumed one per third frame in loop and step modes.
	 */
	private byte[] animFrames;

	public CombatRole nearbyRole;

	private static Animation[] sceneEffects;

	/**
	 * Pending destination: [scene id, 1-based entry point] plus optional [focus kind, x or role
	 * id, y].
	 */
	private static short[] changeSceneData;

	/**
	 * Layer group (0 to 4) that paint draws while GameData.firstBuffer is set; it cycles once per
	 * paint.
	 */
	private byte turnIndex;

	/**
	 * Focus effect state: startFocusEffect sets it, tickFocus advances it through focusFrames, and
	 * paint draws the effect and times its hold.
	 */
	private static boolean focusActive;

	private static Animation focusEffect;

	private static int[] focusFrames;

	private static long focusStartTime;

	private static byte focusIndex;

	private static Image weaponLeftImg;

	private static Image weaponRightImg;

	private static Image bigWeaponImg;

	private static Image smallWeaponImg;

	private static Image infiniteAmmoImg;

	private static Image reloadingImg;

	private static Image arrowUpImg;

	private static Image arrowDownImg;

	private static Image menuIconImg;

	private static Image barBgImg;

	private static Image barHpImg;

	private static Image barHpBgImg;

	private static Image barPhyImg;

	private static Image but1Img;

	private static Image but3Img;

	private static Image but7Img;

	private static Image but9Img;

	/**
	 * HUD anchor positions, all computed in the constructor from the screen size and image sizes.
	 */
	private short weaponLeftX;

	private short weaponLeftY;

	private short hudRightX;

	private short hudBottomY;

	private short ammoX;

	private short ammoY;

	private short weaponIconX;

	private short weaponIconY;

	private short bulletX;

	private short bulletY;

	private short arrowX;

	private short arrowUpY;

	private short arrowDownY;

	private short otherWeaponX;

	private short otherWeaponY;

	private byte radarSize;

	private byte panelX;

	private byte panelY;

	private short statusY;

	private short statusY2;

	private short findButtonY;

	private short logTopY;

	private short logHeight;

	/**
	 * Parallel message log arrays: text, remaining lifetime in fifth-frame ticks, and colour kind
	 * (0 or 1).
	 */
	private String[] messages;

	private byte[] messageTtl;

	private byte[] messageColors;

	/**
	 * HP value shown by the trailing background bar; it follows the real HP downward one point at
	 * a time.
	 */
	private int hpDisplay;

	private boolean switchingWeapon;

	/**
	 * Weapon-switch animation state: the big icon rises by switchOffset, then falls until the
	 * switch is made.
	 */
	private boolean switchFalling;

	private byte switchOffset;

	/**
	 * Index into the ammo tables of the bullet image last loaded; it starts at -1 so the first
	 * paint loads the image.
	 */
	private short bulletType = -1;

	private Image bulletImage;

	private Animation diedEffect;

	private ScrollPanel menu;

	private int menuX;

	private int menuY;

	private int menuW;

	private int menuH;

	/**
	 * Death sequence step: 0 waits for the player's death animation, 1 plays the died effect, 2
	 * shows the menu.
	 */
	private byte deathState;

	/**
	 * Map pixels per radar pixel, and the radar size after scaling, computed in load.
	 */
	private short radarScale;

	private short radarW;

	private short radarH;

	/**
	 * Set once the exit-blocked dialog has been shown, so it is not shown again until the player
	 * leaves every exit.
	 */
	private boolean exitWarned;

	/**
	 * Camera pixels moved per update on each axis; 0 means unset, and update then takes the
	 * player's speed.
	 */
	private static short scrollSpeed;

	private static boolean hasFocusOverride;

	private static short focusX;

	private static short focusY;

	private static Fighter focusActor;

	/**
	 * 0 follows focusX/focusY, 1 follows focusActor, -1 after clearFocus; it applies only while
	 * hasFocusOverride is set.
	 */
	private static byte focusMode;

	/**
	 * When set, update starts event channel 0 once the camera reaches its target, then clears the
	 * flag.
	 */
	private static boolean instantScroll;

	/**
	 * Looping map-space effects; floatEffectTtl holds how many more loops each one plays.
	 */
	private static Animation[] floatEffects;

	private static byte[] floatEffectTtl;

	/**
	 * Map-space emotion animations that play once and are removed in paint.
	 */
	private static Animation[] emotionEffects;

	/**
	 * Lays out the HUD from the screen size and static images, so loadImages must have run first
	 * or the getWidth calls throw NullPointerException. The log area ends up between the find
	 * button and the menu icon: for example, with a 320-pixel screen, logTopY 60 and a 20-pixel
	 * icon, logHeight is 320 - 60 - 20 - 5 = 235.
	 */
	public BattleMapScreen(CheckData owner) {
		this.owner = owner;
		hudRightX = (short) (GameCanvas.instance.width - 1);
		hudBottomY = (short) (GameCanvas.instance.height - 1);
		weaponLeftX = (short) (GameCanvas.instance.width - weaponRightImg.getWidth() - 1);
		weaponLeftY = (short) (GameCanvas.instance.height - 1);
		ammoX = (short) (hudRightX - 5);
		ammoY = (short) (hudBottomY - 5);
		weaponIconX = (short) (hudRightX - 3);
		weaponIconY = (short) (ammoY - ArrayUtil.digitHeight - 1);
		// Leaves room for eight digit widths to the left of the ammo numbers before the row of
		// bullet icons starts.
		bulletX = (short) (ammoX - (ArrayUtil.digitWidth << 3) - 2);
		bulletY = (short) (weaponLeftY - 3);
		arrowX = (short) (hudRightX - 1);
		arrowDownY = (short) (hudBottomY - weaponRightImg.getHeight() - 2);
		arrowUpY = (short) (arrowDownY - arrowDownImg.getHeight() - 1);
		otherWeaponX = hudRightX;
		otherWeaponY = (short) (arrowUpY - arrowUpImg.getHeight() - 1);
		radarSize = 80;
		panelX = 4;
		panelY = 6;
		statusY = (short) (panelY + barBgImg.getHeight() + 2);
		statusY2 = (short) (statusY + ArrayUtil.lineHeight + 2);
		findButtonY = (short) (statusY2 + ArrayUtil.lineHeight + 5);
		logTopY = (short) (findButtonY + but3Img.getHeight());
		logHeight = (short) (GameCanvas.instance.height - logTopY - menuIconImg.getHeight() - 5);
	}

	/**
	 * Fills the static tables only while sceneIds is still null. scene.txt provides scene and
	 * uimap rows, role.txt provides role and face rows, and sceneChange.txt provides scene
	 * numbers, connections and per-scene exit and entry tables. Rows are tab-separated, and each
	 * row is appended to every parallel array so that indices stay aligned.
	 */
	public static void loadSceneData() {
		if (sceneIds == null) {
			String sceneText;
			String[][] scenes = ArrayUtil.parseSection((sceneText = ArrayUtil.readText("/data/scene.txt")), "data:",
					"dataEnd", null, "\t");
			String[][] maps = ArrayUtil.parseSection(sceneText, "uimap:", "uimapEnd", null, "\t");
			for (int i = 0; scenes != null && i < scenes.length; i++) {
				// Scene columns: 0 id, 1 name, 2 level, 3 map file, 4 building file, 5 music id, 6
				// difficulty.
				sceneIds = ArrayUtil.append(sceneIds, ArrayUtil.parseShort(scenes[i][0]));
				sceneNames = ArrayUtil.append(sceneNames, scenes[i][1]);
				sceneLevels = ArrayUtil.append(sceneLevels, ArrayUtil.parseInt(scenes[i][2]));
				sceneMaps = ArrayUtil.append(sceneMaps, scenes[i][3]);
				sceneBuildings = ArrayUtil.append(sceneBuildings, scenes[i][4]);
				sceneMusicIds = ArrayUtil.append(sceneMusicIds, ArrayUtil.parseByte(scenes[i][5]));
				sceneDifficulties = ArrayUtil.append(sceneDifficulties, ArrayUtil.parseByte(scenes[i][6]));
			}
			// The condition list is sized from the parsed table before the null check in the loop
			// below, so a scene file without a "uimap:" section fails here rather than leaving the
			// map tables empty.
			mapConditions = new short[maps.length][];
			for (int i = 0; maps != null && i < maps.length; i++) {
				// World-map columns: 0 id, 1 name, 2 comma-separated positions, 3 conditions, 4
				// targets, 5 title.
				mapIds = ArrayUtil.append(mapIds, ArrayUtil.parseInt(maps[i][0]));
				mapNames = ArrayUtil.append(mapNames, maps[i][1]);
				mapPositions = ArrayUtil.append(mapPositions, ArrayUtil.splitShorts(maps[i][2], ","));
				// A column of "0" (or a missing column) means the map point needs no finished
				// events, and that slot in mapConditions stays null.
				if (maps[i][3] != null && !maps[i][3].equals("0")) {
					mapConditions[i] = ArrayUtil.splitShorts(maps[i][3], ",");
				}
				mapTargets = ArrayUtil.append(mapTargets, ArrayUtil.splitShorts(maps[i][4], ","));
				mapTitles = ArrayUtil.append(mapTitles, maps[i][5]);
			}
			String roleText;
			String[][] roles = ArrayUtil.parseSection((roleText = ArrayUtil.readText("/data/role.txt")), "role:",
					"roleEnd", null, "\t");
			String[][] faces = ArrayUtil.parseSection(roleText, "face:", "faceEnd", null, "\t");
			for (int i = 0; roles != null && i < roles.length; i++) {
				// Role columns: 0 id, 1 name, 2 description, then two byte attributes.
				roleIds = ArrayUtil.append(roleIds, ArrayUtil.parseShort(roles[i][0]));
				roleNames = ArrayUtil.append(roleNames, roles[i][1]);
				roleDescriptions = ArrayUtil.append(roleDescriptions, roles[i][2]);
				roleAttrA = ArrayUtil.append(roleAttrA, ArrayUtil.parseByte(roles[i][3]));
				roleAttrB = ArrayUtil.append(roleAttrB, ArrayUtil.parseByte(roles[i][4]));
			}
			for (int i = 0; faces != null && i < faces.length; i++) {
				faceIds = ArrayUtil.append(faceIds, ArrayUtil.parseShort(faces[i][0]));
				faceNames = ArrayUtil.append(faceNames, faces[i][1]);
			}
			String linkData;
			sceneNumbers = ArrayUtil.readShorts((linkData = ArrayUtil.readText("/bin/sceneChange.txt")),
					"SceneNum");
			connections = ArrayUtil.parseShortTable(linkData, "Connect:", "ConnectEnd", "=");
			sceneAreaLinks = new short[sceneNumbers.length][][];
			scenePathLinks = new short[sceneNumbers.length][][];
			// Each scene number n has its own sections; for n = 12 these are "S12A:".."S12AEnd"
			// for exits and "S12P:".."S12PEnd" for entry points.
			for (short i = 0; i < sceneNumbers.length; i++) {
				sceneAreaLinks[i] = ArrayUtil.parseShortTable(linkData, "S" + sceneNumbers[i] + "A:",
						"S" + sceneNumbers[i] + "AEnd", "=");
				scenePathLinks[i] = ArrayUtil.parseShortTable(linkData, "S" + sceneNumbers[i] + "P:",
						"S" + sceneNumbers[i] + "PEnd", "=");
			}
		}
	}

	/**
	 * Per-frame logic. It finds the clamped camera target, steps the view toward it by
	 * scrollSpeed, pushes the view to the map and renderer, and updates every world subsystem. In
	 * owner state 3 it checks exits, and it then advances the screen shake.
	 */
	public final void update() {
		short tX = 0;
		short tY = 0;
		// A zero speed means no focus call has set one yet, so the camera uses the player's speed.
		if (scrollSpeed == 0) {
			scrollSpeed = SaveManager.player.speed;
		}
		if (hasFocusOverride) {
			if (focusMode == 0) {
				tX = focusX;
				tY = focusY;
			} else if (focusMode == 1) {
				tX = focusActor.x;
				tY = focusActor.y;
			}
		} else {
			tX = SaveManager.player.x;
			tY = SaveManager.player.y;
		}
		// Turns the focus point into a top-left corner that centres it, then clamps it to the map.
		// With a 240-wide screen on a 600-wide map and the player at x 550, 550 - 120 = 430
		// exceeds 600 - 240 = 360, so the target becomes 360; on a map narrower than the screen
		// the target is 0.
		tX = (short) (tX - GameCanvas.instance.width / 2);
		tY = (short) (tY - GameCanvas.instance.height / 2);
		if (tX < 0) {
			tX = 0;
		} else if (tX > mapWidth - GameCanvas.instance.width) {
			tX = (short) (mapWidth - GameCanvas.instance.width);
			if (tX < 0) {
				tX = 0;
			}
		}
		if (tY < 0) {
			tY = 0;
		} else if (tY > mapHeight - GameCanvas.instance.height) {
			tY = (short) (mapHeight - GameCanvas.instance.height);
			if (tY < 0) {
				tY = 0;
			}
		}
		// Steps toward the target without overshooting. With speed 4, view 350 and target 360, the
		// view moves to 354, then 358, then is capped at 360.
		if ((viewX < tX) && (viewX < (mapWidth - GameCanvas.instance.width))) {
			viewX += scrollSpeed;
			if (viewX > tX) {
				viewX = tX;
			}
		} else if ((viewX > tX) && (viewX > 0)) {
			viewX -= scrollSpeed;
			if (viewX < tX) {
				viewX = tX;
			}
		}
		if ((viewY < tY) && (viewY < (mapHeight - GameCanvas.instance.height))) {
			viewY += scrollSpeed;
			if (viewY > tY) {
				viewY = tY;
			}
		} else if ((viewY > tY) && (viewY > 0)) {
			viewY -= scrollSpeed;
			if (viewY < tY) {
				viewY = tY;
			}
		}
		// The view is never larger than the map, so small maps are drawn at their own size.
		viewW = GameCanvas.instance.width <= mapWidth ? GameCanvas.instance.width : mapWidth;
		viewH = GameCanvas.instance.height <= mapHeight ? GameCanvas.instance.height : mapHeight;
		if (map != null) {
			map.setView(viewX, viewY, viewW, viewH);
		}
		if (CheckData.renderer != null) {
			CheckData.renderer.setView(viewX, viewY, viewW, viewH);
		}
		// Event channel 0 resumes only once the scrolled camera has arrived exactly on target.
		if (instantScroll && viewX == tX && viewY == tY) {
			GameCanvas.instance.mainScreen.events.start(0);
			instantScroll = false;
		}
		ParticleLayer.update();
		CombatRole.updateAll();
		Projectile.updateAll();
		BulletLayer.flushPending();
		BulletLayer.updateAll();
		MechData.update(CheckData.renderer.objects);
		// The renderer's own animation advances only every third frame.
		if (GameCanvas.instance.frameCount % 3 == 0) {
			CheckData.renderer.update();
		}
		SaveManager.player.update();
		StageData.update();
		ItemData.update();
		// Exit number i + 1 is matched to a connection row from this scene. With an event running
		// and CheckData.blocked set, the player is stopped and the "clear all enemies" dialog is
		// shown once. With an event running and no block, nothing happens. Only when no event runs
		// does the connection's target scene and entry point go to setChangeSceneData.
		if (owner.state == 3) {
			boolean flag = false;
			for (int i = 0; exitRects != null && i < exitRects.length; i++) {
				if (ArrayUtil.intersects(SaveManager.player.getBounds(1), exitRects[i])) {
					if (exitWarned) {
						flag = true;
						break;
					}
					int sceneNum = i + 1;
					for (int j = 0; j < connections.length; j++) {
						if (connections[j][0] == sceneId && connections[j][1] == sceneNum) {
							if (GameCanvas.instance.mainScreen.events.running) {
								if (CheckData.blocked) {
									SaveManager.player.setState((byte) 0);
									DialogBox.showInfo("先消灭场景里的全部敌人！");
									exitWarned = true;
									flag = true;
								}
								break;
							}
							setChangeSceneData(new short[] { connections[j][2], connections[j][3] });
							break;
						}
					}
				}
			}
			// The warning flag clears once the player has stood outside every exit for a frame.
			if (exitWarned && !flag) {
				exitWarned = false;
			}
		}
		CombatRole.enterArea(SaveManager.player.getArea());
		// Shake steps every third frame. Loop and step modes apply animFrames[animIndex] along the
		// pattern's direction: 0 +y, 1 -y, 2 -x, 3 +x, 4 -x+y, 5 +x-y, 6 -x-y, 7 +x+y. After the
		// last step the offsets reset and shaking stops, so frames {3, -3} with pattern 0 give y
		// offsets 3, -3, then 0. Ping-pong toggles y between 0 and 4 until stopShake.
		if (animating) {
			if (GameCanvas.instance.frameCount % 3 == 0) {
				if (animMode == MODE_LOOP || animMode == MODE_STEP) {
					if (animPattern == 0) {
						animOffsetY = animFrames[animIndex];
					} else if (animPattern == 1) {
						animOffsetY = (byte) -animFrames[animIndex];
					} else if (animPattern == 2) {
						animOffsetX = (byte) -animFrames[animIndex];
					} else if (animPattern == 3) {
						animOffsetX = animFrames[animIndex];
					} else if (animPattern == 4) {
						animOffsetX = (byte) -animFrames[animIndex];
						animOffsetY = animFrames[animIndex];
					} else if (animPattern == 5) {
						animOffsetX = animFrames[animIndex];
						animOffsetY = (byte) -animFrames[animIndex];
					} else if (animPattern == 6) {
						animOffsetX = (byte) -animFrames[animIndex];
						animOffsetY = (byte) -animFrames[animIndex];
					} else if (animPattern == 7) {
						animOffsetX = animFrames[animIndex];
						animOffsetY = animFrames[animIndex];
					}
					animIndex++;
					if (animIndex >= animFrames.length) {
						animIndex = 0;
						animOffsetX = 0;
						animOffsetY = 0;
						animFrames = null;
						animating = false;
					}
				} else if (animMode == MODE_PINGPONG) {
					if (animOffsetY == 4) {
						animOffsetY = 0;
					} else if (animOffsetY == 0) {
						animOffsetY = 4;
					}
				}
			}
		}
		HealthLayer.update();
	}

	/**
	 * Draws five layer groups, each gated by isTurn. Groups 0 to 3 are map-relative and drawn
	 * inside a clip inset by the centring and shake offsets on both sides: with offsetX 20 and no
	 * shake on a 240-wide screen, the clip spans x 20 to 220. Group 4 is screen space: scene
	 * effects, the debug overlay and the HUD.
	 */
	public final void paint(Graphics g) {
		ArrayUtil.clip(g, offsetX + animOffsetX, offsetY + animOffsetY,
				GameCanvas.instance.width - ((offsetX + animOffsetX) << 1),
				GameCanvas.instance.height - ((offsetY + animOffsetY) << 1));
		g.translate(offsetX + animOffsetX, offsetY + animOffsetY);
		if (isTurn(0)) {
			if (map != null) {
				map.paintBottom(g, 0, 0);
			}
			Turn.paintBelow(g, viewX, viewY);
			// The two sprite passes get opposite flags, and which set goes first depends on
			// whether the player's action is 3, 5 or 7; the renderer's bottom layer is drawn
			// between them.
			SpriteLayer.paint(g, viewX, viewY, SaveManager.player.action != 3 && SaveManager.player.action != 5
					&& SaveManager.player.action != 7);
			if (CheckData.renderer != null) {
				CheckData.renderer.paintBottom(g, 0, 0);
			}
			SpriteLayer.paint(g, viewX, viewY, SaveManager.player.action == 3 || SaveManager.player.action == 5
					|| SaveManager.player.action == 7);
			Turn.paintAbove(g, viewX, viewY);
		}
		if (isTurn(1)) {
			if (map != null) {
				map.paintTop(g, 0, 0);
			}
			StageData.paint(g, viewX, viewY);
			// Float effects hold map coordinates, so the view offset is removed while they draw.
			// Each one advances every second frame; on reaching its last frame it rewinds and
			// loses one loop. At zero it is removed and event channel 2 starts, so a duration of 3
			// plays the animation three times.
			g.translate(-viewX, -viewY);
			for (int k = 0; floatEffects != null && k < floatEffects.length; k++) {
				if (floatEffects[k] != null) {
					floatEffects[k].paint(g);
					if (GameCanvas.instance.frameCount % 2 == 0) {
						floatEffects[k].advanceFrame(false);
						if (floatEffects[k].getFrame() >= floatEffects[k].getCurrentFrameCount() - 1) {
							floatEffectTtl[k]--;
							floatEffects[k].setFrame(0);
							if (floatEffectTtl[k] <= 0) {
								floatEffects = ArrayUtil.removeAt(floatEffects, k);
								floatEffectTtl = ArrayUtil.removeAt(floatEffectTtl, k);
								GameCanvas.instance.mainScreen.events.start(2);
							}
						}
					}
				}
			}
			g.translate(viewX, viewY);
			if (CheckData.renderer != null) {
				CheckData.renderer.paintMiddle(g, 0, 0);
			}
			if (CheckData.renderer != null) {
				CheckData.renderer.paintTop(g, 0, 0);
			}
		}
		if (isTurn(2)) {
			g.translate(-viewX, -viewY);
			g.setColor(0);
			// Wall rectangles are tested against the player's bounds after shifting them down by a
			// quarter of the player's body height (10 pixels for a body height of 40), and a wall
			// is skipped while the player overlaps it.
			for (int k = 0; blockRects != null && k < blockRects.length; k += 4) {
				g.fillRect(blockRects[k], blockRects[k + 1], blockRects[k + 2], blockRects[k + 3]);
			}
			for (int k = 0; wallRects != null && k < wallRects.length; k += 4) {
				if (!ArrayUtil.intersects(SaveManager.player.getBounds(1), new short[] { wallRects[k],
						(short) (wallRects[k + 1] + SaveManager.player.bodyHeight / 4), wallRects[k + 2],
						(short) (wallRects[k + 3] + SaveManager.player.bodyHeight / 4) })) {
					g.fillRect(wallRects[k], wallRects[k + 1], wallRects[k + 2], wallRects[k + 3]);
				}
			}
			g.translate(viewX, viewY);
			BulletLayer.paintAll(g, viewX, viewY);
			g.translate(-viewX, -viewY);
			// Emotions play once. Finished indices are gathered during the loop and removed
			// afterwards, and each removal starts event channel 2.
			byte[] finished = null;
			for (int k = 0; emotionEffects != null && k < emotionEffects.length; k++) {
				emotionEffects[k].paint(g);
				if (GameCanvas.instance.frameCount % 2 == 0) {
					emotionEffects[k].advanceFrame(false);
				}
				if (emotionEffects[k].getFrame() >= emotionEffects[k].getCurrentFrameCount() - 1) {
					finished = ArrayUtil.append(finished, k);
				}
			}
			g.translate(viewX, viewY);
			// Indices are removed in descending order, so no removal shifts one still to come.
			for (int k = finished == null ? -1 : finished.length - 1; k >= 0; k--) {
				emotionEffects = ArrayUtil.removeAt(emotionEffects, finished[k]);
				GameCanvas.instance.mainScreen.events.start(2);
			}
			ItemData.paint(g, viewX, viewY);
			CombatRole.paintAll(g, viewX, viewY);
		}
		if (isTurn(3)) {
			PlayerData.paint(g, viewX, viewY);
			ParticleLayer.paint(g, viewX, viewY);
			if (focusEffect != null) {
				g.translate(-viewX, -viewY);
				focusEffect.paint(g);
				focusEffect.advanceFrame(true);
				g.translate(viewX, viewY);
				// tickFocus stamps focusStartTime when a listed frame is reached; once
				// CheckData.holdTime has passed, the stamp and focusIndex are both reset to 0.
				if (focusStartTime > 0 && System.currentTimeMillis() - focusStartTime >= CheckData.holdTime) {
					focusStartTime = 0;
					focusIndex = 0;
				}
			}
			Fighter.paintAll(g, viewX, viewY);
		}
		// Undoes the offset translation and the clip, so the groups below draw in screen
		// coordinates.
		g.translate(-(offsetX + animOffsetX), -(offsetY + animOffsetY));
		ArrayUtil.resetClip(g);
		if (isTurn(4)) {
			int k = 0;
			// Blood splats advance every fifth frame and are removed once they reach their last
			// frame; k advances only when nothing was removed, so the element shifted into slot k
			// is not skipped.
			while (sceneEffects != null && k < sceneEffects.length) {
				sceneEffects[k].paint(g);
				if (sceneEffects[k].getFrame() < sceneEffects[k].getCurrentFrameCount() - 1) {
					if (GameCanvas.instance.frameCount % 5 == 0) {
						sceneEffects[k].advanceFrame(false);
					}
					k++;
					continue;
				}
				sceneEffects = ArrayUtil.removeAt(sceneEffects, k);
			}
			// The debug overlay draws map debug data, exit boxes in green and event trigger boxes
			// with their ids. A trigger box is red when its conditions are met by the finished
			// events and white otherwise. The current scene id is drawn at screen centre.
			if (GameConfig.debug) {
				g.translate(offsetX, offsetY);
				g.translate(-viewX, -viewY);
				if (map != null) {
					map.paintDebug(g);
				}
				g.setColor(0x7DF674);
				for (int i = 0; exitRects != null && i < exitRects.length; i++) {
					g.drawRect(exitRects[i][0], exitRects[i][1], exitRects[i][2], exitRects[i][3]);
				}
				EventData events = owner.events;
				if (GameConfig.debug) {
					for (int i = 0; events.triggers != null && i < events.triggers.length; i++) {
						if (ArrayUtil.checkFlags(SaveManager.finishedEvents, events.triggers[i].conditions)) {
							g.setColor(0xEE0000);
						} else {
							g.setColor(0xFFFFFF);
						}
						g.drawRect(events.triggers[i].rect[0], events.triggers[i].rect[1], events.triggers[i].rect[2],
								events.triggers[i].rect[3]);
						g.drawString("" + events.triggers[i].id, events.triggers[i].rect[0],
								events.triggers[i].rect[1], Graphics.TOP | Graphics.LEFT);
					}
				}
				CheckData.renderer.paintDebug(g);
				g.translate(viewX, viewY);
				g.translate(-offsetX, -offsetY);
				g.setColor(0xFF00);
				g.drawString("场景：" + sceneId, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2,
						Graphics.TOP | Graphics.HCENTER);
			}
			if (SaveManager.roleInfoUiOpen) {
				g.drawImage(barBgImg, panelX, panelY, Graphics.LEFT | Graphics.TOP);
				// The background HP bar rises at once but falls by one point every third frame, so
				// after a drop from 50 to 40 it trails the real bar for 30 frames.
				if (SaveManager.player.stats[1] > hpDisplay) {
					hpDisplay = SaveManager.player.stats[1];
				} else if (SaveManager.player.stats[1] < hpDisplay) {
					if (GameCanvas.instance.frameCount % 3 == 0) {
						hpDisplay--;
					}
				}
				// Bars are clipped in proportion to the stat: 30 HP of 120 on an 80-pixel bar
				// shows 80 * 30 / 120 = 20 pixels.
				ArrayUtil.clip(g, panelX + 2, panelY + 2, hpDisplay * barHpBgImg.getWidth() / SaveManager.player.stats[0],
						barHpBgImg.getHeight());
				g.drawImage(barHpBgImg, panelX + 2, panelY + 2, Graphics.LEFT | Graphics.TOP);
				ArrayUtil.resetClip(g);
				ArrayUtil.clip(g, panelX + 2, panelY + 2,
						SaveManager.player.stats[1] * barHpImg.getWidth() / SaveManager.player.stats[0],
						barHpImg.getHeight());
				// At half of max HP or below, the HP bar skips every fourth frame so it flashes; a
				// tired player's stamina bar flashes the same way.
				if (SaveManager.player.stats[1] <= SaveManager.player.stats[0] / 2) {
					if (GameCanvas.instance.frameCount % 4 != 0) {
						g.drawImage(barHpImg, panelX + 2, panelY + 2, Graphics.LEFT | Graphics.TOP);
					}
				} else {
					g.drawImage(barHpImg, panelX + 2, panelY + 2, Graphics.LEFT | Graphics.TOP);
				}
				ArrayUtil.resetClip(g);
				// The stamina bar sits 7 pixels below the HP bar and uses stats[3] of stats[2].
				ArrayUtil.clip(g, panelX + 2, panelY + 9,
						SaveManager.player.stats[3] * barPhyImg.getWidth() / SaveManager.player.stats[2],
						barPhyImg.getHeight());
				if (!SaveManager.player.isTired()) {
					g.drawImage(barPhyImg, panelX + 2, panelY + 9, Graphics.LEFT | Graphics.TOP);
				} else {
					if (GameCanvas.instance.frameCount % 4 != 0) {
						g.drawImage(barPhyImg, panelX + 2, panelY + 9, Graphics.LEFT | Graphics.TOP);
					}
				}
				ArrayUtil.resetClip(g);
				BaseScreen.drawFraction(g, SaveManager.player.stats[1], SaveManager.player.stats[0],
						panelX + 2 + ArrayUtil.digitWidth * 3, panelY + 2 + 2, Graphics.BOTTOM);
				if (SaveManager.isEndlessMode()) {
					// Endless mode shows the challenge score in place of the scene name.
					ArrayUtil.drawBorderedString(g, "挑战积分：" + owner.challengeScore, panelX, statusY, 0xC1EAFF, 0x191B1D,
							Graphics.LEFT | Graphics.TOP);
				} else {
					ArrayUtil.drawBorderedString(g, getSceneName(), panelX, statusY, 0xC1EAFF, 0x191B1D,
							Graphics.LEFT | Graphics.TOP);
				}
				HealthLayer.paint(g, 0, statusY2);
			}
			drawRadar(g, GameCanvas.instance.width - 3, 3, Graphics.RIGHT | Graphics.TOP);
			if (SaveManager.sysUiOpen) {
				g.drawImage(menuIconImg, 3, GameCanvas.instance.height - 3, Graphics.BOTTOM | Graphics.LEFT);
			}
			paintWeapon(g);
			if (SaveManager.shortCutUiOpen) {
				g.drawImage(but7Img, otherWeaponX, otherWeaponY - smallWeaponImg.getHeight() / 6,
						Graphics.BOTTOM | Graphics.RIGHT);
				// The shortcut item's icon is drawn with a flag telling whether any are held, and
				// its count is drawn beneath.
				if (SaveManager.player.getShortcutItem() > 0) {
					short pos = GameData.indexOfShort(GameData.itemIds, SaveManager.player.getShortcutItem());
					BaseScreen.drawIcon(g, GameData.itemIcons[pos], otherWeaponX - 3,
							otherWeaponY - smallWeaponImg.getHeight() / 6 - but7Img.getHeight() + 16,
							Graphics.RIGHT | Graphics.TOP, Inventory.countItem(SaveManager.player.getShortcutItem()) > 0);
					ArrayUtil.drawNumber(g, (byte) 1, Inventory.countItem(SaveManager.player.getShortcutItem()),
							otherWeaponX - 3 - 1,
							otherWeaponY - smallWeaponImg.getHeight() / 6 - but7Img.getHeight() + 16 + 23,
							Graphics.RIGHT | Graphics.TOP);
				}
			}
			paintMessages(g);
			if (SaveManager.findUiOpen) {
				g.drawImage(but3Img, panelX, findButtonY, Graphics.LEFT | Graphics.TOP);
			}
			CheckData.renderCountdown(g);
			CheckData.renderTimer(g);
		}
		// turnIndex runs 0, 1, 2, 3, 4 and back to 0, one step per paint, so it cycles only while
		// firstBuffer is set.
		if (GameData.firstBuffer) {
			turnIndex++;
			if (turnIndex > 4) {
				turnIndex = 0;
			}
		}
	}

	// In debug mode only one layer group is painted per frame.
	private boolean isTurn(int turn) {
		// With GameData.firstBuffer set, only the group equal to turnIndex passes, so one of the
		// five groups is drawn per paint; otherwise every group passes.
		boolean ret = true;
		if (GameData.firstBuffer) {
			if (GameData.firstBuffer) {
				ret = (turn == turnIndex);
			}
		}
		return ret;
	}

	/**
	 * Loads a map-positioned effect and the animation frames at which tickFocus advances; paint
	 * draws it each frame until tickFocus clears it.
	 */
	public static void startFocusEffect(String effect, int x, int y, int[] frames) {
		focusEffect = ArrayUtil.loadAnimation(null, effect, -1, true);
		focusEffect.setPosition(x, y);
		focusFrames = frames;
		focusActive = true;
	}

	/**
	 * Advances focusIndex when the given frame equals the next listed frame and stamps the time.
	 * After the last listed frame it clears the effect, starts event channel 0 and returns false.
	 * With frames {5, 12}, a call with 5 moves to index 1; a call with 12 moves to 2, which ends
	 * the focus.
	 */
	public static boolean tickFocus(int frame) {
		if (focusActive) {
			if (frame == focusFrames[focusIndex]) {
				focusStartTime = System.currentTimeMillis();
				focusIndex++;
			}
			if (focusIndex > focusFrames.length - 1) {
				focusActive = false;
				focusEffect = null;
				focusFrames = null;
				focusStartTime = 0;
				focusIndex = 0;
				GameCanvas.instance.mainScreen.events.start(0);
			}
		}
		return focusActive;
	}

	/**
	 * Each hint starts with 10 ticks of life; type selects the colour pair used in paintMessages.
	 * A null text is only logged.
	 */
	public final void addItemHint(String text, int type) {
		if (text != null) {
			messages = ArrayUtil.append(messages, text);
			messageTtl = ArrayUtil.append(messageTtl, 10);
			messageColors = ArrayUtil.append(messageColors, type);
		} else {
			System.out.println("物品提示加入失败： " + text);
		}
	}

	/**
	 * Draws the log bottom-up, newest last. Entry i sits lineHeight * (count - 1 - i) above the
	 * bottom: with 3 messages and 12-pixel lines, the oldest is 24 pixels up. Rows that would rise
	 * above logHeight are not drawn but still age.
	 */
	private void paintMessages(Graphics g) {
		if (messages != null) {
			int i = 0;
			while (messages != null && i < messages.length) {
				int y = ArrayUtil.lineHeight * (messages.length - 1 - i);
				if (logHeight - ArrayUtil.lineHeight - y >= 0) {
					if (GameConfig.alphaFill) {
						// The translucent background is stacked once per remaining tick, so a
						// fresh hint has ten layers and the box fades as the count drops.
						for (int j = 0; j < messageTtl[i]; j++) {
							ArrayUtil.fillAlphaRect(g, panelX, logTopY + logHeight - ArrayUtil.lineHeight - y,
									ArrayUtil.font.stringWidth(messages[i]) + 4, ArrayUtil.lineHeight, 0x1B2327, 20);
						}
					}
					// Text disappears for the last two ticks, leaving only the fading background.
					if (messageTtl[i] >= 2) {
						if (GameConfig.alphaFill) {
							if (messageColors[i] == 0) {
								g.setColor(0x98B8C8);
							} else if (messageColors[i] == 1) {
								g.setColor(0xC89898);
							}
						} else {
							if (messageColors[i] == 0) {
								g.setColor(0x93CBE5);
							} else if (messageColors[i] == 1) {
								g.setColor(0xE88888);
							}
						}
						g.drawString(messages[i], panelX + 2, logTopY + logHeight - y, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				boolean remove = true;
				// Every fifth frame each entry loses a tick; one already at 0 is removed instead,
				// and i is not advanced so the shifted entry is handled next. A hint therefore
				// lasts 11 ticks, about 55 frames.
				if (GameCanvas.instance.frameCount % 5 == 0) {
					if (messageTtl[i] > 0) {
						messageTtl[i]--;
					} else {
						messages = ArrayUtil.removeAt(messages, i);
						messageTtl = ArrayUtil.removeAt(messageTtl, i);
						messageColors = ArrayUtil.removeAt(messageColors, i);
						remove = false;
					}
				}
				if (remove) {
					i++;
				}
			}
		}
	}

	/**
	 * Only starts the animation; the actual switch happens in paintWeapon when the animation ends.
	 */
	public final void startWeaponSwitch() {
		if (SaveManager.player.canSwitchWeapon()) {
			switchingWeapon = true;
		}
	}

	/**
	 * Drawn only when the weapon UI is open and the active slot holds a weapon. Kind 1 weapons and
	 * unlimited-ammo equipment show the infinite-ammo image. Others show "clip/stock"
	 * right-aligned at ammoX, then a row of bullet icons and the button image.
	 */
	private void paintWeapon(Graphics g) {
		if (SaveManager.weaponUiOpen) {
			if (SaveManager.player.slots[SaveManager.player.activeSlot] == null) {
				return;
			}
		} else {
			return;
		}
		Unit current = (Unit) SaveManager.player.slots[SaveManager.player.activeSlot];
		if (current.kind == 1) {
			ArrayUtil.drawFrame(g, weaponRightImg, weaponRightImg.getWidth(), weaponRightImg.getHeight(), 0,
					weaponLeftX, weaponLeftY, Graphics.BOTTOM | Graphics.RIGHT, 2);
			g.drawImage(weaponRightImg, hudRightX, hudBottomY, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(infiniteAmmoImg, ammoX, ammoY, Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			if (Equipment.isUnlimited()) {
				ArrayUtil.drawFrame(g, weaponRightImg, weaponRightImg.getWidth(), weaponRightImg.getHeight(), 0,
						weaponLeftX, weaponLeftY, Graphics.BOTTOM | Graphics.RIGHT, 2);
				g.drawImage(weaponRightImg, hudRightX, hudBottomY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(infiniteAmmoImg, ammoX, ammoY, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				short clipCount = current.getClipAmmo();
				short stockCount = Inventory.countItem(current.ammoType);
				// The stock count ends at ammoX, the slash glyph sits left of it, and the clip
				// count sits left of the slash. With stock 120 and 6-pixel digits, slashPos =
				// ammoX - 18 and numPos = ammoX - 24.
				short slashPos = (short) (ammoX - ArrayUtil.digitCount(stockCount) * ArrayUtil.digitWidth);
				short numPos = (short) (slashPos - ArrayUtil.digitWidth);
				g.drawImage(weaponLeftImg, weaponLeftX, weaponLeftY, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(weaponRightImg, hudRightX, hudBottomY, Graphics.BOTTOM | Graphics.RIGHT);
				if (current.isReloading()) {
					g.drawImage(reloadingImg, ammoX, ammoY, Graphics.BOTTOM | Graphics.RIGHT);
				} else {
					ArrayUtil.drawNumber(g, (byte) 1, stockCount, ammoX, ammoY, Graphics.BOTTOM | Graphics.RIGHT);
					ArrayUtil.drawGlyph(g, (byte) 1, 10, slashPos, ammoY, Graphics.BOTTOM | Graphics.RIGHT);
					ArrayUtil.drawNumber(g, (byte) 1, clipCount, numPos, ammoY, Graphics.BOTTOM | Graphics.RIGHT);
					short type = GameData.indexOfShort(GameData.bulletIds, current.ammoType);
					// The bullet image is reloaded only when the ammo type changes. An ammo id
					// missing from the ammo table gives a negative index here.
					if (bulletType != type) {
						bulletType = type;
						bulletImage = ArrayUtil.loadImage(null, "/sys/" + GameData.bulletImageFiles[type], -1, true);
					}
					// At most the ammo's clip size of bullet icons are drawn, however large the clip
					// count is.
					short max = (short) Math.min(clipCount, GameData.bulletClipSizes[type]);
					for (int i = 0; i < max; i++) {
						g.drawImage(bulletImage, bulletX - i * bulletImage.getWidth(), bulletY,
								Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
				g.drawImage(but9Img, weaponLeftX - weaponLeftImg.getWidth() - 20, GameCanvas.instance.height,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		// The big icon rises one pixel per paint to 2, then drops 4 per paint through -2, -6 and
		// -10. At -10 the weapon is switched and the state resets, so one switch takes about seven
		// paints. The small icon moves by the opposite offset.
		if (switchingWeapon) {
			if (!switchFalling) {
				if (switchOffset < 2) {
					switchOffset++;
				} else {
					switchFalling = true;
				}
			} else {
				if (switchOffset > -8) {
					switchOffset -= 4;
				} else {
					SaveManager.player.switchWeapon();
					switchOffset = 0;
					switchFalling = false;
					switchingWeapon = false;
				}
			}
		}
		// Icon sheets hold eight frames stacked vertically, and iconFrame picks one row.
		ArrayUtil.drawFrame(g, bigWeaponImg, bigWeaponImg.getWidth(), bigWeaponImg.getHeight() / 8, current.iconFrame,
				weaponIconX, weaponIconY + switchOffset, Graphics.BOTTOM | Graphics.RIGHT, 0);
		// The second weapon and the arrows are shown only when both slots are filled.
		if (SaveManager.player.slots[0] != null && SaveManager.player.slots[1] != null) {
			Unit other = (Unit) SaveManager.player.slots[SaveManager.player.activeSlot == 0 ? 1 : 0];
			ArrayUtil.drawFrame(g, smallWeaponImg, smallWeaponImg.getWidth(), smallWeaponImg.getHeight() / 8,
					other.iconFrame, otherWeaponX, otherWeaponY - switchOffset, Graphics.BOTTOM | Graphics.RIGHT, 0);
			g.drawImage(arrowDownImg, arrowX, arrowDownY, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(arrowUpImg, arrowX, arrowUpY, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Hit-tests touches against the HUD buttons in order: radar or its button, find button,
	 * shortcut button, then the button left of the weapon panel. The first hit is sent to the
	 * owner as number key 1, 3, 7 or 9. Each rectangle repeats the position used in paint, so
	 * moving a button means changing both.
	 */
	public final void handleTouch(int x, int y) {
		short[] radarRect;
		if (SaveManager.allowShowRadar) {
			radarRect = new short[] { (short) (GameCanvas.instance.width - radarSize), 0, radarSize,
					radarSize };
		} else {
			radarRect = new short[] { (short) (GameCanvas.instance.width - but1Img.getWidth()), 0,
					(short) but1Img.getWidth(), (short) but1Img.getHeight() };
		}
		if (ArrayUtil.contains(x, y, radarRect)) {
			owner.onCommand(Canvas.KEY_NUM1);
			return;
		}
		if (ArrayUtil.contains(x, y, new short[] { panelX, findButtonY, (short) but3Img.getWidth(),
				(short) but3Img.getHeight() })) {
			owner.onCommand(Canvas.KEY_NUM3);
			return;
		}
		if (ArrayUtil.contains(x, y, new short[] { (short) (otherWeaponX - but7Img.getWidth()),
				(short) (otherWeaponY - smallWeaponImg.getHeight() / 6 - but7Img.getHeight()), (short) but7Img.getWidth(),
				(short) but7Img.getHeight() })) {
			owner.onCommand(Canvas.KEY_NUM7);
			return;
		}
		if (ArrayUtil.contains(x, y, new short[] { (short) (weaponLeftX - weaponLeftImg.getWidth() - 20 - but9Img.getWidth()),
				(short) (GameCanvas.instance.height - but9Img.getHeight()), (short) but9Img.getWidth(),
				(short) but9Img.getHeight() })) {
			owner.onCommand(Canvas.KEY_NUM9);
		}
	}

	/**
	 * Game-over sequence. The screen is cleared and the player is drawn at its map position. Step
	 * 0 waits for the player's animation to end, then restores 35 frames per second, loads the
	 * died effect and builds the menu. Step 1 plays the effect every second frame. Step 2 draws
	 * the menu.
	 */
	public final void drawGameOver(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
		g.translate(offsetX + animOffsetX, offsetY + animOffsetY);
		g.translate(-viewX, -viewY);
		SaveManager.player.paint(g);
		g.translate(viewX, viewY);
		g.translate(-offsetX - animOffsetX, -offsetY - animOffsetY);
		if (deathState == 0) {
			if (SaveManager.player.animation.getFrame() >= SaveManager.player.animation
					.getCurrentFrameCount() - 1) {
				GameCanvas.instance.setFrameRate(35);
				diedEffect = ArrayUtil.loadAnimation(diedEffect, "/battle/died.av", 0, true);
				diedEffect.setPosition(GameCanvas.instance.width / 2, GameCanvas.instance.height / 3);
				String[] items;
				if (SaveManager.isEndlessMode()) {
					items = new String[] { "原地复活", "上传积分", "重新开始", "回主菜单" };
				} else {
					items = new String[] { "原地复活", "读取存档", "回主菜单" };
				}
				// The revive entry is dropped when GameData.editionMismatch is false.
				if (!GameData.editionMismatch) {
					items = ArrayUtil.removeAt(items, 0);
				}
				// The menu holds about four characters plus 40 pixels of padding. Height is one
				// line per item with 2-pixel gaps and 20 pixels of padding: 3 items of 14 pixels
				// give 42 + 4 + 20 = 66.
				menuW = (ArrayUtil.charWidth << 2) + 40;
				menuX = (GameCanvas.instance.width - menuW) / 2;
				menuH = ArrayUtil.lineHeight * items.length + 2 * (items.length - 1) + 20;
				menuY = (GameCanvas.instance.height - menuH) / 2;
				menu = new ScrollPanel((byte) 0, menuX + 5, menuY + 10, menuW - 10, menuH - 20, 2);
				menu.addItems(items);
				deathState++;
				return;
			}
		} else if (deathState == 1 || deathState == 2) {
			// While CheckData.inFight is set the effect is hidden, and step 2 starts event channel
			// 0 in place of drawing the menu.
			if (!CheckData.inFight) {
				diedEffect.paint(g);
			}
			if (deathState == 1) {
				if (GameCanvas.instance.frameCount % 2 == 0) {
					diedEffect.advanceFrame(false);
				}
				if (diedEffect.getFrame() >= diedEffect.getCurrentFrameCount() - 1) {
					deathState++;
					return;
				}
			} else {
				if (CheckData.inFight) {
					GameCanvas.instance.mainScreen.events.start(0);
					return;
				}
				BaseScreen.drawPanel(g, menuX, menuY, menuW, menuH);
				menu.paint(g);
			}
		}
	}

	/**
	 * Drops to 10 frames per second and sets the main screen's sub-state to 4; drawGameOver raises
	 * the rate again once the death animation ends.
	 */
	public static void startGameOver() {
		GameCanvas.instance.setFrameRate(10);
		GameCanvas.instance.mainScreen.subState = 4;
	}

	/**
	 * Menu keys count only once the menu is shown in deathState 2 and no event is active. Up and
	 * down move the selection.
	 */
	public final void handleMenuKey(int key) {
		if (deathState != 2 || CheckData.inFight) {
			return;
		}
		if (key == KeyCode.leftSoftCode || key == Canvas.FIRE || key == Canvas.KEY_NUM3) {
			// Actions are chosen by comparing the selected item's label with the same strings used
			// to build the menu in drawGameOver.
			if (menu.getSelectedName().equals("原地复活")) {
				BaseScreen.setScreenMode(PurchaseScreen.TYPE_REVIVE);
			} else if (menu.getSelectedName().equals("读取存档")) {
				SaveManager.setSaveAllowed(false);
			} else if (menu.getSelectedName().equals("回主菜单")) {
				GameCanvas.instance.startGame();
			} else if (menu.getSelectedName().equals("上传积分")) {
				ChallengeRank.requestMyRank(new ServerResultHandler());
			} else if (menu.getSelectedName().equals("重新开始")) {
				GameCanvas.instance.showMainScreen();
			}
		} else if (key == Canvas.UP || key == Canvas.DOWN) {
			menu.moveSelection(key, false);
		}
	}

	/**
	 * Clears the death menu state only if a died effect was loaded, so the next death starts again
	 * at step 0.
	 */
	private void reset() {
		if (diedEffect != null) {
			diedEffect = null;
			menuX = 0;
			menuY = 0;
			menuW = 0;
			menuH = 0;
			menu = null;
			deathState = 0;
		}
	}

	/**
	 * Shown only with the map UI open. If the radar is allowed, it draws a scaled minimap to the
	 * left of x; otherwise only the radar button image is drawn. Dot positions are resampled each
	 * time the blink turns on, so visible dots are a snapshot up to 500 ms old.
	 */
	private void drawRadar(Graphics g, int x, int y, int anchor) {
		if (SaveManager.mapUiOpen) {
			if (SaveManager.allowShowRadar) {
				int radarX = x - radarW;
				if (System.currentTimeMillis() - blinkTime >= blinkInterval) {
					blinkOn = !blinkOn;
					if (blinkOn) {
						radarTypes = null;
						radarXs = null;
						radarYs = null;
						Fighter fighter;
						for (int k = 0; k < CheckData.renderer.objects.length; k++) {
							// Only renderer objects of type 1 are treated as fighters; neutral
							// ones appear only once revealed.
							if (CheckData.renderer.objects[k] != null && CheckData.renderer.objects[k].type == 1) {
								fighter = ((Fighter) CheckData.renderer.objects[k]);
								if (fighter != null && (fighter.team != Fighter.NEUTRAL || ((CombatRole) fighter).isRevealed())) {
									radarTypes = ArrayUtil.append(radarTypes, fighter.team);
									radarXs = ArrayUtil.append(radarXs, radarX + fighter.x / radarScale);
									radarYs = ArrayUtil.append(radarYs, 3 + fighter.y / radarScale);
								}
							}
						}
						blinkInterval = 500;
					} else {
						blinkInterval = 200;
					}
					blinkTime = System.currentTimeMillis();
				}
				// Layers: translucent background, map rect layer 1 in grey, exits in green, then
				// blinking dots in team colours and a border.
				ArrayUtil.fillAlphaRect(g, radarX, 3, radarW, radarH, 0xD4D4D4, 60);
				drawRects(g, map.getRects(1), radarX, 3, 0x5E5E5E);
				for (byte j = 0; exitRects != null && j < exitRects.length; j++) {
					drawRects(g, exitRects[j], radarX, 3, 0x1FE047);
				}
				if (blinkOn) {
					for (int ri = 0; radarXs != null && radarYs != null && ri < radarXs.length; ri++) {
						// Dots are kept only inside the radarSize square at the radar origin.
						if (ArrayUtil.intersects(radarX, 3, radarSize, radarSize, radarXs[ri], radarYs[ri], 0, 0)) {
							byte radarType = radarTypes[ri];
							short dotX = radarXs[ri];
							short dotY = radarYs[ri];
							if (radarType == Fighter.FRIEND) {
								g.setColor(0x0A86DF);
							} else if (radarType == Fighter.ENEMY) {
								g.setColor(0xFF0000);
							} else if (radarType == Fighter.NEUTRAL) {
								g.setColor(0xF7BB69);
							}
							g.fillRect(dotX - 2, dotY - 2, 3, 3);
						}
					}
				}
				g.setColor(0xC1EAFF);
				ArrayUtil.drawBorder(g, radarX - 2, 3 - 2, radarW + 4, radarH + 4);
				return;
			}
			g.drawImage(but1Img, GameCanvas.instance.width, 0, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Scales flat x, y, w, h quadruples into radar space. Sizes get one extra pixel when positive
	 * and are at least 1. With scale 10, width 25 becomes 2 + 1 = 3 and width 5 becomes 1. A
	 * trailing partial quadruple is ignored by the loop bound.
	 */
	private void drawRects(Graphics g, short[] rects, int radarX, int radarY, int color) {
		if (rects != null) {
			g.setColor(color);
			for (short j = 0; j < rects.length - 3; j += 4) {
				short x = (short) (radarX + rects[j] / radarScale);
				short y = (short) (radarY + rects[j + 1] / radarScale);
				short w = (short) (rects[j + 2] / radarScale + (rects[j + 2] / radarScale > 0 ? 1 : 0));
				short h = (short) (rects[j + 3] / radarScale + (rects[j + 3] / radarScale > 0 ? 1 : 0));
				g.fillRect(x, y, w == 0 ? 1 : w, h == 0 ? 1 : h);
			}
		}
	}

	/**
	 * A value of 1000 in either slot means the exit has no destination. Accepted data is kept for
	 * load, and the owner starts loading. {1000, 1000} is ignored without a message; {5, 1000}
	 * logs error code 5.
	 */
	public final void setChangeSceneData(short[] data) {
		if (data != null && data[0] != 1000 && data[1] != 1000) {
			changeSceneData = data;
			owner.startLoading();
		} else {
			if (data == null) {
				System.out.println("换场景数据为空");
			} else {
				if (data[0] != 1000 || data[1] != 1000) {
					System.out.println("无效换场景碰撞框 错误码：" + data[0]);
				}
			}
		}
	}

	/**
	 * Rebuilds the scene from changeSceneData and reports progress from 20 to 100 to the loading
	 * screen. Without pending data it uses the endless or story default. Everything from the
	 * previous scene is released, and the player is placed before the subsystems, map, camera,
	 * music, radar and events are loaded.
	 */
	public final void load(LoadingScreen ls) {
		ls.setTarget(20);
		if (changeSceneData == null) {
			if (SaveManager.isEndlessMode()) {
				changeSceneData = GameData.existDefaults;
			} else {
				changeSceneData = GameData.storyDefaults;
			}
		}
		releaseScene();
		try {
			// Releases memory between scenes: a collection is requested, then a 200 ms pause
			// follows.
			System.gc();
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ls.setTarget(60);
		short mapIndex = GameData.indexOfShort(sceneIds, changeSceneData[0]);
		short linkIndex = GameData.indexOfShort(sceneNumbers, changeSceneData[0]);
		short pointIndex;
		// Entry points are 1-based: {12, 2} reads row 1 of scene 12's entry table for x, y and
		// direction.
		pointIndex = (short) (changeSceneData[1] - 1);
		ls.setTarget(65);
		short x = scenePathLinks[linkIndex][pointIndex][0];
		short y = scenePathLinks[linkIndex][pointIndex][1];
		short dir = scenePathLinks[linkIndex][pointIndex][2];
		// keepPosition is a one-shot flag that leaves the player where it stands for this load
		// only.
		if (SaveManager.player.keepPosition) {
			SaveManager.player.keepPosition = false;
		} else {
			SaveManager.player.setPosition(x, y);
			SaveManager.player.setDirection(dir % 4);
			SaveManager.player.setState((byte) 0);
		}
		// The player is taken out of the renderer while the action pairs are set and then added
		// back. The two arrays are read position by position, pairing 0 with 1, 4 with 5 and so
		// on.
		CheckData.renderer.remove(SaveManager.player);
		Renderer.setActionPairs(new int[] { 0, 1, 4, 5, 12, 13, 28, 29, 33, 34, 36, 37, 41, 42, 44, 45, 48, 50, 49, 51, 52,
				53, 56, 58, 57, 59, 60, 61, 64, 66, 65, 67, 68, 69, 72, 74, 73, 75, 76, 77, 80, 82, 81, 83, 84, 85, 88, 90,
				89, 91, 92, 93, 96, 98, 97, 99, 100, 101, 104, 106, 108, 109, 112, 114, 113, 115, 116, 117, 120, 122, 121,
				123, 16, 17, 20, 21 }, new int[] { 1, 0, 5, 4, 13, 12, 29, 28, 28, 28, 37, 36, 36, 36, 45, 44, 50, 48, 51,
						49, 53, 52, 58, 56, 59, 57, 61, 60, 66, 64, 67, 66, 69, 68, 74, 72, 75, 73, 77, 76, 82, 80, 83, 81,
						85, 84, 90, 88, 91, 89, 93, 92, 98, 96, 99, 97, 101, 100, 106, 104, 109, 108, 114, 112, 115, 113,
						117, 116, 122, 120, 123, 121, 17, 16, 21, 20 });
		CheckData.renderer.add(new Fighter[] { SaveManager.player });
		ls.setTarget(75);
		ParticleLayer.loadScene(changeSceneData[0]);
		StageData.loadScene(changeSceneData[0]);
		ItemData.loadScene(changeSceneData[0]);
		MechData.loadScene(changeSceneData[0]);
		CombatRole.enterArea(changeSceneData[0]);
		short pos = GameData.indexOfShort(sceneIds, changeSceneData[0]);
		// A scene with an empty building column loads no building file into the renderer.
		if (!"".equals(sceneBuildings[pos])) {
			CheckData.renderer.setPhase(SaveManager.phase);
			CheckData.renderer.setFlags(SaveManager.finishedEvents);
			CheckData.renderer.load("/building/" + sceneBuildings[pos] + ".dat", "/sprite/", "/sprite/pics");
		}
		ls.setTarget(80);
		map = new TileMap();
		map.load("/map/" + sceneMaps[mapIndex]);
		map.loadTiles("pics", 0);
		mapWidth = map.getWidth();
		mapHeight = map.getHeight();
		// Maps smaller than the screen are centred: a 200-wide map on a 240-wide screen gets
		// offsetX 20.
		offsetX = 0;
		if (mapWidth < GameCanvas.instance.width) {
			offsetX = (short) ((GameCanvas.instance.width - mapWidth) / 2);
		}
		offsetY = 0;
		if (mapHeight < GameCanvas.instance.height) {
			offsetY = (short) ((GameCanvas.instance.height - mapHeight) / 2);
		}
		// Optional focus: kind 0 scrolls to point ([3], [4]), and kind 1 follows the role whose id
		// is [3].
		if (changeSceneData.length > 2) {
			if (changeSceneData[2] == 0) {
				focusAt(changeSceneData[3], changeSceneData[4], SaveManager.player.speed, false);
			} else if (changeSceneData[2] == 1) {
				Fighter target = CheckData.findRoleById(changeSceneData[3]);
				if (target != null) {
					focusOnActor(target, SaveManager.player.speed, false);
				} else {
					System.out.println("焦点对象不存在");
				}
			}
		}
		// The first view jumps straight to the clamped target, using the same clamp as update, so
		// the new scene does not scroll in.
		short tX = 0;
		short tY = 0;
		if (hasFocusOverride) {
			if (focusMode == 0) {
				tX = focusX;
				tY = focusY;
			} else if (focusMode == 1) {
				tX = focusActor.x;
				tY = focusActor.y;
			}
		} else {
			tX = SaveManager.player.x;
			tY = SaveManager.player.y;
		}
		viewX = (short) (tX - GameCanvas.instance.width / 2);
		viewY = (short) (tY - GameCanvas.instance.height / 2);
		viewW = GameCanvas.instance.width <= mapWidth ? GameCanvas.instance.width : mapWidth;
		viewH = GameCanvas.instance.height <= mapHeight ? GameCanvas.instance.height : mapHeight;
		if (viewX < 0) {
			viewX = 0;
		} else if (viewX > mapWidth - GameCanvas.instance.width) {
			viewX = (short) (mapWidth - GameCanvas.instance.width);
			if (viewX < 0) {
				viewX = 0;
			}
		}
		if (viewY < 0) {
			viewY = 0;
		} else if (viewY > mapHeight - GameCanvas.instance.height) {
			viewY = (short) (mapHeight - GameCanvas.instance.height);
			if (viewY < 0) {
				viewY = 0;
			}
		}
		map.setView(viewX, viewY, viewW, viewH);
		blockRects = map.getRects(4);
		wallRects = map.getRects(5);
		CheckData.renderer.setView(viewX, viewY, viewW, viewH);
		ls.setTarget(85);
		// A music id missing from the music table pauses music; a known one plays only when music
		// is allowed.
		byte musicId = sceneMusicIds[mapIndex];
		short musicPos;
		if ((musicPos = GameData.indexOfShort(GameData.musicIds, musicId)) >= 0) {
			String music = GameData.musicFiles[musicPos];
			if (GameConfig.allowMusic) {
				GameCanvas.playMusic("/music/" + music);
			}
		} else {
			GameCanvas.pauseMusic();
		}
		// Radar scale: the larger map side rounded up to a multiple of the radar size.
		byte remainderX = (byte) (mapWidth % radarSize);
		byte remainderY = (byte) (mapHeight % radarSize);
		short span = (short) Math.max((short) (mapWidth - remainderX + (remainderX > 0 ? radarSize : 0)),
				(short) (mapHeight - remainderY + (remainderY > 0 ? radarSize : 0)));
		// For a 500×300 map and radarSize 80, the rounded span is max(560, 320) = 560, so the
		// scale is 7. radarW is 80 - 60/7 = 72, and radarH is 80 - 260/7 = 43.
		radarScale = (short) (span / radarSize);
		radarW = (short) (radarSize - (span - mapWidth) / radarScale);
		radarH = (short) (radarSize - (span - mapHeight) / radarScale);
		ls.setTarget(90);
		// A fresh event set is created for each scene and started with the scene id.
		owner.events = new EventData();
		owner.events.start(changeSceneData[0]);
		ls.setTarget(95);
		sceneId = changeSceneData[0];
		sceneIndex = GameData.indexOfShort(sceneIds, sceneId);
		if (sceneNumbers != null) {
			short linkPos = GameData.indexOfShort(sceneNumbers, changeSceneData[0]);
			exitRects = sceneAreaLinks[linkPos];
		}
		// Clearing held keys stops keys pressed during loading from carrying into the new scene.
		GameCanvas.instance.heldKeys = null;
		// With firstBuffer set, the loader finishes and then waits five 2-second steps, reporting
		// 96 to 100, before clearing the flag.
		if (GameData.firstBuffer) {
			ls.finish();
			for (int j = 1; j <= 5; j++) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ls.setTarget(j + 95);
			}
			GameData.firstBuffer = false;
		} else {
			ls.setTarget(100);
		}
	}

	/**
	 * Moves the map and renderer views so (x, y) is centred, without clamping and without storing
	 * viewX or viewY, so the next update brings the camera back.
	 */
	public final void setViewCenter(int x, int y) {
		int sx = x - GameCanvas.instance.width / 2;
		int sy = y - GameCanvas.instance.height / 2;
		if (map != null) {
			map.setView(sx, sy, viewW, viewH);
		}
		if (CheckData.renderer != null) {
			CheckData.renderer.setView(sx, sy, viewW, viewH);
		}
	}

	/**
	 * Repeats the target computation and clamp from update and reports whether the camera has
	 * reached the target.
	 */
	public final boolean isViewCentered() {
		short tX = 0;
		short tY = 0;
		if (hasFocusOverride) {
			if (focusMode == 0) {
				tX = focusX;
				tY = focusY;
			} else if (focusMode == 1) {
				tX = focusActor.x;
				tY = focusActor.y;
			}
		} else {
			tX = SaveManager.player.x;
			tY = SaveManager.player.y;
		}
		tX = (short) (tX - GameCanvas.instance.width / 2);
		tY = (short) (tY - GameCanvas.instance.height / 2);
		if (tX < 0) {
			tX = 0;
		} else if (tX > mapWidth - GameCanvas.instance.width) {
			tX = (short) (mapWidth - GameCanvas.instance.width);
			if (tX < 0) {
				tX = 0;
			}
		}
		if (tY < 0) {
			tY = 0;
		} else if (tY > mapHeight - GameCanvas.instance.height) {
			tY = (short) (mapHeight - GameCanvas.instance.height);
			if (tY < 0) {
				tY = 0;
			}
		}
		if (viewX == tX && viewY == tY) {
			return true;
		}
		return false;
	}

	/**
	 * Runs the dialogue script for nearbyRole from /bin/s<sceneId>c.txt. The first group whose
	 * phase list is missing or exactly {0} is the default; the first group whose list contains
	 * SaveManager.phase replaces it. With groups {0} and {2, 3}, phase 3 runs group 2 and phase 5
	 * runs group 1. Any script found is run.
	 */
	public final void startSceneScript() {
		String battleData;
		if ((battleData = ArrayUtil.readText("/bin/s" + sceneId + "c.txt")) != null) {
			String roleData = null;
			byte amount;
			roleData = ArrayUtil.section(battleData, "role" + nearbyRole.roleId + ":",
					"role" + nearbyRole.roleId + "End");
			amount = ArrayUtil.getByte(roleData, "amount");
			byte[] phase;
			String group = null;
			String[][] script = null;
			boolean match = false;
			byte t = 0;
			for (; t < amount; t++) {
				if ((phase = ArrayUtil.getBytes(
						(group = ArrayUtil.section(roleData, "group" + (t + 1) + ":", "group" + (t + 1) + "End")),
						"phase")) == null || (phase != null && phase.length == 1 && phase[0] == 0)) {
					script = ArrayUtil.parseSection(group, "script:", "scriptEnd", null, "\t");
					break;
				}
			}
			match = false;
			t = 0;
			for (; t < amount; t++) {
				if (ArrayUtil.contains((phase = ArrayUtil.getBytes(
						(group = ArrayUtil.section(roleData, "group" + (t + 1) + ":", "group" + (t + 1) + "End")),
						"phase")), SaveManager.phase)) {
					script = ArrayUtil.parseSection(group, "script:", "scriptEnd", null, "\t");
					match = true;
					break;
				}
			}
			if ((!match && script != null)) {
				match = true;
			}
			if (match && script != null) {
				Row row = new Row();
				row.table = script;
				GameCanvas.instance.mainScreen.events.runScript(row);
			}
		}
	}

	public final String getSceneName() {
		return sceneNames[sceneIndex];
	}

	public final byte getDifficulty() {
		return sceneDifficulties[sceneIndex];
	}

	/**
	 * Moves to the next scene row, entry point 1; after the last row it wraps to the first, so
	 * with 10 scenes index 9 goes to 0.
	 */
	public final void nextScene() {
		short nextIndex = (short) (sceneIndex + 1);
		if (nextIndex > sceneIds.length - 1) {
			nextIndex = 0;
		}
		setChangeSceneData(new short[] { sceneIds[nextIndex], 1 });
	}

	public final short getSceneId() {
		return sceneId;
	}

	/**
	 * The world-map region (scene.txt's level column) that the current scene belongs to.
	 */
	public final int getMapId() {
		return sceneLevels[sceneIndex];
	}

	/**
	 * Makes update follow a fixed map point at the given speed; with instant set, update starts
	 * event channel 0 once the camera arrives.
	 */
	public static void focusAt(int x, int y, int speed, boolean instant) {
		focusMode = 0;
		focusX = (short) x;
		focusY = (short) y;
		hasFocusOverride = true;
		instantScroll = instant;
		scrollSpeed = (short) speed;
	}

	/**
	 * Same as focusAt, but update reads the actor's position every frame.
	 */
	public static void focusOnActor(Fighter actor, int speed, boolean instant) {
		focusMode = 1;
		focusActor = actor;
		hasFocusOverride = true;
		instantScroll = instant;
		scrollSpeed = (short) speed;
	}

	/**
	 * Returns the camera to the player at the player's speed and stops the player; this does
	 * nothing while no player exists.
	 */
	public static void clearFocus(boolean instant) {
		if (SaveManager.player != null) {
			hasFocusOverride = false;
			focusX = 0;
			focusY = 0;
			focusActor = null;
			focusMode = -1;
			instantScroll = instant;
			SaveManager.player.setState((byte) 0);
			scrollSpeed = SaveManager.player.speed;
		}
	}

	/**
	 * Reads the view of the main screen's instance rather than any particular caller's, so these
	 * helpers convert map coordinates to that screen's coordinates.
	 */
	public static short[] getViewOrigin() {
		return new short[] { GameCanvas.instance.mainScreen.hud.viewX,
				GameCanvas.instance.mainScreen.hud.viewY };
	}

	public static short toLocalX(int x) {
		return (short) (x - GameCanvas.instance.mainScreen.hud.viewX);
	}

	public static short toLocalY(int y) {
		return (short) (y - GameCanvas.instance.mainScreen.hud.viewY);
	}

	/**
	 * Names in SaveManager.cnIds take precedence over the role table, so a renamed role shows its
	 * saved name.
	 */
	public static String getRoleName(short templateId) {
		String ret = null;
		if (ArrayUtil.contains(SaveManager.cnIds, templateId)) {
			for (int i = 0; i < SaveManager.cnIds.length; i++) {
				if (SaveManager.cnIds[i] == templateId) {
					ret = SaveManager.cnNames[i];
					break;
				}
			}
		} else {
			short pos = GameData.indexOfShort(roleIds, templateId);
			ret = roleNames[pos];
		}
		return ret;
	}

	/**
	 * duration is the number of loops the effect plays before paint removes it; layer 1 marks it
	 * as foreground.
	 */
	public static void spawnEffect(String effectPath, int x, int y, byte layer, byte duration) {
		Animation ef;
		ef = ArrayUtil.loadAnimation(null, effectPath, -1, true);
		ef.setPosition(x, y);
		if (layer == 1) {
			ef.foreground = true;
		}
		floatEffectTtl = ArrayUtil.append(floatEffectTtl, duration);
		floatEffects = ArrayUtil.append(floatEffects, ef);
	}

	/**
	 * Places a one-shot emotion animation above the owner's top edge; paint removes it when it
	 * finishes.
	 */
	public static void spawnEmotion(Fighter owner, int templateId) {
		short pos = GameData.indexOfByte(GameData.emotionIds, templateId);
		Animation em = ArrayUtil.loadAnimation(null, "/emotion/" + GameData.emotionFiles[pos], 1, true);
		em.setPosition(owner.x, owner.getTopY());
		emotionEffects = ArrayUtil.append(emotionEffects, em);
	}

	/**
	 * Adds ArrayUtil.random(1, 3) blood splats at random screen positions, each with a random
	 * animation; they are screen-space effects removed in paint.
	 */
	public static void spawnBlood() {
		byte count = (byte) ArrayUtil.random(1, 3);
		for (byte i = 0; i < count; i++) {
			Animation blood = ArrayUtil.loadAnimation(null, "/battle/scrBlood.av", 1, true);
			blood.setAnimation(ArrayUtil.random(0, blood.getAnimCount() - 1));
			blood.setFrame(0);
			blood.setPosition(ArrayUtil.random(0, GameCanvas.instance.width), ArrayUtil.random(0, GameCanvas.instance.height));
			sceneEffects = ArrayUtil.append(sceneEffects, blood);
		}
	}

	public static void resetBattleState() {
		Turn.reset();
		SaveManager.player.resetState();
		GameCanvas.instance.mainScreen.hud.reset();
		GameCanvas.instance.mainScreen.subState = CheckData.SUB_WORLD;
	}

	/**
	 * animating is cleared before the new pattern is set and raised again only at the end, and
	 * animIndex restarts at 0.
	 */
	public static void startShake(byte mode, byte pattern, byte[] frames) {
		BattleMapScreen hud = GameCanvas.instance.mainScreen.hud;
		hud.animating = false;
		hud.animMode = mode;
		hud.animPattern = pattern;
		hud.animFrames = frames;
		hud.animIndex = 0;
		hud.animating = true;
	}

	/**
	 * Zeroes the offsets as well as the mode, so the view returns to rest at once.
	 */
	public static void stopShake() {
		BattleMapScreen hud = GameCanvas.instance.mainScreen.hud;
		hud.animating = false;
		hud.animMode = 0;
		hud.animPattern = -1;
		hud.animFrames = null;
		hud.animOffsetX = 0;
		hud.animOffsetY = 0;
	}

	/**
	 * Only scene id and entry point are saved; any focus fields are dropped, so a loaded game
	 * enters without a focus scroll.
	 */
	public static void save(DataOutputStream ds) throws IOException {
		for (int i = 0; i < 2; i++) {
			SaveManager.writeShort(ds, changeSceneData[i], "changeSceneData");
		}
	}

	public static void load(DataInputStream ds) throws IOException {
		changeSceneData = new short[2];
		for (byte i = 0; i < 2; i++) {
			changeSceneData[i] = SaveManager.readShort(ds, "changeSceneData");
		}
	}

	/**
	 * Nulling changeSceneData makes the next load fall back to the story or endless default.
	 */
	public static void leaveScene() {
		clearFocus(false);
		releaseScene();
		changeSceneData = null;
	}

	/**
	 * Loads the shared HUD images that the constructor and paint methods measure and draw.
	 */
	public static void loadImages() {
		weaponLeftImg = ArrayUtil.loadImage(null, "/sys/wp_left.png", 1, true);
		weaponRightImg = ArrayUtil.loadImage(null, "/sys/wp_right.png", 1, true);
		bigWeaponImg = ArrayUtil.loadImage(null, "/sys/wea_big.png", 1, true);
		smallWeaponImg = ArrayUtil.loadImage(null, "/sys/wea_small.png", 1, true);
		infiniteAmmoImg = ArrayUtil.loadImage(null, "/sys/num_inf.png", 1, true);
		reloadingImg = ArrayUtil.loadImage(null, "/sys/reloading.png", 1, true);
		arrowUpImg = ArrayUtil.loadImage(null, "/sys/arr_up.png", 1, true);
		arrowDownImg = ArrayUtil.loadImage(null, "/sys/arr_down.png", 1, true);
		menuIconImg = ArrayUtil.loadImage(null, "/sys/menuicon.png", 1, true);
		barBgImg = ArrayUtil.loadImage(null, "/sys/barbg.png", 1, true);
		barHpImg = ArrayUtil.loadImage(null, "/sys/barhp.png", 1, true);
		barHpBgImg = ArrayUtil.loadImage(null, "/sys/barhpbg.png", 1, true);
		barPhyImg = ArrayUtil.loadImage(null, "/sys/barphy.png", 1, true);
		but1Img = ArrayUtil.loadImage(null, "/sys/but1.png", 1, true);
		but3Img = ArrayUtil.loadImage(null, "/sys/but3.png", 1, true);
		but7Img = ArrayUtil.loadImage(null, "/sys/but7.png", 1, true);
		but9Img = ArrayUtil.loadImage(null, "/sys/but9.png", 1, true);
		ArrayUtil.loadAnimation(null, "/battle/scrBlood.av", 1, true);
	}

	/**
	 * Empties every world subsystem and installs a fresh renderer. It also ends any fight, resets
	 * the death menu on the main screen's instance, clears the focus and binds the item system to
	 * the player again.
	 */
	private static void releaseScene() {
		Turn.reset();
		Turn.clear();
		BulletLayer.resetAll();
		SpriteLayer.clear();
		ItemData.clear();
		ParticleLayer.clear();
		MechData.clear();
		CombatRole.clear();
		StageData.clear();
		Helper.clear();
		HealthLayer.clear();
		ChallengePanel.clearChallenge();
		sceneEffects = null;
		ResourceLoader.clearCache(0);
		CheckData.renderer = new Renderer();
		CheckData.endFight();
		GameCanvas.instance.mainScreen.hud.reset();
		clearFocus(false);
		ItemData.bindPlayer(SaveManager.player);
	}

}
