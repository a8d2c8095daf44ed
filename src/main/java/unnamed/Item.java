/*
 * Describes one catalogue entry used by the shop and for gear: its type, price, stats and which
 * classes may wear it.
 */
package unnamed;

public final class Item {
	public int id;
	/**
	 * 0 weapon, 1 armor, 2 helmet, 3 boots, 4 accessory, 5 other
	 */
	public int type;
	public int price;
	public String name;
	public String description;
	public short attack;
	public short defense;
	// the class ids that may wear it
	public int[] allowedClasses;
	/**
	 * Kept apart from tradable: the Travel Pass is unsellable yet tradable, so it can be bought
	 * but, as SellTest expects, not sold.
	 */
	public boolean unsellable;
	// only tradable items are bought and sold in the shop
	public boolean tradable;

	public Item(int id, int type, int price, String name, String description, int attack,
			int defense, int[] allowedClasses, boolean unsellable, boolean tradable) {
		this.id = id;
		this.type = type;
		this.price = price;
		this.name = name;
		this.description = description;
		// The cast keeps the low 16 bits, so 40000 would become -25536.
		this.attack = (short) attack;
		this.defense = (short) defense;
		this.allowedClasses = allowedClasses;
		this.unsellable = unsellable;
		this.tradable = tradable;
	}
}
