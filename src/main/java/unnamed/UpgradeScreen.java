package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 改造界面 (screen 6). No remould rules or data exist: it lists the remouldable weapons carried
 * (category 0, kind other than 1) and returns to the status screen.
 */
public final class UpgradeScreen extends BaseScreen {
	private ScrollPanel list;

	public UpgradeScreen() {
		list = new ScrollPanel((byte) 1, 14, 45, GameCanvas.instance.width - 28,
				GameCanvas.instance.height - 55 - getBottomBarHeight(), 10, 32);
		// Carried slots are listed first, then the bag.
		addWeapons(SaveManager.player.slots);
		addWeapons(SaveManager.equipments);
	}

	private void addWeapons(Equipment[] list) {
		for (int i = 0; list != null && i < list.length; i++) {
			// The cast relies on category 0 equipment being a Unit; Unit is the class shown
			// setting category 0.
			if (list[i] != null && list[i].category == 0 && ((Unit) list[i]).kind != 1) {
				this.list.addItem(list[i].id, list[i].iconId, 0, list[i].name,
						Equipment.getIconData(list[i].iconId), null);
			}
		}
	}

	public final void draw(Graphics g) {
		drawPanel(g, 4, 40, GameCanvas.instance.width - 8, GameCanvas.instance.height - 45 - getBottomBarHeight());
		list.paint(g);
		drawTitle(g);
		drawSoftKeys(g, (byte) 2);
	}

	public final void onKey(int code) {
		if (code == KeyCode.rightSoftCode) {
			// Right soft goes back to screen 5, the status screen.
			setScreen((byte) 5);
		} else {
			// Every other key only moves the list selection.
			list.moveSelection(code, false);
		}
	}
}
