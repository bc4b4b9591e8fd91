package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A weapon (Unit, data.txt weapon table) or an armour (Weapon, armor table) that the player owns.
 * The bag is SaveManager.equipments; the worn ones are PlayerData.slots.
 */
public abstract class Equipment {
	public short id;
	public short iconId;
	public String name;
	/** 0 weapon, 1 armour */
	public byte category;
	/** ammo item ids, weapons only */
	public short[] subItemIds;
	/** the loaded ammo item id */
	public short ammoType;
	/** rounds in the clip and reload frames left, kept by the firing code */
	public short clip;
	public short reloadTime;

	public static Equipment create(int id) {
		// Weapon ids are searched first; any other id is looked up among the armours.
		short index = GameData.indexOfShort(GameData.weaponIds, id);
		if (index >= 0) {
			return new Unit(index);
		}
		return new Weapon(GameData.indexOfShort(GameData.armorIds, id));
	}

	public static void add(Equipment e) {
		SaveManager.equipments = append(SaveManager.equipments, e);
	}

	/** A found weapon or armour goes into the first empty slot of its kind, else into the bag. */
	public static void equip(Equipment e) {
		// Weapons try slots 0 and 1. Armour starts at 2 and stops before 3, so it tries only slot
		// 2.
		for (byte i = (byte) (e.category * 2); i < 2 + e.category; i++) {
			if (SaveManager.player.slots[i] == null) {
				SaveManager.player.equip(i, e);
				return;
			}
		}
		add(e);
	}

	public static void unlock(int id) {
		add(create(id));
	}

	public static boolean isOwned(int id) {
		return getById(id) != null;
	}

	/** Unlimited bullets: mode 1, the mode that is neither the story (0) nor survival (2). */
	public static boolean isUnlimited() {
		return !SaveManager.isStoryMode() && !SaveManager.isEndlessMode();
	}

	public static byte[] getIconData(int id) {
		short index = GameData.indexOfShort(GameData.weaponIds, id);
		if (index >= 0) {
			return GameData.weaponIcons[index];
		}
		return GameData.armorIcons[GameData.indexOfShort(GameData.armorIds, id)];
	}

	public static short[] getSubItems(Equipment e) {
		return e != null ? e.subItemIds : null;
	}

	public static Equipment getById(int id) {
		// Worn slots are searched before the bag, so a worn piece is found ahead of a bag piece
		// with the same id.
		Equipment e = findById(SaveManager.player.slots, id);
		return e != null ? e : findById(SaveManager.equipments, id);
	}

	public static Equipment findById(Equipment[] list, int id) {
		// A null list and empty slots are skipped without error.
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] != null && list[i].id == id) {
				return list[i];
			}
		}
		return null;
	}

	public static Equipment[] append(Equipment[] list, Equipment e) {
		// Grows the array by one on each call by copying it; a null list becomes {e}.
		Equipment[] result = new Equipment[list == null ? 1 : list.length + 1];
		if (list != null) {
			System.arraycopy(list, 0, result, 0, list.length);
		}
		result[result.length - 1] = e;
		return result;
	}

	/** Changes the ammo type; the rounds left in the clip go back to the bag. */
	public final void loadAmmo(short type) {
		// The old rounds go back under the old ammoType before it is replaced. The new type always
		// starts with an empty clip.
		if (clip > 0) {
			Inventory.addItem(ammoType, clip);
		}
		ammoType = type;
		clip = 0;
	}

	public final short getClipAmmo() {
		return clip;
	}

	public final boolean isReloading() {
		return reloadTime > 0;
	}

	/**
	 * Only the ammo type and the clip are written, and load reads them in this same order.
	 */
	public final void save(DataOutputStream out) throws IOException {
		SaveManager.writeShort(out, ammoType, "equipAmmo");
		SaveManager.writeShort(out, clip, "equipClip");
	}

	public final void load(DataInputStream in) throws IOException {
		ammoType = SaveManager.readShort(in, "equipAmmo");
		clip = SaveManager.readShort(in, "equipClip");
	}
}
