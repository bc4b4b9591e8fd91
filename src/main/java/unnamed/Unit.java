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
		id = iconId = GameData.shortTable11[index];
		name = GameData.stringTable4[index];
		category = 0;
		kind = GameData.byteTable8[index];
		iconFrame = GameData.byteTable9[index];
		defense = GameData.shortTable12[index];
		spriteData = GameData.byteGrid3[index];
		damage = GameData.shortTable13[index];
		subItemIds = GameData.shortGrid3[index];
		speed = GameData.shortTable14[index];
		price = GameData.intTable3[index];
		ammoType = subItemIds[0];
	}
}
