package unnamed;

/**
 * An armour, row index of data.txt's armor table.
 */
public final class Weapon extends Equipment {
	private short power;

	public Weapon(int index) {
		id = iconId = GameData.shortTable15[index];
		name = GameData.stringTable6[index];
		category = 1;
		power = GameData.shortTable16[index];
	}

	public final short getPower() {
		return power;
	}
}
