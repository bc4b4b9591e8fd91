package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's objects (CheckData.renderer) and its buildings. A building file (/building/<b>.dat) holds
 * "sprite:" rows {image in pics, or .av in the sprite dir; hit boxes x,y,w,h,... or 0} and "place:" rows
 * {sprite, x, y, layer 0 bottom / 1 among the objects / 2 top, phase or 0, flag or 0}.
 */
public final class Renderer {
   /**
    * The most recently constructed renderer.
    */
   public static Renderer current;
   // The box type of the mirror rectangles that Sprite reflects the objects in.
   public static int mirrorBoxType;
   private static int[] actionFrom;
   private static int[] actionTo;
   public Entity[] objects = new Entity[0];
   public short[][] placements;
   public Sprite[] sprites;
   private int viewX;
   private int viewY;
   private int phase;
   private int[] flags;

   public Renderer() {
      current = this;
   }

   public static void setActionPairs(int[] from, int[] to) {
      actionFrom = from;
      actionTo = to;
   }

   // The mirrored action of an action, or the action itself when it has no pair.
   public static int toActionIndex(int action) {
      // The first matching pair wins, and actionTo needs an entry for every index of actionFrom.
      for(int i = 0; actionFrom != null && i < actionFrom.length; ++i) {
         if(actionFrom[i] == action) {
            return actionTo[i];
         }
      }
      return action;
   }

   // Sorts by y, top first (order 1: bottom first), with null entries last.
   public static void sortEntities(Entity[] list, int order) {
      for(int i = 1; list != null && i < list.length; ++i) {
         Entity e = list[i];
         int j = i - 1;
         // Insertion sort, stable, so objects with equal y keep their order. Non-null entries move
         // up past nulls, so nulls end last.
         while(j >= 0 && (list[j] == null ? e != null : e != null && (order == 1 ? list[j].y < e.y : list[j].y > e.y))) {
            list[j + 1] = list[j];
            --j;
         }
         list[j + 1] = e;
      }
   }

   public final void sortObjects(Entity[] list) {
      sortEntities(list, 0);
   }

   // Drops the null entries left in the object list.
   public final void refresh() {
      // Counting first sizes the new array exactly, and the remaining objects keep their order.
      int n = 0;
      for(int i = 0; i < this.objects.length; ++i) {
         if(this.objects[i] != null) {
            ++n;
         }
      }
      Entity[] list = new Entity[n];
      n = 0;
      for(int i = 0; i < this.objects.length; ++i) {
         if(this.objects[i] != null) {
            list[n++] = this.objects[i];
         }
      }
      this.objects = list;
   }

   public final void add(Entity[] list) {
      Entity[] all = new Entity[this.objects.length + list.length];
      System.arraycopy(this.objects, 0, all, 0, this.objects.length);
      System.arraycopy(list, 0, all, this.objects.length, list.length);
      this.objects = all;
      // Nulls in the added list are dropped by refresh.
      this.refresh();
   }

   // An object that is not in the scene is ignored.
   public final void remove(Entity e) {
      // Only the first occurrence, matched by identity, is removed.
      for(int i = 0; i < this.objects.length; ++i) {
         if(this.objects[i] == e) {
            Entity[] list = new Entity[this.objects.length - 1];
            System.arraycopy(this.objects, 0, list, 0, i);
            System.arraycopy(this.objects, i + 1, list, i, list.length - i);
            this.objects = list;
            return;
         }
      }
   }

   public final void setView(int x, int y, int w, int h) {
      this.viewX = x;
      this.viewY = y;
   }

   public final void setPhase(int phase) {
      this.phase = phase;
   }

   public final void setFlags(int[] flags) {
      this.flags = flags;
   }

   // Steps the animated building sprites.
   public final void update() {
      for(int i = 0; this.sprites != null && i < this.sprites.length; ++i) {
         this.sprites[i].advanceFrame();
      }
   }

   public final void paintBottom(Graphics g, int x, int y) {
      this.paintLayer(g, x, y, 0, null);
   }

