/*
 * Builds a new game's party with one hero per class, in class-id order, and keeps battleHeroes as
 * the enabled heroes from heroes. Any change to enabled needs rebuildBattleHeroes afterwards;
 * SaveTest expects a load to leave a disabled hero out.
 */
package unnamed;

import java.util.Vector;

public final class Party {
	public Vector heroes = new Vector();
	public Vector battleHeroes = new Vector();

	/**
	 * A new game's party: one hero per class, with the class's starting stats.
	 */
	public Party() {
		for (int classId = 0; classId < DataTables.CLASS_COUNT; classId++) {
			Hero hero = new Hero();
			hero.classId = classId;
			// This call comes before skillName0 is read below.
			SaveManager.applyClassData(hero);
			int[] stats = DataTables.getStartingStats(classId);
			hero.hp = stats[0];
			hero.maxMP = stats[1];
			hero.atk = stats[2];
			hero.intl = stats[3];
			hero.str = stats[4];
			hero.agi = stats[5];
			hero.defense = stats[6];
			hero.magicDefense = stats[7];
			hero.gold = DataTables.getGold(classId);
			hero.enabled = true;
			// a new hero knows the first skill of its class
			hero.skills.addElement(hero.skillName0);
			heroes.addElement(hero);
		}
		rebuildBattleHeroes();
	}

	public Hero getHero(int classId) {
		for (int i = 0; i < heroes.size(); i++) {
			Hero hero = (Hero) heroes.elementAt(i);
			if (hero.classId == classId) {
				return hero;
			}
		}
		return null;
	}

	public void rebuildBattleHeroes() {
		// Cleared first, so a second call does not add heroes twice; the order follows heroes.
		battleHeroes.removeAllElements();
		for (int i = 0; i < heroes.size(); i++) {
			Hero hero = (Hero) heroes.elementAt(i);
			if (hero.enabled) {
				battleHeroes.addElement(hero);
			}
		}
	}
}
