/*
 * Runs the game's main screen on its own thread. It sets the centring offsets, checks the stores
 * and loads a valid save, then redraws a menu every 100 ms. Keys arrive on the event thread
 * through keyPressed and keyReleased, which keep only the key held now. The loop polls that key
 * through readKey: 1 or 2 opens a buy or sell TradeScreen, and 3 saves, each blocking the loop
 * until it returns.
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's screen: loads or starts the game, then shows the money and opens the shop or saves
 * on keys 1, 2 and 3.
 */
public final class GameHost extends GameCanvas implements Runnable {
	public static GameHost instance;
	public Image textBox;
	private int heldKey;

	public GameHost() {
		// key events must reach keyPressed, which keeps the held key for readKey
		super(false);
		setFullScreenMode(true);
		instance = this;
		textBox = Util.loadImage("/images/info/textbox.png");
	}

	protected void keyPressed(int keyCode) {
		heldKey = keyCode;
	}

	protected void keyReleased(int keyCode) {
		heldKey = 0;
	}

	/**
	 * The code of the key held down now, 0 when none.
	 */
	public int readKey() {
		return heldKey;
	}

	public void run() {
		Graphics g = getGraphics();
		// Centres the 176 x 220 area, so a 240 x 320 screen gives offsets 32 and 50.
		Util.offsetX = (getWidth() - 176) / 2;
		Util.offsetY = (getHeight() - 220) / 2;
		Util.charWidth = g.getFont().charWidth('W');
		SaveManager saveManager = new SaveManager(this, g);
		GameMap map = new GameMap();
		// record 8 of the save: nothing in this program fills it
		byte[] buffer = new byte[0];
		saveManager.verifyStores(map, buffer);
		// With true only a valid save counts, so the first start's own auto save is not loaded;
		// StartTest expects that save to be invalid.
		if (saveManager.hasSaveData(true)) {
			saveManager.loadGame(saveManager.openSaveStore());
		}
		// Built once, in ItemDb order, from tradable items only, so the Old Letter never appears
		// and the Wooden Sword is the first row.
		Vector stock = new Vector();
		for (int i = 0; i < ItemDb.ITEMS.length; i++) {
			if (ItemDb.ITEMS[i].tradable) {
				stock.addElement(ItemDb.ITEMS[i]);
			}
		}
		while (true) {
			ScreenUtil.clear(g, 0);
			g.setColor(0xffffff);
			int x = Util.offsetX + 6;
			// The inventory is read every frame, so one swapped into the MIDlet shows at the next
			// redraw.
			g.drawString("Money " + RPGMIDlet.instance.inventory.money, x, Util.offsetY + 6,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("1 Buy", x, Util.offsetY + 40, Graphics.TOP | Graphics.LEFT);
			g.drawString("2 Sell", x, Util.offsetY + 60, Graphics.TOP | Graphics.LEFT);
			g.drawString("3 Save", x, Util.offsetY + 80, Graphics.TOP | Graphics.LEFT);
			flushGraphics();
			int key = readKey();
			if (key == '1' || key == '2' || key == '3') {
				// the key that opens an action must not also act in it
				ScreenUtil.prepare(this);
			}
			switch (key) {
			case '1':
				new TradeScreen(this, g, stock, 1, 1, "merchant.png", "Merchant", "", "", "", "")
						.run();
				break;
			case '2':
				new TradeScreen(this, g, stock, 2, 2, "merchant.png", "Merchant", "", "", "", "")
						.run();
				break;
			case '3':
				saveManager.saveGame(map, buffer, false, true);
				break;
			}
			Util.sleep(100);
		}
	}
}
