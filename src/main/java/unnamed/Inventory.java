/*
 * Keeps the player's bag as {id, count} rows in the shared SaveManager.items array, which is null
 * before the first item is stored. addItem looks up each id's type in GameData and then expands,
 * equips, stacks or appends it. consumeItem and deleteItem remove rows, and countItem sums counts
 * across rows. useItem applies an item's effect to SaveManager.player based on its type and effect
 * code, and spends one unit through consumeItem when the effect applies.
 */
package unnamed;

public final class Inventory extends SaveManager
{
    /**
     * Ids of 0 or less are ignored. Type-6 items expand into the id and count in itemEffects
     * through recursion. Type-7 items are equipped directly rather than stored. Other items stack
     * onto an existing row or append a new one.
     */
    public static void addItem(final int id, final int count) {
        if (id <= 0) {
            return;
        }
        final short index;
        final byte type;
        // The index from indexOfShort is used directly, so the id has to be listed in
        // GameData.itemIds.
        if ((type = GameData.itemTypes[index = GameData.indexOfShort(GameData.itemIds, id)]) == 6) {
            // Here the count argument is not used; the id and count stored in itemEffects are
            // added instead.
            addItem(GameData.itemEffects[index][0], GameData.itemEffects[index][1]);
            return;
        }
        if (type == 7) {
            // Only itemEffects[index][0] is read, so one piece is equipped whatever count was
            // passed.
            Equipment.equip(Equipment.create(GameData.itemEffects[index][0]));
            return;
        }
        if (SaveManager.items == null) {
            SaveManager.items = new int[1][2];
            SaveManager.items[0][0] = id;
            SaveManager.items[0][1] = count;
            return;
        }
        boolean found = false;
        // Stacks onto the first matching row. For example, rows {{5,2}} with addItem(5,3) become
        // {{5,5}}.
        for (int i = 0; SaveManager.items != null && i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i][0] == id) {
                SaveManager.items[i][1] += count;
                found = true;
                break;
            }
        }
        if (!found) {
            final int[][] grown;
            // Grows the bag by copying into an array one row longer. The copied rows are the same
            // inner arrays as before.
            System.arraycopy(SaveManager.items, 0, grown = new int[SaveManager.items.length + 1][2], 0, SaveManager.items.length);
            grown[grown.length - 1][0] = id;
            grown[grown.length - 1][1] = count;
            SaveManager.items = grown;
        }
    }
    
    /**
     * Removes up to count units of the id, drawing from each matching row in turn. Asking for more
     * than the bag holds simply empties those rows.
     */
    public static void consumeItem(final int id, int count) {
        if (SaveManager.items == null) {
            return;
        }
        // Worked case: rows {{5,2},{5,4}} with consumeItem(5,3) take the first row to 0 with 1
        // unit left to remove, then take the second row to 3.
        for (int i = 0; count > 0 && i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i][0] == id) {
                if (SaveManager.items[i][1] >= count) {
                    SaveManager.items[i][1] -= count;
                    count = 0;
                }
                else {
                    count -= SaveManager.items[i][1];
                    SaveManager.items[i][1] = 0;
                }
            }
        }
        // Walks backward so that removing a row does not shift rows not yet checked. Any row with
        // a count of 0 or less is dropped, whatever its id.
        for (int j = SaveManager.items.length - 1; j >= 0; --j) {
            if (SaveManager.items[j][1] <= 0) {
                SaveManager.items = ArrayUtil.removeAt(SaveManager.items, j);
            }
        }
    }
    
    /**
     * Removes only the first row with the id. This call needs items to be non-null.
     */
    public static void deleteItem(final int id) {
        for (int i = 0; i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i][0] == id) {
                SaveManager.items = ArrayUtil.removeAt(SaveManager.items, i);
                break;
            }
        }
    }
    
    /**
     * Sums every row with the id, so split stacks add up. The total is kept in a short.
     */
    public static short countItem(final int id) {
        short count = 0;
        for (int i = 0; SaveManager.items != null && i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i] != null && SaveManager.items[i][0] == id) {
                count += (short)SaveManager.items[i][1];
            }
        }
        return count;
    }
    
    /**
     * Applies the item and returns the message, or null when nothing applies. An item is consumed
     * only when consume is true; full-health or full-stamina cases keep the item. With show set,
     * the message is also shown.
     */
    public static String useItem(final int id, final boolean show) {
        // Returns null and changes nothing unless the id is positive and at least one unit is
        // held.
        if (id > 0 && countItem(id) > 0) {
            final int index = GameData.indexOfShort(GameData.itemIds, id);
            boolean consume;
            String message;
            // For type 1 items, itemEffects[index][0] picks the effect and itemEffects[index][1]
            // is its amount.
            if (GameData.itemTypes[index] == 1) {
                if (GameData.itemEffects[index][0] == 1) {
                    consume = true;
                    // stats[1] is the current value and stats[0] the cap; index 2 and 3 pair the
                    // same way below.
                    if (SaveManager.player.stats[1] < SaveManager.player.stats[0]) {
                        SaveManager.player.heal(GameData.itemEffects[index][1]);
                        message = "生命 +" + GameData.itemEffects[index][1];
                    }
                    else {
                        message = "生命充足";
                        consume = false;
                    }
                }
                else if (GameData.itemEffects[index][0] == 2) {
                    consume = true;
                    if (SaveManager.player.stats[1] < SaveManager.player.stats[0]) {
                        // Passes the health cap itself as the heal amount.
                        SaveManager.player.heal(SaveManager.player.stats[0]);
                        message = "生命补满";
                    }
                    else {
                        message = "生命充足";
                        consume = false;
                    }
                }
                else if (GameData.itemEffects[index][0] == 3) {
                    consume = true;
                    if (SaveManager.player.stats[3] < SaveManager.player.stats[2]) {
                        SaveManager.player.addStrength(GameData.itemEffects[index][1]);
                        message = "体力 +" + GameData.itemEffects[index][1];
                    }
                    else {
                        message = "体力充足";
                        consume = false;
                    }
                }
                else if (GameData.itemEffects[index][0] == 4) {
                    consume = true;
                    // Consumed on every use, with no check for an effect already running.
                    SaveManager.player.suspendStaminaUse(GameData.itemEffects[index][1]);
                    message = GameData.itemEffects[index][1] + "秒内不消耗体力";
                }
                else if (GameData.itemEffects[index][0] == 5) {
                    consume = true;
                    SaveManager.player.cureStatus();
                    message = "解毒";
                }
                else {
                    message = null;
                    consume = true;
                }
            }
            else if (GameData.itemTypes[index] == 2) {
                // Type 2 raises a cap. For example, a health cap of 100 with +20 becomes 120, and
                // current health is set to 120. The stamina cap rises without changing current
                // stamina.
                consume = true;
                if (GameData.itemEffects[index][0] == 1) {
                    SaveManager.player.stats[0] += GameData.itemEffects[index][1];
                    SaveManager.player.stats[1] = SaveManager.player.stats[0];
                    message = "生命上限 +" + GameData.itemEffects[index][1];
                }
                else if (GameData.itemEffects[index][0] == 2) {
                    SaveManager.player.stats[2] += GameData.itemEffects[index][1];
                    message = "体力上限 +" + GameData.itemEffects[index][1];
                }
                else {
                    message = null;
                }
            }
            else {
                message = null;
                consume = true;
            }
            if (consume) {
                consumeItem(id, 1);
            }
            if (show) {
                DialogBox.showProgress(message);
            }
            return message;
        }
        return null;
    }
}
