package unnamed;

/**
 * A weapon, row index of data.txt's weapon table.
 */
public final class Unit extends Equipment {
	/** 1 = melee, no ammo */
	public byte kind;
	public short defense;
	public short damage;
	public short speed;
	public int price;
	public byte[] spriteData;
	/** frame in wea_big/wea_small */
	public int iconFrame;

	public Unit(int index) {
		id = iconId = GameData.weaponIds[index];
		name = GameData.weaponNames[index];
		category = 0;
		kind = GameData.weaponKinds[index];
		iconFrame = GameData.weaponIconFrames[index];
		defense = GameData.weaponAttacks[index];
		spriteData = GameData.weaponCooldowns[index];
		damage = GameData.weaponRanges[index];
		subItemIds = GameData.weaponAmmoIds[index];
		speed = GameData.weaponSpeeds[index];
		price = GameData.weaponPrices[index];
		ammoType = subItemIds[0];
	}
}
