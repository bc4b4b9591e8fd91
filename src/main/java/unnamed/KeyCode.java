package unnamed;

//按键
public final class KeyCode
{
	/**
	 * The defaults are raw device key codes. Any of them can be replaced by /bin/key.txt in
	 * loadKeyConfig.
	 */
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
	private static short starKeys[] = {
		42
	};
	private static short poundKeys[] = {
		35
	};
	public static short leftSoftCode = 998;
	public static short rightSoftCode = 999;

	public static void loadKeyConfig()
	{
		// Each entry replaces its defaults only when it is present in the file. Missing entries
		// keep the built-in codes.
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
		short numberRows[][] = ArrayUtil.parseShortTable(keycfg, "number:", "end", "=");
		// Row i of the number table replaces the codes for digit i. Null rows keep their defaults.
		for(int i = 0; numberRows != null && i < numberRows.length; i++)
			if(numberRows[i] != null)
				KeyCode.numberKeys[i] = numberRows[i];

		if((keys = ArrayUtil.readShorts(keycfg, "star")) != null)
			KeyCode.starKeys = keys;
		if((keys = ArrayUtil.readShorts(keycfg, "pound")) != null)
			KeyCode.poundKeys = keys;
	}

	/**
	 * This is the same as mapKey with numberAsDirection set to true, so the digit keys also work
	 * as the d-pad.
	 */
	public static int toAction(final int code)
	{
		return mapKey(code, true);
	}

	/**
	 * The result is an action code: 8 ok, 1 up, 6 down, 2 left, 5 right, 998/999 soft keys, 42/35
	 * star and pound, and 48 to 57 for digits.
	 */
	public static int mapKey(int code, boolean numberAsDirection)
	{
		// The lists are checked in order and the first match wins. A code listed both as ok and as
		// a digit therefore maps to 8.
		for(int i = 0; i < okKeys.length; i++)
			if(code == okKeys[i])
				return 8;
		for(int i = 0; i < upKeys.length; i++)
			if(code == upKeys[i])
				return 1;
		for(int i = 0; i < downKeys.length; i++)
			if(code == downKeys[i])
				return 6;
		for(int i = 0; i < leftKeys.length; i++)
			if(code == leftKeys[i])
				return 2;
		for(int i = 0; i < rightKeys.length; i++)
			if(code == rightKeys[i])
				return 5;
		for(int i = 0; i < softLeftKeys.length; i++)
			if(code == softLeftKeys[i])
				return leftSoftCode;
		for(int i = 0; i < softRightKeys.length; i++)
			if(code == softRightKeys[i])
				return rightSoftCode;
		for(int i = 0; i < starKeys.length; i++)
			if(code == starKeys[i])
				return 42;
		for(int i = 0; i < poundKeys.length; i++)
			if(code == poundKeys[i])
				return 35;
		for(int i = 0; i < numberKeys.length; i++)
			for(int j = 0; j < numberKeys[i].length; j++)
				if(numberKeys[i][j] == code)
				{
					// When numberAsDirection is set, 2/4/6/8 become up/left/right/down and 5
					// becomes ok. The other digits keep their character codes.
					if(i == 0)
						return 48;
					if(i == 1)
						return 49;
					if(i == 2)
						if(numberAsDirection)
							return 1;
						else
							return 50;
					if(i == 3)
						return 51;
					if(i == 4)
						if(numberAsDirection)
							return 2;
						else
							return 52;
					if(i == 5)
						if(numberAsDirection)
							return 8;
						else
							return 53;
					if(i == 6)
						if(numberAsDirection)
							return 5;
						else
							return 54;
					if(i == 7)
						return 55;
					if(i == 8)
						if(numberAsDirection)
							return 6;
						else
							return 56;
					if(i == 9)
						return 57;
				}

		// A code that appears in no list maps to 0.
		return 0;
	}

}
