package unnamed;

/**
 * Item bag stored in SaveManager.items as rows of {item id, count}. A null array means empty.
 */
public final class Inventory extends SaveManager
{
    /**
     * Ids of 0 or less are ignored. Type-6 items expand into the id and count in shortGrid4
     * through recursion. Type-7 items are equipped directly rather than stored. Other items stack
     * onto an existing row or append a new one.
     */
    public static void addItem(final int n, final int n2) {
        if (n <= 0) {
            return;
        }
        final short indexOfShort;
        final byte b;
        if ((b = GameData.byteTable19[indexOfShort = GameData.indexOfShort(GameData.shortTable20, n)]) == 6) {
            addItem(GameData.shortGrid4[indexOfShort][0], GameData.shortGrid4[indexOfShort][1]);
            return;
        }
        if (b == 7) {
            Equipment.equip(Equipment.create(GameData.shortGrid4[indexOfShort][0]));
            return;
        }
        if (SaveManager.items == null) {
            SaveManager.items = new int[1][2];
            SaveManager.items[0][0] = n;
            SaveManager.items[0][1] = n2;
            return;
        }
        boolean b2 = false;
        for (int i = 0; SaveManager.items != null && i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i][0] == n) {
                final int[] array = SaveManager.items[i];
                final int n3 = 1;
                array[n3] += n2;
                b2 = true;
                break;
            }
        }
        if (!b2) {
            final int[][] items;
            final int[][] items2;
            // Grows the array by one row, copying the existing rows into it.
            System.arraycopy(items = SaveManager.items, 0, items2 = new int[SaveManager.items.length + 1][2], 0, SaveManager.items.length);
            items2[items2.length - 1][0] = n;
            items2[items2.length - 1][1] = n2;
            SaveManager.items = items2;
        }
    }
    
    /**
     * Removes up to index units of id n, drawing from each matching row in turn. Asking for more
     * than the bag holds simply empties those rows.
     */
    public static void consumeItem(final int n, int index) {
        if (SaveManager.items == null) {
            return;
        }
        for (int i = 0; index > 0 && i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i][0] == n) {
                if (SaveManager.items[i][1] >= index) {
                    final int[] array = SaveManager.items[i];
                    final int n2 = 1;
                    array[n2] -= index;
                    index = 0;
                }
                else {
                    index -= SaveManager.items[i][1];
                    SaveManager.items[i][1] = 0;
                }
            }
        }
        // Iterates backwards so removing a row does not shift rows that have not been checked yet.
        for (int j = SaveManager.items.length - 1; j >= 0; --j) {
            if (SaveManager.items[j][1] <= 0) {
                SaveManager.items = ArrayUtil.removeAt(SaveManager.items, j);
            }
        }
    }
    
    /**
     * Removes only the first row with id n. This call needs items to be non-null.
     */
    public static void deleteItem(final int n) {
        for (int i = 0; i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i][0] == n) {
                final int[][] items;
                SaveManager.items = (items = ArrayUtil.removeAt(SaveManager.items, i));
                break;
            }
        }
    }
    
    public static short countItem(final int n) {
        short n2 = 0;
        for (int i = 0; SaveManager.items != null && i < SaveManager.items.length; ++i) {
            if (SaveManager.items[i] != null && SaveManager.items[i][0] == n) {
                // The running total is a short, so very large counts wrap.
                n2 += (short)SaveManager.items[i][1];
            }
        }
        return n2;
    }
    
    /**
     * Applies item n and returns the message, or null when nothing applies. An item is consumed
     * only when b2 is true; full-health or full-stamina cases keep the item. With b set, the
     * message is also shown.
     */
    public static String useItem(final int n, final boolean b) {
        if (n > 0 && countItem(n) > 0) {
            final int indexOfShort = GameData.indexOfShort(GameData.shortTable20, n);
            boolean b2;
            String s;
            if (GameData.byteTable19[indexOfShort] == 1) {
                if (GameData.shortGrid4[indexOfShort][0] == 1) {
                    b2 = true;
                    // vitals[1] is the current value and vitals[0] the cap; index 2 and 3 pair the
                    // same way below.
                    if (SaveManager.player.stats[1] < SaveManager.player.stats[0]) {
                        SaveManager.player.heal(GameData.shortGrid4[indexOfShort][1]);
                        s = "生命 +" + GameData.shortGrid4[indexOfShort][1];
                    }
                    else {
                        s = "生命充足";
                        b2 = false;
                    }
                }
                else if (GameData.shortGrid4[indexOfShort][0] == 2) {
                    b2 = true;
                    if (SaveManager.player.stats[1] < SaveManager.player.stats[0]) {
                        SaveManager.player.heal(SaveManager.player.stats[0]);
                        s = "生命补满";
                    }
                    else {
                        s = "生命充足";
                        b2 = false;
                    }
                }
                else if (GameData.shortGrid4[indexOfShort][0] == 3) {
                    b2 = true;
                    if (SaveManager.player.stats[3] < SaveManager.player.stats[2]) {
                        SaveManager.player.addStrength(GameData.shortGrid4[indexOfShort][1]);
                        s = "体力 +" + GameData.shortGrid4[indexOfShort][1];
                    }
                    else {
                        s = "体力充足";
                        b2 = false;
                    }
                }
                else if (GameData.shortGrid4[indexOfShort][0] == 4) {
                    b2 = true;
                    SaveManager.player.suspendStaminaUse(GameData.shortGrid4[indexOfShort][1]);
                    s = GameData.shortGrid4[indexOfShort][1] + "秒内不消耗体力";
                }
                else if (GameData.shortGrid4[indexOfShort][0] == 5) {
                    b2 = true;
                    SaveManager.player.cureStatus();
                    s = "解毒";
                }
                else {
                    s = null;
                    b2 = true;
                }
            }
            else if (GameData.byteTable19[indexOfShort] == 2) {
                b2 = true;
                if (GameData.shortGrid4[indexOfShort][0] == 1) {
                    final int[] vitals = SaveManager.player.stats;
                    vitals[0] += GameData.shortGrid4[indexOfShort][1];
                    // Raising the cap also refills the current value to the new cap.
                    SaveManager.player.stats[1] = SaveManager.player.stats[0];
                    s = "生命上限 +" + GameData.shortGrid4[indexOfShort][1];
                }
                else if (GameData.shortGrid4[indexOfShort][0] == 2) {
                    final int[] vitals2 = SaveManager.player.stats;
                    vitals2[2] += GameData.shortGrid4[indexOfShort][1];
                    s = "体力上限 +" + GameData.shortGrid4[indexOfShort][1];
                }
                else {
                    s = null;
                }
            }
            else {
                s = null;
                b2 = true;
            }
            if (b2) {
                consumeItem(n, 1);
            }
            if (b) {
                DialogBox.showProgress(s);
            }
            return s;
        }
        return null;
    }
}
