/*
 * Cheat-code entry screen: a form with one text field, an OK command and a back command. On OK the
 * entered text is compared with fixed keys; a match toggles one of the public static flags, grants
 * weapons, armour or items, clears saved equipment, opens all UI, or, for text starting with the
 * team key, adds a party member. Unmatched text changes nothing, and both commands return the
 * display to the game canvas. The static log and drawDebugRect helpers act only when
 * GameConfig.debug is set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class Log extends Form implements CommandListener
{
	private String allEquipKey = "allequip";
	private String noLimitKey = "nolimit";
	private String allModeKey = "allmode";
	private String allUiKey = "allui";
	private String closeAiKey = "closeai";
	private String godKey = "god";
	private String killKey = "kill";
	private String freeKey = "free";
	private String removeEquipKey = "removeequip";
	private String teamKey = "team";
	private String fpsKey = "fps";
	private String remKey = "rem";

	private Command okCommand;
	private Command backCommand;
	private TextField input;

	public static boolean noLimit;
	public static boolean allMode;
	public static boolean closeAi;
	public static boolean god;
	public static boolean kill;
	public static boolean free;
	public static boolean fps;
	/** PurchaseScreen's success without billing: off, and no key sets it. */
	public static final boolean debug = false;

	public Log()
	{
		super("秘籍");
		// Command types 8 and 2 are the MIDP Command.ITEM and Command.BACK constants, and the text
		// field accepts at most 20 characters.
		this.okCommand = new Command("确定", 8, 1);
		this.backCommand = new Command("返回", 2, 1);
		this.input = new TextField("秘籍", "", 20, TextField.ANY);
		this.addCommand(this.okCommand);
		this.addCommand(this.backCommand);
		this.append(this.input);
		this.setCommandListener(this);
	}

	public final void commandAction(Command someCommand, Displayable someDisplayable)
	{
		if(someCommand == this.okCommand)
		{
			String anInput;
			// Matching is exact and case-sensitive through equals, and the team prefix test comes
			// last, so any exact key takes precedence over it.
			if((anInput = this.input.getString()).equals(this.allEquipKey))
			{
				// Ids that Equipment.isOwned reports as owned are skipped, so only the missing
				// weapons, then the missing armour, are created and added.
				for(int i = 0; i < GameData.weaponIds.length; i++)
					if(!Equipment.isOwned(GameData.weaponIds[i]))
					{
						short anID;
						Equipment.add(Equipment.create(anID = GameData.weaponIds[i]));
					}
				for(int i = 0; i < GameData.armorIds.length; i++)
					if(!Equipment.isOwned(GameData.armorIds[i]))
					{
						short anID;
						Equipment.add(Equipment.create(anID = GameData.armorIds[i]));
					}
			}
			else if(anInput.equals(this.noLimitKey))
				noLimit = !noLimit;
			else if(anInput.equals(this.allModeKey))
				allMode = !allMode;
			else if(anInput.equals(this.allUiKey))
				SaveManager.setAllUiOpen(true);
			else if(anInput.equals(this.closeAiKey))
				closeAi = !closeAi;
			else if(anInput.equals(this.godKey))
				god = !god;
			else if(anInput.equals(this.killKey))
				kill = !kill;
			else if(anInput.equals(this.freeKey))
				free = !free;
			else if(anInput.equals(this.fpsKey))
				fps = !fps;
			else if(anInput.equals(this.removeEquipKey))
				SaveManager.equipments = null;
			else if(anInput.equals(this.remKey))
			{
				Inventory.addItem((short)29, (short)1000);
				Inventory.addItem((short)30, (short)1000);
				Inventory.addItem((short)31, (short)1000);
				Inventory.addItem((short)32, (short)1000);
				Inventory.addItem((short)33, (short)1000);
			}
			else if(anInput.indexOf(this.teamKey) == 0)
			{
				// The role id is the text after the prefix, so input team12 parses 12.
				short roleId = ArrayUtil.parseShort(anInput.substring(this.teamKey.length(), anInput.length()));
				CombatRole role;
				CheckData.addToParty(role = new CombatRole(roleId, (byte)0, (byte)0, (byte)0));
			}
			Main.disp.setCurrent(GameCanvas.instance);
		}
		else if(someCommand == this.backCommand) Main.disp.setCurrent(GameCanvas.instance);
	}

	public static void log(String message)
	{
		if(GameConfig.debug) System.out.println(message);
	}

	public static void drawDebugRect(Graphics g, int x, int y, int width, int height)
	{
		if(GameConfig.debug)
		{
			// 16711680 is 0xFF0000, pure red, for the debug outline.
			g.setColor(16711680);
			ArrayUtil.drawBorder(g, x, y, width, height);
		}
	}
}
