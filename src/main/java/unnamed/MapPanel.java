/*
 * Shows a scrollable world map on which the player steers a cursor to an unlocked location and
 * travels there. The constructor sizes the view window to the screen, shrinking and centring it
 * when the map image is smaller, and starts the cursor on the current map's position. Each draw
 * first moves the cursor from held keys. When no key is held, draw pulls the cursor toward a
 * nearby unlocked location and marks it hovered once the cursor sits exactly on it. It then
 * centres the view on the cursor and paints the map, markers, labels, frame and scroll arrows.
 * onKey uses the hovered index from the last draw to pick the target scene.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapPanel extends BaseScreen {

    private Image mapBackground;
    private Image mapPosImage;
    private Image roleImage;
    private Image arrowWImage;
    private Image arrowHImage;
    private Image cornerImage;
    private Image frameImage;
    private Animation cursorAnim;
    /**
     * Index of the location the cursor sat exactly on during the last draw, or -1; onKey relies on
     * it.
     */
    private byte hoveredIndex;
    /**
     * viewX and viewY give the top-left of the visible part of the map, in map pixels.
     */
    private int viewX;
    private int viewY;
    /**
     * The cursor position is in map pixels, kept within 0 to the image width or height inclusive.
     */
    private int cursorX;
    private int cursorY;
    /**
     * originX and originY give the screen position of the view window's top-left corner.
     */
    private int originX;
    private int originY;
    private int viewWidth;
    private int viewHeight;

    public MapPanel() {
        this.arrowWImage = ArrayUtil.loadImage(null, "/sys/arrow_w.png", 2, true);
        this.arrowHImage = ArrayUtil.loadImage(null, "/sys/arrow_h.png", 2, true);
        this.mapBackground = ArrayUtil.loadImage(null, "/sys/uimapbg.png", 2, true);
        this.mapPosImage = ArrayUtil.loadImage(null, "/sys/uimappos.png", 2, true);
        this.roleImage = ArrayUtil.loadImage(null, "/sys/maprole.png", 2, true);
        this.cornerImage = ArrayUtil.loadImage(null, "/sys/mapconner.png", 2, true);
        this.frameImage = ArrayUtil.loadImage(null, "/sys/mapframe.png", 2, true);
        this.cursorAnim = ArrayUtil.loadAnimation(null, "/sys/mapcurchoose.av", 2, true);
        this.originX = 18;
        this.originY = 29;
        // The starting margins are 18 px at each side and 29 px at the top, and the view ends 19
        // px above the bottom bar; a 240-wide screen gives a 204 px view.
        this.viewWidth = GameCanvas.instance.width - (this.originX << 1);
        this.viewHeight = GameCanvas.instance.height - this.originY - this.getBottomBarHeight() - 19;
        // A map narrower than the view shrinks the view to the map width and re-centres it; a
        // shorter map shrinks the height and moves the view down by half the spare height.
        if (this.viewWidth > this.mapBackground.getWidth()) {
            this.viewWidth = this.mapBackground.getWidth();
            this.originX = (GameCanvas.instance.width - this.viewWidth) / 2;
        }
        if (this.viewHeight > this.mapBackground.getHeight()) {
            this.originY += (this.viewHeight - this.mapBackground.getHeight()) / 2;
            this.viewHeight = this.mapBackground.getHeight();
        }
        for (byte b = 0; b < BattleMapScreen.mapPositions.length; ++b) {
            if (GameCanvas.instance.mainScreen.hud.getMapId() == BattleMapScreen.mapIds[b]) {
                // The cursor starts at 0, so these relative moves place it on the current map's
                // position; if no entry matches, it stays at the top-left.
                this.moveCursorX(BattleMapScreen.mapPositions[b][0]);
                this.moveCursorY(BattleMapScreen.mapPositions[b][1]);
                break;
            }
        }
        GameCanvas.instance.heldKeys = null;
    }

    public final void draw(final Graphics g) {
        // This is reset each frame, so while a key moves the cursor nothing is hovered and FIRE is
        // refused.
        this.hoveredIndex = -1;
        // Only one held direction is applied per frame, checked in the order left, right, up,
        // down, at 3 px per frame.
        if (GameCanvas.isKeyHeld(Canvas.LEFT)) {
            this.moveCursorX(-3);
        } else if (GameCanvas.isKeyHeld(Canvas.RIGHT)) {
            this.moveCursorX(3);
        } else if (GameCanvas.isKeyHeld(Canvas.UP)) {
            this.moveCursorY(-3);
        } else if (GameCanvas.isKeyHeld(Canvas.DOWN)) {
            this.moveCursorY(3);
        } else {
            //光标靠近已开启的地点时逐步吸附到该地点
            for (byte b = 0; b < BattleMapScreen.mapPositions.length; ++b) {
                // A location within 15 px on both axes pulls the cursor 1 px per axis per frame.
                // hoveredIndex is set only once both coordinates match exactly. Locations whose
                // condition fails neither pull nor appear.
                if (EventData.checkCondition(BattleMapScreen.mapConditions[b]) && Math.abs(BattleMapScreen.mapPositions[b][0] - this.cursorX) <= 15 && Math.abs(BattleMapScreen.mapPositions[b][1] - this.cursorY) <= 15) {
                    if (this.cursorX < BattleMapScreen.mapPositions[b][0]) {
                        this.moveCursorX(1);
                    } else if (this.cursorX > BattleMapScreen.mapPositions[b][0]) {
                        this.moveCursorX(-1);
                    }
                    if (this.cursorY < BattleMapScreen.mapPositions[b][1]) {
                        this.moveCursorY(1);
                    } else if (this.cursorY > BattleMapScreen.mapPositions[b][1]) {
                        this.moveCursorY(-1);
                    }
                    if (this.cursorX == BattleMapScreen.mapPositions[b][0] && this.cursorY == BattleMapScreen.mapPositions[b][1]) {
                        this.hoveredIndex = b;
                    }
                }
            }
        }
        // Three nested rectangles form the border: the panel, a black band, and a coloured edge 1
        // px wide at the sides and 3 px at top and bottom. Each is sized from the view plus its
        // margins.
        drawPanel(g, this.originX - 1 - 7 - 6, this.originY - 2 - 5 - 10, this.viewWidth + 2 + 14 + 12, this.viewHeight + 4 + 10 + 10 + 5);
        g.setColor(0);
        g.fillRect(this.originX - 1 - 7, this.originY - 2 - 5, this.viewWidth + 2 + 14, this.viewHeight + 4 + 10);
        g.setColor(6456990);
        g.fillRect(this.originX - 1, this.originY - 3, this.viewWidth + 2, this.viewHeight + 6);
        // Clipping to the view window keeps the translated map inside it until resetClip.
        ArrayUtil.clip(g, this.originX, this.originY, this.viewWidth, this.viewHeight);
        //视口跟随光标并限制在地图范围内
        this.viewX = this.cursorX - this.viewWidth / 2;
        if (this.viewX < 0) {
            this.viewX = 0;
        } else if (this.viewX > this.mapBackground.getWidth() - this.viewWidth) {
            this.viewX = this.mapBackground.getWidth() - this.viewWidth;
            if (this.viewX < 0) {
                this.viewX = 0;
            }
        }
        this.viewY = this.cursorY - this.viewHeight / 2;
        if (this.viewY < 0) {
            this.viewY = 0;
        } else if (this.viewY > this.mapBackground.getHeight() - this.viewHeight) {
            this.viewY = this.mapBackground.getHeight() - this.viewHeight;
            if (this.viewY < 0) {
                this.viewY = 0;
            }
        }
        // After this translate, map pixel coordinates are drawn directly.
        g.translate(this.originX - this.viewX, this.originY - this.viewY);
        g.drawImage(this.mapBackground, 0, 0, 20);
        g.setColor(1441773);
        // Crosshair lines run across the whole map through the cursor.
        g.drawLine(this.cursorX, 0, this.cursorX, this.mapBackground.getHeight());
        g.drawLine(0, this.cursorY, this.mapBackground.getWidth(), this.cursorY);
        for (byte b = 0; b < BattleMapScreen.mapPositions.length; ++b) {
            if (EventData.checkCondition(BattleMapScreen.mapConditions[b])) {
                if (GameCanvas.instance.mainScreen.hud.getMapId() == BattleMapScreen.mapIds[b]) {
                    // Anchor 3 is HCENTER|VCENTER, so images are centred on the location. The
                    // current map gets the role image instead of a marker and is never animated.
                    g.drawImage(this.roleImage, BattleMapScreen.mapPositions[b][0], BattleMapScreen.mapPositions[b][1], 3);
                } else {
                    g.drawImage(this.mapPosImage, BattleMapScreen.mapPositions[b][0], BattleMapScreen.mapPositions[b][1], 3);
                    if (b == this.hoveredIndex) {
                        this.cursorAnim.setPosition(BattleMapScreen.mapPositions[b][0], BattleMapScreen.mapPositions[b][1]);
                        this.cursorAnim.paint(g);
                        // The hover animation advances only every second frame.
                        if (GameCanvas.instance.frameCount % 2 == 0) {
                            this.cursorAnim.advanceFrame(true);
                        }
                    }
                }
                // A name label appears for any unlocked location within 15 px of the cursor,
                // placed 10 px right of the marker and above it.
                if (Math.abs(BattleMapScreen.mapPositions[b][0] - this.cursorX) <= 15 && Math.abs(BattleMapScreen.mapPositions[b][1] - this.cursorY) <= 15) {
                    short x = (short)(BattleMapScreen.mapPositions[b][0] + 10);
                    short y = (short)(BattleMapScreen.mapPositions[b][1] - 5 - ArrayUtil.lineHeight - 4);
                    final short w = (short)(ArrayUtil.font.stringWidth(BattleMapScreen.mapNames[b]) + 4);
                    final short h = (short)(ArrayUtil.lineHeight + 4);
                    // The label is pushed left to stay 3 px inside the map's right edge, and down
                    // to at least y = 3.
                    if (x + w > this.mapBackground.getWidth() - 3) {
                        x = (short)(this.mapBackground.getWidth() - w - 3);
                    }
                    if (y < 3) {
                        y = 3;
                    }
                    g.setColor(10274526);
                    ArrayUtil.drawBorder(g, x, y, w, h);
                    g.setColor(3491679);
                    g.fillRect(x + 1, y + 1, w - 2, h - 2);
                    ArrayUtil.drawBorderedString(g, BattleMapScreen.mapNames[b], x + 2, y + 2, 12708607, 1645341, 20);
                }
            }
        }
        // The translate is undone exactly before the screen-space decoration is drawn.
        g.translate(-(this.originX - this.viewX), -(this.originY - this.viewY));
        ArrayUtil.resetClip(g);
        // Four copies of the frame ornament sit 7 px and 8 px inside the view corners. MIDP
        // transforms 2 (mirror), 1 (mirror rotated 180°, a vertical flip) and 3 (rotate 180°) are
        // paired with anchors TOP|RIGHT (24), BOTTOM|LEFT (36) and BOTTOM|RIGHT (40) to flip the
        // top-left piece into each corner.
        g.drawImage(this.frameImage, this.originX + 7, this.originY + 8, 20);
        g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 2, this.originX + this.viewWidth - 7, this.originY + 8, 24);
        g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 1, this.originX + 7, this.originY + this.viewHeight - 8, 36);
        g.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 3, this.originX + this.viewWidth - 7, this.originY + this.viewHeight - 8, 40);
        // Corner overlays are drawn only when GameConfig.alphaFill is set and the image is
        // present.
        if (GameConfig.alphaFill && this.cornerImage != null) {
            g.drawImage(this.cornerImage, this.originX, this.originY, 20);
            g.drawRegion(this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 2, this.originX + this.viewWidth, this.originY, 24);
            g.drawRegion(this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 1, this.originX, this.originY + this.viewHeight, 36);
            g.drawRegion(this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 3, this.originX + this.viewWidth, this.originY + this.viewHeight, 40);
        }
        // Each arrow is shown only while more map lies beyond that edge of the view, and is offset
        // by blinkPhase.
        if (this.viewX > 0) {
            ArrayUtil.drawFrame(g, this.arrowWImage, this.arrowWImage.getWidth() / 2, this.arrowWImage.getHeight(), 0, this.originX + GameCanvas.instance.blinkPhase, this.originY + this.viewHeight / 2, 10, 0);
        }
        if (this.viewX < this.mapBackground.getWidth() - this.viewWidth) {
            ArrayUtil.drawFrame(g, this.arrowWImage, this.arrowWImage.getWidth() / 2, this.arrowWImage.getHeight(), 1, this.originX + this.viewWidth - GameCanvas.instance.blinkPhase, this.originY + this.viewHeight / 2, 6, 0);
        }
        if (this.viewY > 0) {
            ArrayUtil.drawFrame(g, this.arrowHImage, this.arrowHImage.getWidth(), this.arrowHImage.getHeight() / 2, 0, this.originX + this.viewWidth / 2, this.originY + GameCanvas.instance.blinkPhase, 33, 0);
        }
        if (this.viewY < this.mapBackground.getHeight() - this.viewHeight) {
            ArrayUtil.drawFrame(g, this.arrowHImage, this.arrowHImage.getWidth(), this.arrowHImage.getHeight() / 2, 1, this.originX + this.viewWidth / 2, this.originY + this.viewHeight - GameCanvas.instance.blinkPhase, 17, 0);
        }
        this.drawTitle(g);
        this.drawSoftKeys(g, (byte) 5);
    }

    private void moveCursorX(final int step) {
        this.cursorX += step;
        // The clamp lets the cursor reach the map's width itself, one past the last pixel column.
        if (this.cursorX > this.mapBackground.getWidth()) {
            this.cursorX = this.mapBackground.getWidth();
        } else if (this.cursorX < 0) {
            this.cursorX = 0;
        }
    }

    private void moveCursorY(final int step) {
        this.cursorY += step;
        if (this.cursorY > this.mapBackground.getHeight()) {
            this.cursorY = this.mapBackground.getHeight();
        } else if (this.cursorY < 0) {
            this.cursorY = 0;
        }
    }

    public final void onKey(final int code) {
        if (code == Canvas.FIRE || code == KeyCode.leftSoftCode) {
            // FIRE only prints a message when no location is hovered or when the hovered one is
            // the current map.
            if (this.hoveredIndex < 0 || BattleMapScreen.mapIds[this.hoveredIndex] == GameCanvas.instance.mainScreen.hud.getMapId()) {
                if (this.hoveredIndex >= 0) {
                    System.out.println("已经在这了！");
                } else {
                    System.out.println("不可用的位置！");
                }
                return;
            }
            // hoveredIndex is still intact after close, so the target scene is read from it
            // afterwards.
            this.close();
            GameCanvas.instance.mainScreen.hud.setChangeSceneData(BattleMapScreen.mapTargets[this.hoveredIndex]);
        } else if (code == KeyCode.rightSoftCode) {
            this.close();
        }
    }
}
