/*
 * Builds one weapon from the same index of every GameData weapon array; category 0 marks it as a
 * weapon, and id and iconId share the row's weapon id.
 */
package unnamed;

/**
 * A weapon, row index of data.txt's weapon table.
 */
public final class Unit extends Equipment {
	/** 1 = melee, no ammo */
	public byte kind;
	public short attack;
	public short range;
	public short speed;
	public int price;
	public byte[] shotDelays;
	/** frame in wea_big/wea_small */
	public int iconFrame;

	public Unit(int index) {
		id = iconId = GameData.weaponIds[index];
		name = GameData.weaponNames[index];
		category = 0;
		kind = GameData.weaponKinds[index];
		iconFrame = GameData.weaponIconFrames[index];
		attack = GameData.weaponAttacks[index];
		shotDelays = GameData.weaponCooldowns[index];
		range = GameData.weaponRanges[index];
		subItemIds = GameData.weaponAmmoIds[index];
		speed = GameData.weaponSpeeds[index];
		price = GameData.weaponPrices[index];
		// The ammo type is the first sub-item id, so that array needs at least one entry.
		ammoType = subItemIds[0];
	}
}
