/*
 * Manages pickups, coins or items, that lie at a map position until the player touches them. spawn
 * only enqueues a SpawnTask on the WorkQueue. addPending and flushPending share pendingItems under
 * itemLock, and flushPending moves each pending item into activeItems and CheckData.renderer.
 * updateAll credits any state-1 item that overlaps the player, removes it from the renderer and
 * switches it to state 2. paintAll then draws each state-2 item as an icon with rising "+amount"
 * text until it drops out of activeItems.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BulletLayer extends Entity
{
	private byte state; //1待拾取 2已拾取
	private byte kind; //1金币 2道具
	private short itemId; //道具ID
	private short amount; //数量
	private Animation sprite; //显示精灵
	private byte spriteWidth; //精灵宽度(用于悬浮文字定位)
	//动态数据
	private byte ticks = 0;
	//类层数据
	private static Vector activeItems = new Vector();
	/**
	 * A zero-length array used only as a monitor for pendingItems.
	 */
	private static byte[] itemLock = new byte[0];
	private static Vector pendingItems = new Vector();

	//构造函数
	public BulletLayer(short[] drop, int mx, int my)
	{
		short idx = 0;
		layer = 2;
		// Layout of drop: drop[0] is the kind. A coin uses drop[1] as the amount; an item uses
		// drop[1] as the id and drop[2] as the amount.
		kind = (byte)drop[0];
		byte index = 0; //子网格序号
		if(kind == 1)
		{
			amount = drop[1];
			index = 1; //金币物品子网格固定
		} else
		if(kind == 2)
		{
			itemId = drop[1];
			amount = drop[2];
			idx = GameData.indexOfShort(GameData.itemIds, itemId);
			// The item's icon id; coins skip this lookup and use icon id 1.
			index = GameData.itemAviconIds[idx];
		}
		// The icon id is looked up in aviconIds, and the file name at the same position is loaded
		// from /icon/.
		sprite = ArrayUtil.loadAnimation(null, (new StringBuffer()).append("/icon/").append(GameData.aviconFiles[GameData.indexOfByte(GameData.aviconIds, index)]).toString(), 1, false);
		sprite.setAnimation(0);
		sprite.setFrame(0);
		// Width is element 2 of the bounds; the byte cast wraps any width above 127.
		spriteWidth = (byte)sprite.getBounds()[2];
		setPosition(mx, my);
		state = 1;
	}

	//绘制方法
	public final void paint(Graphics g)
	{
		short xoff = 0;
		short yoff = 0;
		// A state-1 item is drawn at its own position, while a state-2 item follows the player.
		if(state == 1)
		{
			xoff = x;
			yoff = y;
		} else
		if(state == 2)
		{
			String str = (new StringBuffer()).append(" +").append(amount).toString();
			// Example: ticks 0 to 20 gives 21 frames with the text 0 to 20 pixels above the
			// player's top, and at 21 nothing is drawn.
			if(ticks <= 20)
			{
				// Subtracting half the text width centres the text on the player's x.
				xoff = (short)(SaveManager.player.x - ArrayUtil.font.stringWidth(str) / 2);
				yoff = (short)(SaveManager.player.getTopY() - ticks);
				ticks++;
			} else
			{
				// Removal during paintAll's loop is why that loop runs backwards.
				activeItems.removeElement(this);
				return;
			}
			g.setColor(0xffffff);
			// Anchor 20 is TOP|LEFT. Example: spriteWidth 16 and lineHeight 20 put the text at
			// yoff - 8 - 2.
			g.drawString(str, xoff + spriteWidth / 2, yoff - spriteWidth / 2 - (ArrayUtil.lineHeight - spriteWidth) / 2, 20);
		}
		// In state 2 the icon uses the same point as the text, so both rise together.
		sprite.setPosition(xoff, yoff);
		sprite.paint(g);
		sprite.advanceFrame(true);
	}

	//获取边框
	public final short[] getBounds(int index)
	{
		short[] bounds = null;
		// Only -1 yields a box; any other index returns null.
		if(index == -1)
			bounds = sprite.getBoxesAt(sprite.getAnimIndex(), sprite.getFrame(), 1);
		return bounds;
	}

	//获取边框
	public final short[] getBounds()
	{
		return sprite.getBounds();
	}

	//绘制边框
	public final void paintBounds(Graphics g)
	{
		// 16711680 is 0xff0000, red.
		g.setColor(16711680);
		short[] b = getBounds(-1);
		g.drawRect(b[0], b[1], b[2], b[3]);
	}

	private boolean isState(byte s)
	{
		if(state == s)
			return true;
		else
			return false;
	}

	//池方法
	public static void paintAll(Graphics g, int x, int y)
	{
		// Shifting by the camera offset lets items draw in map coordinates.
		g.translate(-x, -y);
		// Backwards, so an item that leaves the list while it paints skips none of the others.
		for(int i = activeItems.size() - 1; i >= 0; i--)
		{
			BulletLayer item = (BulletLayer)activeItems.elementAt(i);
			if(item.isState((byte)2))
				item.paint(g);
		}

		g.translate(x, y);
	}

	//更新方法
	public static void updateAll()
	{
		for(short i = 0; i < activeItems.size(); i++)
		{
			BulletLayer item = (BulletLayer)activeItems.elementAt(i);
			if(!item.isState((byte)1))
				continue;
			PlayerData player = SaveManager.player;
			if(item.state != 1)
			{
				continue;
			}
			// The player's box 1 is tested against the item's frame box.
			boolean collide = ArrayUtil.intersects(player.getBounds(1), item.getBounds(-1));
			if(collide)
			{
				if(item.kind == 1)
				{
					SaveManager.money += item.amount;
				} else
				if(item.kind == 2)
				{
					Inventory.addItem(item.itemId, item.amount);
				}
				String attr = "";
				if(item.kind == 1)
				{
					attr = "金钱";
				} else
				if(item.kind == 2)
				{
					short idx = GameData.indexOfShort(GameData.itemIds, item.itemId);
					attr = GameData.itemNames[idx];
				}
				// Example hint: a coin drop of 50 shows "金钱 +50".
				GameCanvas.instance.mainScreen.hud.addItemHint((new StringBuffer()).append(attr).append(" +").append(item.amount).toString(), 0);
				// After removal from the renderer only paintAll draws the item, and state 2 makes
				// later updates skip it, so it is credited once.
				CheckData.renderer.remove(item);
				item.state = 2;
			}
		}

	}

	//生成方法
	public static void spawn(short[] drop, int mx, int my, boolean isOk)
	{
		SpawnTask task = new SpawnTask(drop, mx, my, isOk);
		WorkQueue.getInstance().enqueue(task);
	}

	public static void resetAll()
	{
		// Fresh Vectors replace the lists, and items already added to CheckData.renderer are not
		// removed here.
		activeItems = new Vector();
		pendingItems = new Vector();
	}

	public static void flushPending()
	{
		synchronized(itemLock)
		{
			if(pendingItems.size() > 0)
			{
				for(int i = 0; i < pendingItems.size(); i++)
				{
					BulletLayer item = (BulletLayer)pendingItems.elementAt(i);
					activeItems.addElement(item);
					CheckData.renderer.add(new Entity[] { item });
				}

				// Clearing inside the same lock means an item added during the copy is neither
				// lost nor added twice.
				pendingItems.removeAllElements();
			}
		}
	}

	static void addPending(BulletLayer obj)
	{
		synchronized(itemLock)
		{
			pendingItems.addElement(obj);
		}
	}

}
