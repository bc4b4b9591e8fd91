package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Accessors are static and take the item as an argument, not an instance method call.
 */
final class ScrollItem
{
	private int id;
	private short value;
	private short extra;

	private String label;

	private byte[] iconData;
	private Image image;

	private byte iconSize;

	public ScrollItem(ScrollPanel panel, int id, int value,
						int extra, String label, byte[] iconData, Image image)
	{
		this.id = id;
		// Value and extra are stored as shorts, so values outside -32768..32767 wrap.
		this.value = (short)value;
		this.extra = (short)extra;

		this.label = label;

		this.iconData = iconData;
		this.image = image;

		if(iconData != null)
		{
			// The first byte of iconData is looked up in iconIds, and the same index picks
			// iconSize from iconSizes. An empty array throws here. With null iconData, iconSize
			// stays 0.
			short index = GameData.indexOfByte(GameData.iconIds, iconData[0]);
			this.iconSize = GameData.iconSizes[index];
		}
	}

	/**
	 * This assigns the field and also returns the value just stored.
	 */
	static short setExtra(ScrollItem scrollItem,short extra)
	{
		return scrollItem.extra = extra;
	}

	static String getName(ScrollItem scrollItem)
	{
		return scrollItem.label;
	}

	static byte[] getIconData(ScrollItem scrollItem)
	{
		return scrollItem.iconData;
	}

	static Image getIcon(ScrollItem scrollItem)
	{
		return scrollItem.image;
	}

	static short getExtra(ScrollItem scrollItem)
	{
		return scrollItem.extra;
	}

	static byte getIconSize(ScrollItem scrollItem)
	{
		return scrollItem.iconSize;
	}

	static int getId(ScrollItem scrollItem)
	{
		return scrollItem.id;
	}

	static short getValue(ScrollItem scrollItem)
	{
		return scrollItem.value;
	}
}
