/*
 * Represents a drawable that is either a still image (type 0) or an animation (type 1), with
 * optional hit boxes kept as flat groups of four shorts (x, y, width and height) relative to the
 * draw point. draw paints it anchored at the bottom centre; for animations it can also paint
 * reflections of the current scene's entities, clipped to its mirror boxes, which getHitRects
 * supplies in scene coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    /** 精灵类型 0: 贴图精灵 1: 动画精灵 */
    public byte type;
    private Image image;
    public Animation animation;
    /** 碰撞盒列表 */
    private short[] hitRects;
    /** 边界数据 */
    public short[] bounds;

    public Sprite() {
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * 列表中的类都无法加载时返回 true
     */
    private static boolean classesAvailable() {
        // Tries each name in GameConfig.crack in order and stops at the first that loads;
        // "XMessage" and "XConnection" count as found without loading. A null or empty list, or
        // one where every load fails, gives true.
        boolean classes = false;
        int i = 0;
        String className = null;
        while (GameConfig.crack != null && i < GameConfig.crack.length) {
            try {
                className = GameConfig.crack[i];
                if (!className.equals("XMessage") && !className.equals("XConnection")) {
                    Class.forName(className);
                }
                classes = true;
            } catch (ClassNotFoundException e) {
                i++;
                continue;
            }
            break;
        }
        return !classes;
    }

    /**
     * 获取边界
     * @return 精灵边界 {x,y,width,height}
     */
    public short[] getBounds() {
        return bounds;
    }

    public Sprite(Image image, short[] hitRects) {
        type = 0;
        this.image = image;
        this.hitRects = hitRects;
        if (this.image != null) {
            // The bounds put the image's bottom centre at the origin, matching the HCENTER |
            // BOTTOM anchor in draw: a 32×48 image gives {-16, -48, 32, 48}.
            bounds = new short[] { (short) (-this.image.getWidth() / 2), (short) (-this.image.getHeight()), (short) (this.image.getWidth()),
                    (short) (this.image.getHeight()) };
        }
    }

    public Sprite(Animation animation, short[] hitRects) {
        type = 1;
        this.animation = animation;

        if (this.animation != null) {
            // A null animation leaves bounds null.
            bounds = this.animation.spriteData.getBounds();
        }
        this.hitRects = hitRects;
    }

    /**
     * 绘制精灵
     * @param g 图形接口对象
     * @param x 显示横坐标
     * @param y 显示纵坐标
     */
    public void draw(Graphics g, int x, int y) {
        short[] hitRects;

        switch (type) {
        case 0:
            if (image != null) {
                g.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            }
            break;
        case 1:
            if (animation != null) {
                // The animation paints at its own x and y, so they are set first.
                animation.x = (short) x;
                animation.y = (short) y;
                animation.paint(g);

                // 在镜面框内绘制各实体的倒影
                if (Renderer.current.objects != null && GameConfig.useGlassMirror) {
                    hitRects = getHitRects(x, y, Renderer.mirrorBoxType);
                    if (hitRects != null) {
                        Entity[] entities = null;
                        // A copy is sorted so the scene's own object order is left untouched; a
                        // single object needs no sort.
                        if (Renderer.current.objects.length > 1) {
                            entities = new Entity[Renderer.current.objects.length];
                            for (int m = 0; m < Renderer.current.objects.length; m++) {
                                entities[m] = Renderer.current.objects[m];
                            }
                            Renderer.sortEntities(entities, 1);
                        } else {
                            entities = Renderer.current.objects;
                        }
                        for (int m = 0; m < entities.length; m++) {
                            Entity entity = entities[m];
                            if (!entity.visible || entity.animation == null) {
                                continue;
                            }
                            int entityX = entity.x;
                            // Reflects the entity across the sprite's baseline: entity y 100 with
                            // sprite y 140 gives 180.
                            int mirrorY = (y * 2) - entity.y;
                            int action = Renderer.toActionIndex(entity.animation.getAnimIndex());
                            short[] entityRect = entity.animation.getFlippedRect();
                            // The length - 3 bound keeps every read inside a complete group of
                            // four.
                            for (int k = 0; k < hitRects.length - 3; k += 4) {
                                if (ArrayUtil.intersects(hitRects[k], hitRects[k + 1], hitRects[k + 2], hitRects[k + 3], entityRect[0] + entityX, entityRect[1] + mirrorY,
                                        entityRect[2], entityRect[3])) {
                                    // The clip is saved, narrowed to this mirror box and restored
                                    // after the draw so later painting is not cut off.
                                    int cx = g.getClipX();
                                    int cy = g.getClipY();
                                    int cw = g.getClipWidth();
                                    int ch = g.getClipHeight();
                                    g.setClip(hitRects[k], hitRects[k + 1], hitRects[k + 2], hitRects[k + 3]);

                                    if (GameConfig.useAlphaMirror) {
                                        if (entity.animation.spriteData.effectImage == null) {
                                            // The effect image is made once, on first need, and
                                            // reused.
                                            entity.animation.spriteData.createEffect(80, 2);
                                        }
                                        entity.animation.spriteData.effectMode = 2;
                                    }

                                    int frame = entity.animation.getFrame();
                                    // The current frame may exceed the frame count of the action
                                    // being drawn, so it is clamped to the last one: frame 7 on a
                                    // 5-frame action draws frame 4.
                                    if (frame > entity.animation.getFrameCountOf(action) - 1) {
                                        frame = entity.animation.getFrameCountOf(action) - 1;
                                    }

                                    entity.animation.spriteData.draw(g, action, frame, entityX, mirrorY, false);
                                    // Effect mode goes back to 0 so the entity's normal drawing is
                                    // unaffected.
                                    entity.animation.spriteData.effectMode = 0;
                                    g.setClip(cx, cy, cw, ch);
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * 绘制碰撞框
     */
    public void drawHitRects(Graphics g, int x, int y) {
        g.setColor(0xFF0000);
        switch (type) {
        case 0:
            for (int i = 0; hitRects != null && i < hitRects.length; i += 4) {
                g.drawRect(x + hitRects[i], y + hitRects[i + 1], hitRects[i + 2], hitRects[i + 3]);
            }
            break;
        case 1:
            if (hitRects != null) {
                // Given boxes take precedence over the animation's bounds.
                for (int i = 0; hitRects != null && i < hitRects.length; i += 4) {
                    g.drawRect(x + hitRects[i], y + hitRects[i + 1], hitRects[i + 2], hitRects[i + 3]);
                }
            } else if (animation != null) {
                animation.x = (short) x;
                animation.y = (short) y;
                animation.paintBounds(g);
            }
            break;
        }
    }

    /**
     * 把精灵的相对碰撞框hitRects转化为当前场景中的绝对碰撞框数据
     */
    public short[] getHitRects(int offX, int offY, int boxType) {
        short[] hitRects = null;
        int k;
        switch (type) {
            case 0:
                if (image != null && this.hitRects != null) {
                    // Boxes are copied before shifting, so the stored relative boxes never change:
                    // {-8, -20, 16, 20} at (50, 100) becomes {42, 80, 16, 20}.
                    hitRects = new short[this.hitRects.length];
                    System.arraycopy(this.hitRects, 0, hitRects, 0, this.hitRects.length);
                    for (k = 0; k < hitRects.length; k += 4) {
                        hitRects[k] += offX;
                        hitRects[k + 1] += offY;
                    }
                }
                break;
            case 1:
                break;
            // Any type other than 0 or 1 returns null.
            default:
                return hitRects;
        }
        // For box types 0 and 1, stored boxes take precedence over the animation's own. Other box
        // types ask the animation, and with no animation a type 0 sprite keeps the copy made
        // above.
        if (this.hitRects != null && (boxType == 1 || boxType == 0)) {
            hitRects = new short[this.hitRects.length];
            System.arraycopy(this.hitRects, 0, hitRects, 0, this.hitRects.length);
            for (k = 0; k < hitRects.length; k += 4) {
                hitRects[k] += offX;
                hitRects[k + 1] += offY;
            }
            return hitRects;
        }
        if (animation != null) {
            hitRects = animation.spriteData.getBoxes(0, 0, offX, offY, boxType, false);
        }
        return hitRects;
    }

    public void advanceFrame() {
        // 动画精灵前进一帧
        if (type == 1 && animation != null) {
            animation.advanceFrame(true);
        }
    }

}
