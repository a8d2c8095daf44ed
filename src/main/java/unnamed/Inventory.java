/*
 * Keeps the money and a bag of item stacks, each an {itemId, count} pair, in the order first
 * added, with one slot per item id.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {
	// a held count must fit the two places of the price text
	private static final int STACK_MAX = 99;

	public int money = 300;
	// int[] {itemId, count} each
	public Vector slots = new Vector();

	/**
	 * A new game's bag.
	 */
	public Inventory() {
		addItem(ItemDb.get(9), 3);
		addItem(ItemDb.get(10), 1);
		addItem(ItemDb.get(11), 1);
		addItem(ItemDb.get(7), 2);
	}

	public int slotCount() {
		return slots.size();
	}

	/**
	 * Returns the live pair, so changing slot[1] changes the bag.
	 */
	public int[] findSlot(int itemId) {
		for (int i = 0; i < slots.size(); i++) {
			int[] slot = (int[]) slots.elementAt(i);
			if (slot[0] == itemId) {
				return slot;
			}
		}
		return null;
	}

	/**
	 * Returns how many were added; a stack stops at STACK_MAX.
	 */
	public int addItem(Item item, int count) {
		int[] slot = findSlot(item.id);
		if (slot == null) {
			slot = new int[] { item.id, 0 };
			slots.addElement(slot);
		}
		// Caps the count at the room left: with 3 herbs held, adding 98 gives min(98, 96) = 96 and
		// ends at 99.
		int added = Math.min(count, STACK_MAX - slot[1]);
		slot[1] += added;
		return added;
	}

	/**
	 * True when the stack is used up and its slot removed.
	 */
	public boolean removeItem(int itemId, int count) {
		int[] slot = findSlot(itemId);
		slot[1] -= count;
		if (slot[1] <= 0) {
			// The Vector closes the gap, so later slots each move up one place.
			slots.removeElement(slot);
			return true;
		}
		return false;
	}

	/**
	 * Neither method keeps bounds; the amount is applied as given.
	 */
	public void addMoney(int amount) {
		money += amount;
	}

	public void spendMoney(int amount) {
		money -= amount;
	}
}
