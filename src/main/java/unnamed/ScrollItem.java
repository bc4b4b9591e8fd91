package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Accessors are static and take the item as an argument, not an instance method call.
 */
final class ScrollItem
{
	private int id;
	private short x;
	private short y;

	private String label;

	private byte[] data;
	private Image image;

	private byte kind;

	public ScrollItem(ScrollPanel someScrollPanel, int someID, int someX,
						int someY, String someLabel, byte[] someData, Image someImage)
	{
		this.id = someID;
		// The position is stored as a short, so values outside -32768..32767 wrap.
		this.x = (short)someX;
		this.y = (short)someY;

		this.label = someLabel;

		this.data = someData;
		this.image = someImage;

		if(someData != null)
		{
			// The first byte of data is looked up in byteTable22, and the same index picks kind
			// from byteTable23. An empty data array throws here. With null data, kind stays 0.
			short aPosition = GameData.indexOfByte(GameData.byteTable22, someData[0]);
			this.kind = GameData.byteTable23[aPosition];
		}
	}

	/**
	 * This assigns the field and also returns the value just stored.
	 */
	static short setValue(ScrollItem scrollItem,short y)
	{
		return scrollItem.y = y;
	}

	static String getName(ScrollItem scrollItem)
	{
		return scrollItem.label;
	}

	static byte[] getIconId(ScrollItem scrollItem)
	{
		return scrollItem.data;
	}

	static Image getIcon(ScrollItem scrollItem)
	{
		return scrollItem.image;
	}

	static short getExtra(ScrollItem scrollItem)
	{
		return scrollItem.y;
	}

	static byte getIconSize(ScrollItem scrollItem)
	{
		return scrollItem.kind;
	}

	static int getId(ScrollItem scrollItem)
	{
		return scrollItem.id;
	}

	static short getValue(ScrollItem scrollItem)
	{
		return scrollItem.x;
	}
}
