package unnamed;

/**
 * An armour, row index of data.txt's armor table.
 */
public final class Weapon extends Equipment {
	private short power;

	/**
	 * Only id, name, category 1 and the defence value are read from the armour row.
	 */
	public Weapon(int index) {
		id = iconId = GameData.armorIds[index];
		name = GameData.armorNames[index];
		category = 1;
		power = GameData.armorDefenses[index];
	}

	public final short getPower() {
		return power;
	}
}
