/*
 * Runs the main play screen as a loading phase, then a fade-in, then a play state whose sub-state
 * decides which layer updates, draws and takes input. render is called each frame and branches on
 * state and sub-state. handleKey and handlePointer offer input first to overlays (rank display,
 * popup, HUD focus, save menu), and only pass it to onCommand when isInputAllowed agrees. Static
 * members hold session-wide data read by other classes: the scene renderer, the block and fight
 * flags, a leave-scene countdown and a fight timer. Static helpers also edit the party array and
 * the deleted role ids kept in SaveManager. onStart needs the loader, so it must run after
 * startLoading and before onStop, which drops it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CheckData implements Screen {
   private static final byte SCREEN_LOADING = 1;
   private static final byte SCREEN_FADE_IN = 2;
   /**
    * Top-level phase: SCREEN_LOADING, SCREEN_FADE_IN, or 3 for play. Only play state 3 accepts
    * keys and taps.
    */
   public byte state;
   private LoadingScreen loadingScreen;
   private Fader fader = new Fader();
   public BattleMapScreen hud = new BattleMapScreen(this);
   public EventData events;
   /**
    * Play sub-state, read only while state is 3: 0 world, 1 BaseScreen, 2 InfoScreen, 3 ItemLayer,
    * 4 game over, 5 ParticleLayer, 6 credits, 7 HealthLayer.
    */
   public byte subState = 0;
   /**
    * Scene renderer whose objects array findRoleById scans; resetGameState sets it to null.
    */
   public static Renderer renderer;
   public static EffectsLayer[] stalls;
   public static ItemLayer[] panels;
   /**
    * When set, each play frame ends by covering the whole canvas in black and asking the canvas to
    * refresh.
    */
   public boolean needsRedraw;
   public int challengeScore;
   public static final byte SUB_WORLD = 0;
   public static final byte SUB_DIALOG = 3;
   /**
    * blocked, inFight and countdownActive each refuse the key-3 event in onCommand and feed
    * isInputAllowed.
    */
   public static boolean blocked;
   public static boolean inFight = false;
   public static int holdTime = 1000;
   private static boolean countdownActive = false;
   public static int gameVersion = 399;
   /**
    * Fight timer length in seconds; zero means no timer, which is also what endFight restores.
    */
   public static byte timerDuration;
   public static long timerStart;
   public static short timerReward;
   private static long countdownStart;
   private static short countdownSeconds;

   /**
    * Each branch both advances and draws its layer for one frame. Sub-states 1, 5 and 6 skip
    * hud.update, so the map and events stand still there.
    */
   public final void render(Graphics g) {
      if(this.state == SCREEN_LOADING) {
         this.loadingScreen.paint(g);
      } else if(this.state == SCREEN_FADE_IN) {
         this.hud.update();
         this.hud.paint(g);
         this.fader.paint(g);
         // When the fade-in finishes, play state 3 starts in the world sub-state.
         if(this.fader.isDone()) {
            this.state = 3;
            this.subState = SUB_WORLD;
         }
      } else if(this.state == 3) {
         if(this.subState == SUB_WORLD) {
            this.hud.update();
            this.events.update();
            SaveManager.player.updateMovement();
            this.hud.paint(g);
            CurtainTransition.draw(g);
         } else if(this.subState == 1) {
            this.events.update();
            BaseScreen.drawCurrent(g);
         } else if(this.subState == 4) {
            this.hud.update();
            this.events.update();
            this.hud.drawGameOver(g);
         } else if(this.subState == 2) {
            // In the info sub-state, the world keeps ticking only while InfoScreen reports it is
            // displaying; the HUD is still painted underneath either way.
            if(InfoScreen.isDisplaying()) {
               this.hud.update();
               this.events.update();
            }

            this.hud.paint(g);
            InfoScreen.paint(g);
         } else if(this.subState == SUB_DIALOG) {
            this.hud.update();
            this.events.update();
            this.hud.paint(g);
            ItemLayer.paint(g);
         } else if(this.subState == 5) {
            this.hud.paint(g);
            ParticleLayer.paint(g);
         } else if(this.subState == 6) {
            CreditsScreen.draw(g);
         } else if(this.subState == 7) {
            this.hud.update();
            this.events.update();
            this.hud.paint(g);
            HealthLayer.paint(g);
         }

         // Overlays are drawn after the sub-state layer so they sit on top: rank first, then the
         // popup, then the save menu.
         ChallengeRank.drawRank(g);
         if(DialogBox.isShowing()) {
            DialogBox.paint(g);
         }

         // BaseScreen sub-state 1 owns the whole screen, so the save menu is neither drawn here
         // nor given keys in handleKey.
         if(this.subState != 1) {
            SaveManager.paintSaveMenu(g);
         }

         if(this.needsRedraw) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
            GameCanvas.instance.refreshScreen();
         }

      }
   }

   /**
    * Keys go to the first taker in this order: rank display, popup, HUD focus, save menu, then
    * onCommand. A key taken earlier never reaches the later ones.
    */
   public final void handleKey(int key) {
      if(this.state == 3) {
         if(ChallengeRank.hasRank()) {
            ChallengeRank.handleKey(key);
            // The right soft key is passed to the rank display first and then also clears the
            // rank.
            if(key == KeyCode.rightSoftCode) {
               ChallengeRank.reset();
            }

         } else if(DialogBox.isShowing()) {
            DialogBox.handleKey(key);
         } else {
            // A true result from tickFocus means the HUD used the key.
            if(!BattleMapScreen.tickFocus(key)) {
               if(SaveManager.isMenuVisible() && this.subState != 1) {
                  SaveManager.onKeyPressed(key);
               } else if(isInputAllowed()) {
                  this.onCommand(key);
               }

            }
         }
      }
   }

   /**
    * Routes one key by sub-state. In the world sub-state each key is also gated by the matching
    * SaveManager flag, so a locked feature ignores its key.
    */
   public final void onCommand(int key) {
      if(this.subState == SUB_WORLD) {
         if(key == KeyCode.leftSoftCode) {
            if(SaveManager.sysUiOpen) {
               BaseScreen.setScreen((byte)5);
            }
         } else if(key == Canvas.FIRE) {
            if(EffectsLayer.isOpen()) {
               EffectsLayer.interact(SaveManager.player);
            }
         } else if(key != Canvas.DOWN && key != Canvas.UP && key != Canvas.LEFT && key != Canvas.RIGHT) {
            if(key == KeyCode.rightSoftCode) {
               if(SaveManager.weaponUiOpen) {
                  this.hud.startWeaponSwitch();
               }
            } else if(key == Canvas.KEY_NUM1) {
               if(SaveManager.mapUiOpen) {
                  SaveManager.allowShowRadar = !SaveManager.allowShowRadar;
               }
            } else if(key == Canvas.KEY_NUM3) {
               if(SaveManager.findUiOpen) {
                  // KEY_NUM3 tries each action in turn and stops at the first that succeeds: pick up
                  // an item, interact with an effect, start the key-3 event, run the scene scripts.
                  if(!ParticleLayer.isBlocked(SaveManager.player.getPosition())) {
                     if(ItemLayer.checkPickup(new Entity[]{SaveManager.player})) {
                        SaveManager.player.setState((byte)0);
                     } else if(!EffectsLayer.interact(SaveManager.player)) {
                        // The key-3 event is refused while blocked, a scripted fight is on or a
                        // countdown runs. In those cases a scene with scripts runs them instead.
                        if(this.events.keyEventAvailable && !blocked && !inFight && !countdownActive) {
                           this.events.start(this.events.keyEventId);
                           SaveManager.player.setState((byte)0);
                        } else if(this.hud.nearbyRole != null) {
                           this.hud.startSceneScript();
                        }
                     }
                  }
               }
            } else if(key == Canvas.KEY_NUM7) {
               if(SaveManager.shortCutUiOpen) {
                  // With none of the shortcut item left, a fixed hint string is shown instead of
                  // calling useItem.
                  if(Inventory.countItem(SaveManager.player.getShortcutItem()) > 0) {
                     String hint = Inventory.useItem(SaveManager.player.getShortcutItem(), false);
                     this.hud.addItemHint(hint, 1);
                  } else {
                     this.hud.addItemHint("没有药物可使用", 1);
                  }
               }
            } else if(key == Canvas.KEY_NUM9) {
               if(SaveManager.weaponUiOpen) {
                  SaveManager.player.switchWeapon();
               }
            } else if(key == Canvas.KEY_NUM0) {
               if(GameConfig.debug) {
                  this.hud.nextScene();
               }
            } else if(key == Canvas.KEY_POUND && GameConfig.debug) {
            }
         } else if(!EffectsLayer.isOpen()) {
            SaveManager.player.handleMoveKey(key);
         }
      } else if(this.subState == 1) {
         BaseScreen.keyCurrent(key);
      } else if(this.subState == SUB_DIALOG) {
         ItemLayer.handleKey(key);
      } else if(this.subState == 4) {
         this.hud.handleMenuKey(key);
      } else if(this.subState == 2) {
         InfoScreen.onKeyPressed(key);
      } else if(this.subState == 5) {
         ParticleLayer.handleKey(key);
      } else if(this.subState == 7) {
         HealthLayer.handleKey(key);
      }

   }

   /**
    * Taps follow the same gating as keys but are routed by coordinates. Only sub-states 0, 2, 3
    * and 5 react to taps.
    */
   public final void handlePointer(int x, int y) {
      if(this.state == 3) {
         if(DialogBox.isShowing()) {
            // While a popup is shown, any tap counts as FIRE and dismisses or confirms it.
            DialogBox.handleKey(Canvas.FIRE);
         } else if(isInputAllowed()) {
            if(this.subState == SUB_WORLD) {
               this.hud.handleTouch(x, y);
            } else if(this.subState == SUB_DIALOG) {
               ItemLayer.pointerPressed(x, y);
            } else if(this.subState == 5) {
               ParticleLayer.pointerPressed(x, y);
            } else if(this.subState == 2) {
               InfoScreen.onTap();
            }

         }
      }
   }

   /**
    * Unlike the press handler, release checks neither play state nor input gating, so ItemLayer
    * sees every release while sub-state 3 is set.
    */
   public final void handlePointerReleased(int x, int y) {
      if(this.subState == SUB_DIALOG) {
         ItemLayer.pointerReleased();
      }

   }

   /**
    * The state switch follows startLoading, so the loader already exists by the first loading
    * frame.
    */
   public final void startLoading() {
      this.loadingScreen = new LoadingScreen(this, (byte)1);
      this.loadingScreen.startLoading();
      this.state = SCREEN_LOADING;
   }

   public final void onStart() {
      // Hands the loader to the HUD. The call must come before onStop, which sets loadingScreen to
      // null.
      this.hud.load(this.loadingScreen);
   }

   public final void draw(Graphics g) {
      // Draws only once GameData.firstBuffer is set.
      if(GameData.firstBuffer) {
         this.hud.update();
         this.hud.paint(g);
      }
   }

   /**
    * When loading ends the fade-in starts over and the loader is released.
    */
   public final void onStop() {
      this.fader.fadeOut();
      this.state = SCREEN_FADE_IN;
      this.loadingScreen = null;
   }

   /**
    * Clearing held keys keeps a key held in the world from carrying into the item layer once raw
    * key mode is on.
    */
   public final void enterDialogMode() {
      GameCanvas.instance.heldKeys = null;
      GameCanvas.rawKeyMode = true;
      this.subState = SUB_DIALOG;
   }

   /**
    * Undoes enterDialogMode and always returns to the world sub-state.
    */
   public final void exitDialogMode() {
      GameCanvas.rawKeyMode = false;
      this.subState = SUB_WORLD;
   }

   /**
    * The ternary covers the whole OR chain. The result is false when a popup is showing. It is
    * also false when events.running is set while none of blocked, inFight, countdownActive and
    * InfoScreen showing holds. Otherwise the result is true.
    */
   public static boolean isInputAllowed() {
      return GameCanvas.instance.mainScreen.events.running && !blocked && !inFight && !countdownActive && !InfoScreen.isShowing() || DialogBox.isShowing() || DialogBox.isShowing()?false:true;
   }

   /**
    * True only in play state 3, world sub-state, with the save menu hidden.
    */
   public static boolean isIdleInWorld() {
      return GameCanvas.instance.mainScreen.state == 3 && GameCanvas.instance.mainScreen.subState == SUB_WORLD && !SaveManager.isMenuVisible()?true:false;
   }

   /**
    * Starts from the current time and overwrites any countdown already running.
    */
   public static void startCountdown(int seconds) {
      countdownSeconds = (short)seconds;
      countdownStart = System.currentTimeMillis();
      countdownActive = true;
   }

   /**
    * Meant to be called each frame. Example: 5 seconds with 2300 ms elapsed gives cur 2, so 3 is
    * shown.
    */
   public static void renderCountdown(Graphics g) {
      if(countdownActive) {
         long cur = (System.currentTimeMillis() - countdownStart) / 1000L;
         ArrayUtil.drawBorderedString(g, countdownSeconds - cur + "秒后离开场景", GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 16777215, 12590879, 33);
         // Ends once elapsed time passes seconds times 1000. It then starts event 0 and clears the
         // fields, so the next call draws nothing.
         if(System.currentTimeMillis() - countdownStart > countdownSeconds * 1000) {
            GameCanvas.instance.mainScreen.events.start(0);
            countdownStart = 0L;
            countdownSeconds = 0;
            countdownActive = false;
         }

      }
   }

   // Draws the remaining seconds and hundredths in a box at the top right corner.
   public static void renderTimer(Graphics g) {
      if(timerDuration > 0) {
         long now = System.currentTimeMillis();
         // The box is five digit widths plus 10 pixels wide and sits 5 pixels in from the right
         // and top edges.
         int boxWidth = ArrayUtil.digitWidth * 5 + 10;
         int boxHeight = ArrayUtil.digitHeight + 10;
         int centerX = GameCanvas.instance.width - boxWidth / 2 - 5;
         int centerY = boxHeight / 2 + 5;
         int left = centerX - boxWidth / 2;
         int top = centerY - boxHeight / 2;
         // Hundredths run from 100 down to 0 within each second. Example: 2300 ms elapsed leaves
         // 700 ms, giving 70.
         int hundredths = (int)(1000L - (now - timerStart) % 1000L) / 10;
         // With a 10-second timer at 2300 ms elapsed, this is 10 - 2 - 1 = 7. When hundredths
         // reach 0, two are taken off instead of one.
         int seconds = (int)(timerDuration - (now - timerStart) / 1000L - (hundredths > 0?1:2));
         // Once seconds go negative the box is no longer drawn, but the timeout check below still
         // runs.
         if(seconds >= 0) {
            g.setColor(8459541);
            g.fillRect(left, top, boxWidth, boxHeight);
            g.setColor(14287365);
            ArrayUtil.drawBorder(g, left, top, boxWidth, boxHeight);
            g.setColor(16692919);
            ArrayUtil.drawBorder(g, left + 1, top + 1, boxWidth - 2, boxHeight - 2);
            // Glyph 10 is drawn at the box centre, between the seconds to its left and the
            // hundredths to its right.
            ArrayUtil.drawGlyph(g, (byte)4, 10, centerX, centerY, 3);
            ArrayUtil.drawNumber(g, (byte)4, seconds, centerX - ArrayUtil.digitWidth / 2, centerY, 10);
            ArrayUtil.drawNumber(g, (byte)4, hundredths, centerX + ArrayUtil.digitWidth / 2, centerY, 6);
         }

         // This clears none of the timer fields. Until endFight resets them, the check stays true
         // and fires on every later call.
         if(now - timerStart >= timerDuration * 1000) {
            EventData.onTimeout(timerReward);
            GameCanvas.instance.mainScreen.events.start(0);
         }
      }

   }

   public static void endFight() {
      if(inFight) {
         // The timer is cleared before the player state is restored. Nothing happens unless a
         // scripted fight is on.
         if(timerDuration > 0) {
            timerDuration = 0;
            timerStart = 0L;
            timerReward = 0;
         }

         BattleMapScreen.resetBattleState();
         inFight = false;
      }

   }

   /**
    * Linear scan with the first match winning; the loop re-checks renderer and objects on each
    * pass.
    */
   public static Fighter findRoleById(int targetId) {
      // Returns null when there is no session, no object list, or no kind-1 object with this id. A
      // kind-1 object is taken to be a Fighter.
      for(int i = 0; renderer != null && renderer.objects != null && i < renderer.objects.length; ++i) {
         Entity obj;
         if((obj = renderer.objects[i]) != null && obj.type == 1 && obj.id == targetId) {
            return (Fighter)obj;
         }
      }

      return null;
   }

   /**
    * The id is stored at most once in deletedRoleIds. The objects are then re-sorted and the
    * renderer refreshed after the actor is detached.
    */
   public static void deleteRole(short id) {
      Fighter actor;
      if((actor = findRoleById(id)) != null) {
         if(!ArrayUtil.contains(SaveManager.deletedRoleIds, id)) {
            SaveManager.deletedRoleIds = ArrayUtil.append(SaveManager.deletedRoleIds, id);
         }

         CombatRole.detach((CombatRole)actor);
         renderer.sortObjects(renderer.objects);
         renderer.refresh();
      }

      // Event 0 is started even when no role with this id exists.
      GameCanvas.instance.mainScreen.events.start(0);
   }

   /**
    * Removes the id from the deleted list so the role is no longer excluded, then starts event 0.
    */
   public static void restoreRole(int id) {
      SaveManager.deletedRoleIds = ArrayUtil.remove(SaveManager.deletedRoleIds, id);
      GameCanvas.instance.mainScreen.events.start(0);
   }

   public static void addPartyMemberById(int id) {
      Fighter actor = findRoleById(id);
      addToParty(actor);
   }

   /**
    * Appends to the end by copying into an array one longer; an actor already in the party is
    * added again. A null actor only prints a message.
    */
   public static void addToParty(Fighter actor) {
      if(actor != null) {
         if(SaveManager.roles == null) {
            SaveManager.roles = new Fighter[1];
            SaveManager.roles[0] = actor;
         } else {
            Fighter[] tmp = new Fighter[SaveManager.roles.length + 1];
            System.arraycopy(SaveManager.roles, 0, tmp, 0, SaveManager.roles.length);
            tmp[tmp.length - 1] = actor;
            SaveManager.roles = tmp;
         }

         printPartyStatus();
      } else {
         System.out.println("添加到队友中的人物不存在！");
      }

   }

   /**
    * Removes the first member with a matching id, shifting later members down before copying into
    * a shorter array. Removing the only member sets roles to null, not to an empty array.
    */
   public static void removeFromParty(int id) {
      boolean notFound = true;
      if(SaveManager.roles != null) {
         int index = -1;

         for(int i = 0; i < SaveManager.roles.length; ++i) {
            if(id == SaveManager.roles[i].id) {
               index = i;
               break;
            }
         }

         if(index >= 0) {
            if(SaveManager.roles.length == 1) {
               SaveManager.roles = null;
            } else {
               for(int i = index; i < SaveManager.roles.length - 1; ++i) {
                  SaveManager.roles[i] = SaveManager.roles[i + 1];
               }

               Fighter[] tmp = new Fighter[SaveManager.roles.length - 1];
               System.arraycopy(SaveManager.roles, 0, tmp, 0, SaveManager.roles.length - 1);
               SaveManager.roles = tmp;
            }

            printPartyStatus();
            notFound = false;
         }
      }

      if(notFound) {
         System.out.println("要移除的人物不存在！");
      }

   }

   /**
    * Prints the party count and one warning for each null entry in the array.
    */
   public static void printPartyStatus() {
      System.out.println("当前队伍人数：" + (SaveManager.roles != null?SaveManager.roles.length:0));

      for(int i = 0; SaveManager.roles != null && i < SaveManager.roles.length; ++i) {
         if(SaveManager.roles[i] == null) {
            System.out.println("数据异常，队伍中有空人物");
         }
      }

   }

   /**
    * Does nothing when no main screen is set. Otherwise it resets the scene, screens, save state,
    * Log flags and ArrayUtil, then drops the renderer and the canvas's main screen.
    */
   public static void resetGameState() {
      if(GameCanvas.instance.mainScreen != null) {
         BattleMapScreen.leaveScene();
         BaseScreen.resetScreen();
         SaveManager.resetState();
         Log.closeAi = false;
         Log.god = false;
         Log.kill = false;
         Log.free = false;
         ArrayUtil.reset();
         blocked = false;
         countdownActive = false;
         renderer = null;
         GameCanvas.instance.mainScreen = null;
      }

   }
}
