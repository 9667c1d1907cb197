package cn.uc.application.input;

import java.util.Vector;

import app.html.Page;
import browser.platform.MenuItem;

/**
 * A browser window ("tab"): a stack of pages (cards), its soft keys and its option menus.
 *
 * Only the members AppContext itself calls are here; issue 18 completes this class (commands,
 * menus, key and command dispatch to the loader, the static paint helpers).
 */
public class CardWindow {

	public Vector cards;
	/** 0 browser window; 10/11 shortcut editor, 12 broadcast, 13 share. */
	public byte mode;
	public Menu leftMenu, rightMenu;
	private AppContext context;
	private MenuItem leftCommand, rightCommand;
	private boolean busy;

	static {b.Static.regClass(21); cinitclone();}

	public CardWindow(AppContext context, byte mode) {
		this.context = context;
		this.mode = mode;
		this.cards = new Vector();
	}

	/** The page shown: the top card. */
	public Page getPage() {
		return cards.isEmpty() ? null : (Page) cards.lastElement();
	}

	public void pushCard(Page page) {
		if (page != null) {
			cards.removeElement(page);
			cards.addElement(page);
		}
	}

	public void updateCommands(MenuItem left, MenuItem right) {
		leftCommand = left;
		rightCommand = right;
		context.dirtyFlags |= 8;
	}

	public MenuItem getLeftCommand() {
		return leftCommand;
	}

	public MenuItem getRightCommand() {
		return rightCommand;
	}

	public boolean isBusy() {
		return busy;
	}

	/** The left soft key opens the window's menu; the right one leaves a card or the window. */
	public void handleKey(int key, int type, int[] mode) {
		if (key == -6 && leftMenu != null) {
			leftMenu.open(this);
		} else if (key == -7) {
			context.goBack();
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
	}
}
