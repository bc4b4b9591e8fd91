/*
 * Translates raw key codes into action codes. Each action has a table of raw codes, and several
 * codes may share one action. The defaults can be replaced from /bin/key.txt by loadKeyConfig,
 * which keeps a default wherever the file gives no entry. mapKey scans the tables in a fixed order
 * and may turn keypad 2, 4, 5, 6 and 8 into directions.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

//按键
public final class KeyCode
{
	private static short upKeys[] = {
		-1
	};
	private static short downKeys[] = {
		-2
	};
	private static short leftKeys[] = {
		-3
	};
	private static short rightKeys[] = {
		-4
	};
	private static short okKeys[] = {
		-5
	};
	private static short softLeftKeys[] = {
		-6, -21, 21
	};
	private static short softRightKeys[] = {
		-7, -22, 22
	};
	/**
	 * Row i holds the raw codes for digit i; the defaults 48 to 57 equal Canvas.KEY_NUM0 to
	 * KEY_NUM9.
	 */
	private static short numberKeys[][] = {
		{
			48
		}, {
			49
		}, {
			50
		}, {
			51
		}, {
			52
		}, {
			53
		}, {
			54
		}, {
			55
		}, {
			56
		}, {
			57
		}
	};
	/**
	 * 42 and 35 equal Canvas.KEY_STAR and Canvas.KEY_POUND.
	 */
	private static short starKeys[] = {
		42
	};
	private static short poundKeys[] = {
		35
	};
	/**
	 * mapKey returns these two values for the soft keys, and StatusPanel compares key codes
	 * against them.
	 */
	public static short leftSoftCode = 998;
	public static short rightSoftCode = 999;

	public static void loadKeyConfig()
	{
		// Each key name below is looked up in this text, and a null result leaves that table
		// unchanged.
		String keycfg = ArrayUtil.readText("/bin/key.txt");
		short keys[];
		if((keys = ArrayUtil.readShorts(keycfg, "u")) != null)
			KeyCode.upKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "d")) != null)
			KeyCode.downKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "l")) != null)
			KeyCode.leftKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "r")) != null)
			KeyCode.rightKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "ok")) != null)
			KeyCode.okKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "sl")) != null)
			KeyCode.softLeftKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "sr")) != null)
			KeyCode.softRightKeys = keys;
		// Rows are read between "number:" and "end"; row i replaces digit i's codes, and a null
		// row keeps the default.
		short numberRows[][] = ArrayUtil.parseShortTable(keycfg, "number:", "end", "=");
		for(int i = 0; numberRows != null && i < numberRows.length; i++)
			if(numberRows[i] != null)
				KeyCode.numberKeys[i] = numberRows[i];

		if((keys = ArrayUtil.readShorts(keycfg, "star")) != null)
			KeyCode.starKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "pound")) != null)
			KeyCode.poundKeys = keys;
	}

	/**
	 * Passing true makes 2, 4, 5, 6 and 8 act as UP, LEFT, FIRE, RIGHT and DOWN.
	 */
	public static int toAction(final int code)
	{
		return mapKey(code, true);
	}

	/**
	 * The result is an action code: Canvas.FIRE, UP, DOWN, LEFT or RIGHT, 998/999 soft keys,
	 * KEY_STAR and KEY_POUND, and KEY_NUM0 to KEY_NUM9 for digits.
	 */
	public static int mapKey(int code, boolean numberAsDirection)
	{
		// The lists are checked in order and the first match wins. A code listed both as ok and as
		// a digit therefore maps to FIRE.
		for(int i = 0; i < okKeys.length; i++)
			if(code == okKeys[i])
				return Canvas.FIRE;
		for(int i = 0; i < upKeys.length; i++)
			if(code == upKeys[i])
				return Canvas.UP;
		for(int i = 0; i < downKeys.length; i++)
			if(code == downKeys[i])
				return Canvas.DOWN;
		for(int i = 0; i < leftKeys.length; i++)
			if(code == leftKeys[i])
				return Canvas.LEFT;
		for(int i = 0; i < rightKeys.length; i++)
			if(code == rightKeys[i])
				return Canvas.RIGHT;
		for(int i = 0; i < softLeftKeys.length; i++)
			if(code == softLeftKeys[i])
				return leftSoftCode;
		for(int i = 0; i < softRightKeys.length; i++)
			if(code == softRightKeys[i])
				return rightSoftCode;
		for(int i = 0; i < starKeys.length; i++)
			if(code == starKeys[i])
				return Canvas.KEY_STAR;
		for(int i = 0; i < poundKeys.length; i++)
			if(code == poundKeys[i])
				return Canvas.KEY_POUND;
		// Digits are checked last. Example: raw code 50 in row 2 yields Canvas.UP when
		// numberAsDirection is true, and KEY_NUM2 otherwise.
		for(int i = 0; i < numberKeys.length; i++)
			for(int j = 0; j < numberKeys[i].length; j++)
				if(numberKeys[i][j] == code)
				{
					if(i == 0)
						return Canvas.KEY_NUM0;
					if(i == 1)
						return Canvas.KEY_NUM1;
					if(i == 2)
						if(numberAsDirection)
							return Canvas.UP;
						else
							return Canvas.KEY_NUM2;
					if(i == 3)
						return Canvas.KEY_NUM3;
					if(i == 4)
						if(numberAsDirection)
							return Canvas.LEFT;
						else
							return Canvas.KEY_NUM4;
					if(i == 5)
						if(numberAsDirection)
							return Canvas.FIRE;
						else
							return Canvas.KEY_NUM5;
					if(i == 6)
						if(numberAsDirection)
							return Canvas.RIGHT;
						else
							return Canvas.KEY_NUM6;
					if(i == 7)
						return Canvas.KEY_NUM7;
					if(i == 8)
						if(numberAsDirection)
							return Canvas.DOWN;
						else
							return Canvas.KEY_NUM8;
					if(i == 9)
						return Canvas.KEY_NUM9;
				}

		// A code found in no table gives 0.
		return 0;
	}

}
