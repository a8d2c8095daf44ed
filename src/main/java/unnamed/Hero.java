/*
 * Holds one hero's stats, resistances, spell levels and learned skills; Party fills the stats from
 * DataTables by class id. Gear is not stored on the hero: each gear id is read from the class's
 * GEAR row, so changing classId changes the gear.
 */
package unnamed;

import java.util.Vector;

public final class Hero {
	public int classId;
	public int hp;
	public int maxMP;
	public int atk;
	public int intl;
	public int str;
	public int agi;
	public int defense;
	public int magicDefense;
	public int skillPoints;
	public int skillBase;
	public int skillCount;
	public int experience;
	public int resistance;
	public int fireResistance;
	public int iceResistance;
	public int thunderResistance;
	public int poisonResistance;
	public int sleepResistance;
	public int gold;
	public boolean enabled;
	/**
	 * There are five levels, so setSpellLevel takes index 0 to 4 and throws beyond that.
	 */
	public int[] spellLevels = new int[5];
	// the names of the skills the hero has learned
	public Vector skills = new Vector();
	// the hero sheet under /images/man/
	public String classInfo;
	public String skillName0;
	public String skillName1;
	public String skillName2;
	public String skillName3;
	public String skillName4;
	public String skillName5;
	public String skillName6;
	public String skillName7;
	public String skillName8;
	public String skillName9;

	/**
	 * Returns the live Vector, not a copy.
	 */
	public Vector getSkills() {
		return skills;
	}

	public void setSpellLevel(int index, int level) {
		spellLevels[index] = level;
	}

	// The gear is the class's own, so it is the same after loading.
	public int weaponId() {
		// For class 2 this is 4, the Hunting Bow; a 0 in the row means nothing is worn, and
		// ItemDb.get(0) gives null.
		return DataTables.getGear(classId)[0];
	}

	public int armorId() {
		return DataTables.getGear(classId)[1];
	}

	public int helmetId() {
		return DataTables.getGear(classId)[2];
	}

	public int bootsId() {
		return DataTables.getGear(classId)[3];
	}

	public int accessoryId() {
		return DataTables.getGear(classId)[4];
	}
}