   // The objects in y order among the buildings of layer 1.
   public final void paintMiddle(Graphics g, int x, int y) {
      this.sortObjects(this.objects);
      this.paintLayer(g, x, y, 1, this.objects);
   }

   public final void paintTop(Graphics g, int x, int y) {
      this.paintLayer(g, x, y, 2, null);
   }

   private void paintLayer(Graphics g, int x, int y, int layer, Entity[] list) {
      // World coordinates from here on; the translation is undone at the end because g is shared.
      g.translate(x - this.viewX, y - this.viewY);
      int k = 0;
      // One extra pass with p null paints the objects below every building of this layer.
      for(int i = 0; this.placements != null && i <= this.placements.length; ++i) {
         short[] p = i < this.placements.length ? this.placements[i] : null;
         if(p == null || p[3] == layer) {
            // Objects with y up to the building's y are painted first, so the building covers
            // them. This needs both lists in ascending y.
            for(; list != null && k < list.length && (p == null || list[k].y <= p[2]); ++k) {
               // Invisible objects are skipped but still consumed from the list.
               if(list[k].visible) {
                  list[k].paint(g);
               }
            }
            if(p != null) {
               this.sprites[p[0]].draw(g, p[1], p[2]);
            }
         }
      }
      // Reached only when there are no placements, and then every object is painted here.
      for(; list != null && k < list.length; ++k) {
         if(list[k].visible) {
            list[k].paint(g);
         }
      }
      g.translate(this.viewX - x, this.viewY - y);
   }

   // Hit boxes of the buildings and bounds of the objects, in world coordinates.
   public final void paintDebug(Graphics g) {
      for(int i = 0; this.placements != null && i < this.placements.length; ++i) {
         this.sprites[this.placements[i][0]].drawHitRects(g, this.placements[i][1], this.placements[i][2]);
      }
      for(int i = 0; i < this.objects.length; ++i) {
         this.objects[i].paintBounds(g);
      }
   }

   public final void load(String dat, String spriteDir, String pics) {
      String t = ArrayUtil.readText(dat);
      String[][] rows = ArrayUtil.parseSection(t, "sprite:", "spriteEnd", null, "\t");
      this.sprites = new Sprite[rows == null ? 0 : rows.length];
      for(int i = 0; i < this.sprites.length; ++i) {
         // Only a literal 0 means no hit boxes.
         short[] hit = "0".equals(cell(rows[i], 1)) ? null : ArrayUtil.splitShorts(cell(rows[i], 1), ",");
         if(rows[i][0].endsWith(".av")) {
            this.sprites[i] = new Sprite(ArrayUtil.loadAnimation(null, spriteDir + rows[i][0], 0, true), hit);
         } else {
            this.sprites[i] = new Sprite(ArrayUtil.loadImage(null, pics + "/" + rows[i][0], 0, true), hit);
         }
      }
      rows = ArrayUtil.parseSection(t, "place:", "placeEnd", null, "\t");
      // Phase and flags are applied here, so setPhase and setFlags must come before load.
      this.placements = null;
      for(int i = 0; rows != null && i < rows.length; ++i) {
         short[] p = new short[6];
         for(int c = 0; c < 6; ++c) {
            p[c] = ArrayUtil.parseShort(cell(rows[i], c));
         }
         // Phase 0 shows in every phase, and flag 0 needs no flag.
         if((p[4] == 0 || p[4] == this.phase) && (p[5] == 0 || ArrayUtil.contains(this.flags, p[5]))) {
            this.placements = ArrayUtil.append(this.placements, p);
         }
      }
      // Placements are kept in y order so each layer merges with the sorted objects.
      for(int i = 1; this.placements != null && i < this.placements.length; ++i) {
         short[] p = this.placements[i];
         int j = i - 1;
         // Strict > keeps equal-y placements in file order.
         for(; j >= 0 && this.placements[j][2] > p[2]; --j) {
            this.placements[j + 1] = this.placements[j];
         }
         this.placements[j + 1] = p;
      }
   }

   private static String cell(String[] row, int c) {
      return c < row.length ? row[c] : null;
   }
}
