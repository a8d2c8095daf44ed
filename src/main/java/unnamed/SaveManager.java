/*
 * Persists the party, game state and map data into record stores and reads them back. saveGame
 * writes hero records 1–6 through saveHeroes and state record 7 through saveProgress.
 * saveWithProgress then writes the raw buffer, map flags, map variables and per-map tile layers,
 * and saveGame finishes with a flag record after all of them. backupSave writes the same hero and
 * state records into a second store, and copyToBackup copies those seven records into a third
 * store; each of these two ends with a flag at record 8. The has*Data checks and isSaveCorrupt
 * read those flags, and verifyStores creates missing stores in an order that lets the third be
 * filled from the second.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager {
	/**
	 * Store names: init receives the copy made by copyToBackup, save holds the full game, and up
	 * holds the hero and state backup; openStore returns null for any name over 32 characters.
	 */
	public String initStoreName = "initrms";
	public String saveStoreName = "myRPG";
	public String upStoreName = "uprms";
	/**
	 * Scratch flag that saveHeroes sets for each slot before writing it as the slot's first byte;
	 * afterwards it keeps the value of the last slot written.
	 */
	private boolean slotUsed = false;
	public GameCanvas canvas;
	public Image saveBarImage;
	public Image saveBarOkImage;
	public Graphics graphics;
	/**
	 * Top-left corner that centres the save bar image on the canvas; drawProgressBar places its
	 * segments relative to it.
	 */
	public int barX;
	public int barY;
	public Sprite barSprite;

	public SaveManager() {
	}

	/**
	 * Images load and the bar position is computed immediately, so the canvas must already report
	 * its final size for the bar to be centred.
	 */
	public SaveManager(GameCanvas gcanvas, Graphics g) {
		graphics = g;
		canvas = gcanvas;
		loadResources();
	}

	private void loadResources() {
		try {
			saveBarImage = Image.createImage("/images/info/savebar.png");
			saveBarOkImage = Image.createImage("/images/info/savebar_ok.png");
			Image barImage = Image.createImage("/images/info/bar_orange.png");
			barSprite = new Sprite(barImage, barImage.getWidth() / 3, barImage
					.getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
		barX = (canvas.getWidth() - saveBarImage.getWidth()) / 2;
		barY = (canvas.getHeight() - saveBarImage.getHeight()) / 2;
	}

	/**
	 * Creates each missing store in turn: up first, so that the init copy at the end can read it,
	 * then save, then init. New up and init stores get a flag of true, and a new save store is
	 * written with isAutoSave true, so the has*Data(true) checks report them as not valid until
	 * they are rewritten with false. Returns true only when all three stores reach their minimum
	 * record counts.
	 */
	public final boolean verifyStores(GameMap currentMap, byte[] buffer) {
		if (!hasUpData(false)) {
			backupSave(true, false);
		}
		if (!hasSaveData(false)) {
			saveGame(currentMap, buffer, true, false);
		}
		if (!hasInitData(false)) {
			RecordStore upStore = openUpStore();
			copyToBackup(upStore, true);
		}
		return hasAllStores();
	}

	public final void saveGame(GameMap currentMap, byte[] buffer, boolean isAutoSave,
			boolean showBar) {
		// Garbage collection runs before any store is opened; each phase below opens and closes
		// the store itself, so no handle stays open from one phase to the next.
		System.gc();
		try {
			RecordStore saveStore = openStore(saveStoreName, false);
			saveHeroes(saveStore);
			closeStore(saveStore);
			saveStore = openStore(saveStoreName, false);
			saveProgress(saveStore);
			closeStore(saveStore);
			saveWithProgress(currentMap, buffer, showBar);
			saveStore = openStore(saveStoreName, false);
			// the flag record follows the hero, state and map records
			int flagId = 7 + GameMap.saveRecordCount + 1;
			// With GameMap.saveRecordCount of 10 this is record 18; hasSaveData reads the flag at
			// the same ID and requires at least that many records.
			writeFlagRecord(saveStore, flagId, isAutoSave);
			closeStore(saveStore);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (showBar) {
			// Verification rereads records 1–6 and compares them with the live party; on success
			// the OK image waits for any key (mask 0), and on a mismatch a text screen waits for
			// FIRE.
			if (matchesCurrentHeroes()) {
				graphics.drawImage(saveBarOkImage, barX, barY, 0);
				canvas.flushGraphics();
				ScreenUtil.waitForKeys(canvas, 0);
			} else {
				ScreenUtil.prepare(canvas);
				ScreenUtil.clear(graphics, 0);
				graphics.setColor(0xffffff);
				graphics.drawString("save error", 0, 0, 0);
				canvas.flushGraphics();
				ScreenUtil.waitForKeys(canvas, GameCanvas.FIRE_PRESSED);
			}
		}
	}

	/**
	 * Returns true only when each used slot in records 1–6 matches the party hero with the same
	 * class ID, field by field, in the order saveHeroes wrote them. Any exception while reading or
	 * comparing yields false, and the store is closed in finally on every path. A value that
	 * saveHeroes clamped from negative to 0 compares unequal to the live negative value.
	 */
	private boolean matchesCurrentHeroes() {
		ByteArrayInputStream bais = null;
		DataInputStream disHeroes = null;
		RecordStore saveStore = openSaveStore();
		try {
			for (int i = 1; i < 7; i++) {
				byte[] heroData = saveStore.getRecord(i);
				bais = new ByteArrayInputStream(heroData);
				disHeroes = new DataInputStream(bais);
				boolean used = disHeroes.readBoolean();
				if (used) {
					int savedClassId = disHeroes.readInt();
					Hero currentHero = RPGMIDlet.game.party.getHero(savedClassId);
					int savedHealth = disHeroes.readInt();
					if (currentHero.hp != savedHealth) {
						return false;
					}
					int savedMp = disHeroes.readInt();
					if (currentHero.maxMP != savedMp) {
						return false;
					}
					int savedAttack = disHeroes.readInt();
					if (currentHero.atk != savedAttack) {
						return false;
					}
					int savedIntl = disHeroes.readInt();
					if (currentHero.intl != savedIntl) {
						return false;
					}
					int savedStr = disHeroes.readInt();
					if (currentHero.str != savedStr) {
						return false;
					}
					int savedAgi = disHeroes.readInt();
					if (currentHero.agi != savedAgi) {
						return false;
					}
					int savedDefense = disHeroes.readInt();
					if (currentHero.defense != savedDefense) {
						return false;
					}
					int savedMagicDef = disHeroes.readInt();
					if (currentHero.magicDefense != savedMagicDef) {
						return false;
					}
					int savedSkillPoints = disHeroes.readInt();
					if (currentHero.skillPoints != savedSkillPoints) {
						return false;
					}
					int savedSkillBase = disHeroes.readInt();
					if (currentHero.skillBase != savedSkillBase) {
						return false;
					}
					int savedSkillCount = disHeroes.readInt();
					if (currentHero.skillCount != savedSkillCount) {
						return false;
					}
					int savedExperience = disHeroes.readInt();
					if (currentHero.experience != savedExperience) {
						return false;
					}
					int savedResistance = disHeroes.readInt();
					if (currentHero.resistance != savedResistance) {
						return false;
					}
					int savedFireResistance = disHeroes.readInt();
					if (currentHero.fireResistance != savedFireResistance) {
						return false;
					}
					int savedIceResistance = disHeroes.readInt();
					if (currentHero.iceResistance != savedIceResistance) {
						return false;
					}
					int savedThunderResistance = disHeroes.readInt();
					if (currentHero.thunderResistance != savedThunderResistance) {
						return false;
					}
					int savedPoisonResistance = disHeroes.readInt();
					if (currentHero.poisonResistance != savedPoisonResistance) {
						return false;
					}
					int savedSleepResistance = disHeroes.readInt();
					if (currentHero.sleepResistance != savedSleepResistance) {
						return false;
					}
					int savedGold = disHeroes.readInt();
					if (currentHero.gold != savedGold) {
						return false;
					}
					// Enabled is stored as an int, so both directions are checked: a live true
					// needs 1 and a live false needs 0.
					int savedEnabled = disHeroes.readInt();
					if (currentHero.enabled) {
						if (savedEnabled != 1) {
							return false;
						}
					} else if (savedEnabled != 0) {
						return false;
					}
					// saveHeroes stores a count of 5, so the first five live spell levels are
					// compared.
					int spellCount = disHeroes.readInt();
					int[] spellLevels = currentHero.spellLevels;
					for (int j = 0; j < spellCount; j++) {
						int savedSpellLevel = disHeroes.readInt();
						if (spellLevels[j] != savedSpellLevel) {
							return false;
						}
					}
					// Skills are compared by index, so the same names in a different order count
					// as a mismatch.
					int skillCount = disHeroes.readInt();
					Vector currentSkills = currentHero.getSkills();
					for (int j = 0; j < skillCount; j++) {
						String currentSkill = (String) currentSkills
								.elementAt(j);
						String savedSkill = disHeroes.readUTF();
						if (!currentSkill.equals(savedSkill)) {
							return false;
						}
					}
				}
				disHeroes.close();
				bais.close();
			}
			return true;
		} catch (Exception e) {
			try {
				if (disHeroes != null) {
					disHeroes.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		} finally {
			closeStore(saveStore);
		}
	}

	/**
	 * Writes one boolean as its own one-byte record, which readFlag reads back; the streams are
	 * closed only after the write.
	 */
	private void writeFlagRecord(RecordStore store, int recordId, boolean value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(value);
			writeRecord(store, baos.toByteArray(), recordId);
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Records 1 to 6 hold one hero slot each.
	private void saveHeroes(RecordStore saveStore) {
		// Writes exactly six records, one per slot, whatever the party size; slots past the end of
		// the party get a single false byte. Example: a party of 2 gives full records 1 and 2 and
		// one-byte records 3–6.
		Vector playerHeroes = RPGMIDlet.game.party.heroes;
		try {
			for (int i = 1; i < 7; i++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				Hero hero = null;
				if (i - 1 < playerHeroes.size()) {
					hero = (Hero) playerHeroes.elementAt(i - 1);
				}
				if (hero != null) {
					slotUsed = true;
					int heroClassId = hero.classId;
					// Every numeric field is clamped to at least 0 before it is written, so a live
					// value of -3 is stored as 0.
					if (heroClassId < 0) {
						heroClassId = 0;
					}
					int normalHP = hero.hp;
					if (normalHP < 0) {
						normalHP = 0;
					}
					int maxMP = hero.maxMP;
					if (maxMP < 0) {
						maxMP = 0;
					}
					int atk = hero.atk;
					if (atk < 0) {
						atk = 0;
					}
					int intelligence = hero.intl;
					if (intelligence < 0) {
						intelligence = 0;
					}
					int str = hero.str;
					if (str < 0) {
						str = 0;
					}
					int agi = hero.agi;
					if (agi < 0) {
						agi = 0;
					}
					int defense = hero.defense;
					if (defense < 0) {
						defense = 0;
					}
					int magicDefense = hero.magicDefense;
					if (magicDefense < 0) {
						magicDefense = 0;
					}
					int skillPoints = hero.skillPoints;
					if (skillPoints < 0) {
						skillPoints = 0;
					}
					int skillBase = hero.skillBase;
					if (skillBase < 0) {
						skillBase = 0;
					}
					int skillCount = hero.skillCount;
					if (skillCount < 0) {
						skillCount = 0;
					}
					int experience = hero.experience;
					if (experience < 0) {
						experience = 0;
					}
					int resistance = hero.resistance;
					if (resistance < 0) {
						resistance = 0;
					}
					int fireResistance = hero.fireResistance;
					if (fireResistance < 0) {
						fireResistance = 0;
					}
					int iceResistance = hero.iceResistance;
					if (iceResistance < 0) {
						iceResistance = 0;
					}
					int thunderResistance = hero.thunderResistance;
					if (thunderResistance < 0) {
						thunderResistance = 0;
					}
					int poisonResistance = hero.poisonResistance;
					if (poisonResistance < 0) {
						poisonResistance = 0;
					}
					int sleepResistance = hero.sleepResistance;
					if (sleepResistance < 0) {
						sleepResistance = 0;
					}
					int gold = hero.gold;
					if (gold < 0) {
						gold = 0;
					}
					// This field order defines the record format that loadGame and
					// matchesCurrentHeroes read back; a change here must be made in all three
					// places.
					dos.writeBoolean(slotUsed);
					dos.writeInt(heroClassId);
					dos.writeInt(normalHP);
					dos.writeInt(maxMP);
					dos.writeInt(atk);
					dos.writeInt(intelligence);
					dos.writeInt(str);
					dos.writeInt(agi);
					dos.writeInt(defense);
					dos.writeInt(magicDefense);
					dos.writeInt(skillPoints);
					dos.writeInt(skillBase);
					dos.writeInt(skillCount);
					dos.writeInt(experience);
					dos.writeInt(resistance);
					dos.writeInt(fireResistance);
					dos.writeInt(iceResistance);
					dos.writeInt(thunderResistance);
					dos.writeInt(poisonResistance);
					dos.writeInt(sleepResistance);
					dos.writeInt(gold);
					dos.writeInt(hero.enabled ? 1 : 0);
					// The spell count is fixed at 5 and spellLevels[0] to [4] follow, so the
					// hero's array must hold at least five entries.
					dos.writeInt(5);
					int[] spellLevels = hero.spellLevels;
					for (int j = 0; j < 5; j++) {
						dos.writeInt(spellLevels[j]);
					}
					int count = hero.getSkills().size();
					dos.writeInt(count);
					for (int j = 0; j < count; j++) {
						String skillName = (String) hero.getSkills().elementAt(j);
						dos.writeUTF(skillName);
					}
				} else {
					slotUsed = false;
					dos.writeBoolean(slotUsed);
				}
				dos.flush();
				// Slot i goes to record i; writeRecord appends it when the store has fewer than i
				// records, which on a new store happens in order from 1 to 6.
				writeRecord(saveStore, baos.toByteArray(), i);
				dos.close();
				baos.close();
			}
		} catch (Exception e) {
			// Any failure stops the loop, so the remaining slots keep whatever the store held
			// before; the message screen waits for FIRE.
			ScreenUtil.prepare(canvas);
			ScreenUtil.clear(graphics, 0);
			graphics.setColor(0xffffff);
			graphics.drawString("\u3112\ue69b", 0, 0, 0);
			canvas.flushGraphics();
			ScreenUtil.waitForKeys(canvas, GameCanvas.FIRE_PRESSED);
			return;
		}
	}

	// Record 7 holds the game state.
	private void saveProgress(RecordStore saveStore) {
		// Record 7 layout is step (clamped to at least 0), the position count, then an x and a y
		// int per position. Example: step 4 with positions (2,3) and (5,1) gives the ints 4, 2, 2,
		// 3, 5, 1, which is 24 bytes.
		GameState gameState = RPGMIDlet.game.gameState;
		int step = 0;
		int positionCount = 0;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			step = gameState.step;
			if (step < 0) {
				step = 0;
			}
			dos.writeInt(step);
			positionCount = gameState.positions.size();
			Vector posArray = gameState.positions;
			dos.writeInt(positionCount);
			for (int n = 0; n < positionCount; n++) {
				// Each position is an int array whose first two entries are saved; any further
				// entries are not.
				int[] pos = (int[]) posArray.elementAt(n);
				int tx = pos[0];
				int ty = pos[1];
				dos.writeInt(tx);
				dos.writeInt(ty);
			}
			writeRecord(saveStore, baos.toByteArray(), 7);
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the party before reading, so a failure partway leaves only the heroes read so far.
	 * Closes the store passed in when done, also when a read fails.
	 */
	public final void loadGame(RecordStore saveStore) {
		GameState progress = RPGMIDlet.game.gameState;
		try {
			RPGMIDlet.game.party.heroes.removeAllElements();
			RPGMIDlet.game.party.battleHeroes.removeAllElements();
			// Reads the six slot records in the layout saveHeroes writes; unused slots are
			// skipped, so the heroes are packed into the party in slot order with no gaps.
			for (int i = 1; i < 7; i++) {
				byte[] heroData = saveStore.getRecord(i);
				ByteArrayInputStream bais = new ByteArrayInputStream(heroData);
				DataInputStream dis = new DataInputStream(bais);
				Hero hero = new Hero();
				Vector skillNames = new Vector();
				boolean used = dis.readBoolean();
				if (used) {
					hero.classId = dis.readInt();
					// Class data depends only on the class ID, so it is applied as soon as the ID
					// is read.
					applyClassData(hero);
					hero.hp = dis.readInt();
					hero.maxMP = dis.readInt();
					hero.atk = dis.readInt();
					hero.intl = dis.readInt();
					hero.str = dis.readInt();
					hero.agi = dis.readInt();
					hero.defense = dis.readInt();
					hero.magicDefense = dis.readInt();
					hero.skillPoints = dis.readInt();
					hero.skillBase = dis.readInt();
					hero.skillCount = dis.readInt();
					hero.experience = dis.readInt();
					hero.resistance = dis.readInt();
					hero.fireResistance = dis.readInt();
					hero.iceResistance = dis.readInt();
					hero.thunderResistance = dis.readInt();
					hero.poisonResistance = dis.readInt();
					hero.sleepResistance = dis.readInt();
					hero.gold = dis.readInt();
					// the stored value is replaced by the class table value
					hero.gold = DataTables.getGold(hero.classId);
					hero.enabled = dis.readInt() == 1;
					int spellCount = dis.readInt();
					// Spell levels are set by index through setSpellLevel, using the stored count.
					for (int j = 0; j < spellCount; j++) {
						hero.setSpellLevel(j, dis.readInt());
					}
					int skillCount = dis.readInt();
					for (int j = 0; j < skillCount; j++) {
						skillNames.addElement(dis.readUTF());
					}
					hero.skills = skillNames;
					RPGMIDlet.game.party.heroes.addElement(hero);
				}
				dis.close();
				bais.close();
			}
			// Battle heroes are rebuilt only after every slot is read, because that list was
			// emptied at the start.
			RPGMIDlet.game.party.rebuildBattleHeroes();
			byte[] gameData = saveStore.getRecord(7);
			ByteArrayInputStream bais = new ByteArrayInputStream(gameData);
			DataInputStream dis = new DataInputStream(bais);
			Vector positionList = new Vector();
			// The step is assigned before the pairs are read, and the new position list replaces
			// the old one only after all pairs succeed, so a failure partway leaves the new step
			// with the old positions.
			progress.step = dis.readInt();
			int count = dis.readInt();
			for (int j = 0; j < count; j++) {
				int tx = dis.readInt();
				int ty = dis.readInt();
				int[] pos = { tx, ty };
				positionList.addElement(pos);
			}
			progress.positions = positionList;
			dis.close();
			bais.close();
		} catch (Exception e) {
			ScreenUtil.prepare(canvas);
			ScreenUtil.clear(graphics, 0);
			graphics.setColor(0xffffff);
			graphics.drawString("\u3112\ue69b", 0, 0, 0);
			canvas.flushGraphics();
			ScreenUtil.waitForKeys(canvas, GameCanvas.FIRE_PRESSED);
		} finally {
			closeStore(saveStore);
		}
	}

	/**
	 * Copies ten skill names, indices 0 to 9, from the class table; the table array must have at
	 * least ten entries.
	 */
	static void applyClassData(Hero hero) {
		hero.classInfo = DataTables.getClassInfo(hero.classId);
		String[] skills = DataTables.getSkillNames(hero.classId);
		hero.skillName0 = skills[0];
		hero.skillName1 = skills[1];
		hero.skillName2 = skills[2];
		hero.skillName3 = skills[3];
		hero.skillName4 = skills[4];
		hero.skillName5 = skills[5];
		hero.skillName6 = skills[6];
		hero.skillName7 = skills[7];
		hero.skillName8 = skills[8];
		hero.skillName9 = skills[9];
	}

	/**
	 * Record 8 receives the caller's buffer unchanged, record 9 the map flags, record 10 the map
	 * variables, and records from 11 the tile layers. The store is closed before saveTileData
	 * opens its own. If the store cannot be opened nothing is written, but the 500 ms pause still
	 * runs.
	 */
	private void saveWithProgress(GameMap currentMap, byte[] buffer,
			boolean showBar) {
		RecordStore saveStore = openStore(saveStoreName, false);
		if (showBar) {
			graphics.drawImage(saveBarImage, barX, barY, 0);
			canvas.flushGraphics();
		}
		try {
			if (saveStore != null) {
				if (showBar) {
					// With saveRecordCount of 10 the bar widths over these three steps are 10, 20
					// and 30 pixels, then 40 for the first tile layer.
					int progressWidth = 100 / GameMap.saveRecordCount;
					drawProgressBar(progressWidth, barX, barY);
				}
				writeRecord(saveStore, buffer, 8);
				saveBoolArray(9, saveStore, currentMap, showBar);
				saveIntArray(10, saveStore, currentMap, showBar);
				closeStore(saveStore);
				saveTileData(11, currentMap, showBar);
			}
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the party and state into the up store, opened so that other suites may read it, then
	 * writes the flag at record 8. The progress bar jumps to 70 and then 100 pixels. The return
	 * value is false on every path.
	 */
	public final boolean backupSave(boolean isCorruptedFlag, boolean showProgress) {
		RecordStore upStore = openStore(upStoreName, true);
		if (showProgress) {
			graphics.drawImage(saveBarImage, barX, barY, 0);
			canvas.flushGraphics();
		}
		try {
			if (upStore != null) {
				saveHeroes(upStore);
				if (showProgress) {
					drawProgressBar(70, barX, barY);
				}
				saveProgress(upStore);
				if (showProgress) {
					drawProgressBar(100, barX, barY);
				}
				int flagRecordId = 8;
				writeFlagRecord(upStore, flagRecordId, isCorruptedFlag);
				closeStore(upStore);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rewrites record 9 in place, updating only the indices listed in localFlagIds with the same
	 * inverted encoding as saveBoolArray and leaving the other bytes as stored. Example: with
	 * localFlagIds {3, 5}, only bytes 3 and 5 change. The whole record is written back in one
	 * call.
	 */
	public final void saveFlags(GameMap map) {
		RecordStore store = openSaveStore();
		byte[] boolArray = null;
		try {
			boolArray = store.getRecord(9);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < map.flags.length; i++) {
			for (int j = 0; j < map.localFlagIds.length; j++) {
				if (i == map.localFlagIds[j]) {
					boolArray[i] = (byte) (map.flags[i] ? 0 : 1);
				}
			}
		}
		writeRecord(store, boolArray, 9);
		closeStore(store);
	}

	private void saveBoolArray(int recordId, RecordStore saveStore,
			GameMap currentMap, boolean showProgress) {
		// Each flag becomes one byte, with true stored as 0 and false as 1; saveFlags uses the
		// same encoding.
		byte[] boolArray = new byte[currentMap.flags.length];
		if (showProgress) {
			int progressWidth = 200 / GameMap.saveRecordCount;
			drawProgressBar(progressWidth, barX, barY);
		}
		for (int i = 0; i < currentMap.flags.length; i++) {
			boolArray[i] = (byte) (currentMap.flags[i] ? 0 : 1);
		}
		writeRecord(saveStore, boolArray, recordId);
	}

	private void saveIntArray(int recordId, RecordStore saveStore,
			GameMap currentMap, boolean showProgress) {
		// Each variable becomes four big-endian bytes, most significant first. Example: 0x01020304
		// gives 1, 2, 3, 4, and -1 gives four 0xFF bytes.
		byte[] byteData = new byte[currentMap.variables.length * 4];
		if (showProgress) {
			int progressWidth = 300 / GameMap.saveRecordCount;
			drawProgressBar(progressWidth, barX, barY);
		}
		for (int i = 0; i < currentMap.variables.length; i++) {
			byteData[0 + i * 4] = (byte) (0xff & currentMap.variables[i] >> 24);
			byteData[1 + i * 4] = (byte) (0xff & currentMap.variables[i] >> 16);
			byteData[2 + i * 4] = (byte) (0xff & currentMap.variables[i] >> 8);
			byteData[3 + i * 4] = (byte) (0xff & currentMap.variables[i] >> 0);
		}
		writeRecord(saveStore, byteData, recordId);
	}

	/**
	 * Writes one record for each map ID whose layer data is non-null, in map order, starting at
	 * startRecordId. A null layer gets no record, so IDs stay consecutive and later maps shift
	 * down. Example: maps A, B, C with B null are stored in records 11 and 12.
	 */
	private void saveTileData(int startRecordId, GameMap currentMap,
			boolean showProgress) {
		RecordStore saveStore = openStore(saveStoreName, false);
		int recordIndex = 0;
		for (int i = 0; i < currentMap.mapIds.length; i++) {
			// reopen the store every ten maps to free memory
			if (i % 10 == 0) {
				// At i = 0 this also closes the store opened just above, which is then reopened at
				// once.
				closeStore(saveStore);
				System.gc();
				saveStore = openStore(saveStoreName, false);
			}
			int data = currentMap.mapIds[i];
			int[] tileLayer = currentMap.getMapData(data);
			if (showProgress) {
				// The bar keeps growing from the earlier steps: with saveRecordCount 10, map 0
				// gives 40 pixels and map 6 gives 100.
				int progressWidth = 100 * (4 + i) / GameMap.saveRecordCount;
				drawProgressBar(progressWidth, barX, barY);
			}
			if (tileLayer != null) {
				// Tile values use the same four-byte big-endian layout as saveIntArray.
				byte[] byteData = new byte[tileLayer.length * 4];
				for (int idx = 0; idx < tileLayer.length; idx++) {
					byteData[0 + idx * 4] = (byte) (0xff & tileLayer[idx] >> 24);
					byteData[1 + idx * 4] = (byte) (0xff & tileLayer[idx] >> 16);
					byteData[2 + idx * 4] = (byte) (0xff & tileLayer[idx] >> 8);
					byteData[3 + idx * 4] = (byte) (0xff & tileLayer[idx] >> 0);
				}
				writeRecord(saveStore, byteData, startRecordId + recordIndex);
				recordIndex++;
			}
		}
		closeStore(saveStore);
		System.gc();
	}

	/**
	 * Reads up-store records 1–7 into memory and closes that store before opening the init store,
	 * so only one of the two is open at a time. The records are written to 1–7 there, plus the
	 * flag at 8. Returns false if any record-store call throws, and the caller's store is closed
	 * in both outcomes.
	 */
	public final boolean copyToBackup(RecordStore upStore, boolean isCorrupted) {
		Vector recordData = new Vector();
		try {
			for (int i = 1; i <= 7; i++) {
				byte[] data = upStore.getRecord(i);
				recordData.addElement(data);
			}
			upStore.closeRecordStore();
			RecordStore initStore = openStore(initStoreName, false);
			for (int i = 1; i <= 7; i++) {
				byte[] data = (byte[]) recordData.elementAt(i - 1);
				writeRecord(initStore, data, i);
			}
			int flagRecordId = 8;
			writeFlagRecord(initStore, flagRecordId, isCorrupted);
			initStore.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			closeStore(upStore);
			return false;
		}
	}

	/**
	 * An existing ID is overwritten, and an ID past the current record count is appended. The
	 * record store then assigns its next free ID, which matches recordId only when recordId is
	 * that next ID. Failures are shown on screen as the exception text and wait for FIRE instead
	 * of being thrown.
	 */
	private void writeRecord(RecordStore store, byte[] data, int recordId) {
		try {
			if (recordId > store.getNumRecords()) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(recordId, data, 0, data.length);
			}
		} catch (Exception e) {
			ScreenUtil.prepare(canvas);
			ScreenUtil.clear(graphics, 0);
			graphics.setColor(0xffffff);
			graphics.drawString(e.toString(), 0, 0, 0);
			canvas.flushGraphics();
			ScreenUtil.waitForKeys(canvas, GameCanvas.FIRE_PRESSED);
		}
	}

	/**
	 * Opens the store only when it is already listed and never creates it; returns null when the
	 * store is absent or on error. openSaveStore and openUpStore do the same for their names.
	 */
	public final RecordStore openInitStore() {
		RecordStore store = null;
		try {
			if (storeExists(initStoreName)) {
				store = RecordStore.openRecordStore(initStoreName, false);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return store;
	}

	public final RecordStore openSaveStore() {
		RecordStore store = null;
		try {
			if (storeExists(saveStoreName)) {
				store = RecordStore.openRecordStore(saveStoreName, false);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return store;
	}

	private RecordStore openUpStore() {
		RecordStore store = null;
		try {
			if (storeExists(upStoreName)) {
				store = RecordStore.openRecordStore(upStoreName, false);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return store;
	}

	/**
	 * Opens the up store by vendor and suite name, which works for a store that openStore made
	 * shareable. If that store is not found, a fixed alternate vendor name is tried; any other
	 * failure returns null.
	 */
	public final RecordStore openUpStoreOrVendor() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(upStoreName, GameMap.vendorName,
					GameMap.suiteName);
		} catch (RecordStoreNotFoundException e) {
			try {
				store = RecordStore.openRecordStore(upStoreName, "Vendor",
						GameMap.suiteName);
			} catch (RecordStoreException e1) {
			}
		} catch (RecordStoreException e) {
		}
		return store;
	}

	/**
	 * Paints the sprite once per pixel of width: frame 0 first, frame 2 last and frame 1 in
	 * between, offset 7 right and 15 down from the bar corner. Example: width 3 paints frames 0,
	 * 1, 2 at x+7 to x+9; width 1 paints only frame 0; width 0 only flushes.
	 */
	private void drawProgressBar(int progressWidth, int x, int y) {
		for (int i = 0; i < progressWidth; i++) {
			if (i == 0) {
				barSprite.setFrame(0);
			} else if (i == progressWidth - 1) {
				barSprite.setFrame(2);
			} else {
				barSprite.setFrame(1);
			}
			barSprite.setPosition(x + 7 + i, y + 15);
			barSprite.paint(graphics);
		}
		canvas.flushGraphics();
	}

	/**
	 * Creates the store if missing; names longer than 32 characters return null. With shared
	 * true the store is opened with AUTHMODE_ANY and not writable by others, so other suites can
	 * open it read-only, as openUpStoreOrVendor does by vendor and suite name.
	 */
	private static RecordStore openStore(String storeName, boolean shared) {
		RecordStore store = null;
		if (storeName.length() > 32) {
			return null;
		}
		try {
			if (shared) {
				store = RecordStore.openRecordStore(storeName, true,
						RecordStore.AUTHMODE_ANY, false);
			} else {
				store = RecordStore.openRecordStore(storeName, true);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return store;
	}

	public static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean storeExists(String storeName) {
		// listRecordStores returns null when the suite owns no stores, and that case reports
		// false.
		String[] stores = RecordStore.listRecordStores();
		if (stores != null) {
			for (int i = 0; i < stores.length; i++) {
				if (stores[i].equals(storeName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reports corrupt only when the up store opens, has at least 8 records and its flag reads
	 * false. readFlag also returns false when the read fails, so an unreadable flag counts as
	 * corrupt.
	 */
	public final boolean isSaveCorrupt() {
		RecordStore upStore = openUpStoreOrVendor();
		boolean isCorrupt = false;
		if (upStore != null) {
			try {
				int numRecords = upStore.getNumRecords();
				if (numRecords >= 8) {
					int flagRecordId = 8;
					boolean flagValue = readFlag(upStore, flagRecordId);
					isCorrupt = !flagValue;
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
			closeStore(upStore);
		}
		return isCorrupt;
	}

	/**
	 * With checkValid false, returns true once the init store has 8 or more records; with true,
	 * the flag at record 8 must also read false. A store created by verifyStores has a flag of
	 * true and so fails the valid check.
	 */
	public final boolean hasInitData(boolean checkValid) {
		RecordStore initStore = openInitStore();
		boolean hasData = false;
		if (initStore != null) {
			try {
				int numRecords = initStore.getNumRecords();
				if (numRecords >= 8) {
					if (checkValid) {
						int flagRecordId = 8;
						boolean flagValue = readFlag(initStore, flagRecordId);
						hasData = !flagValue;
					} else {
						hasData = true;
					}
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
			closeStore(initStore);
		}
		return hasData;
	}

	public final boolean hasSaveData(boolean checkValid) {
		RecordStore saveStore = openSaveStore();
		boolean hasData = false;
		if (saveStore != null) {
			try {
				int numRecords = saveStore.getNumRecords();
				// The minimum equals the flag record ID that saveGame writes, for example 18 when
				// saveRecordCount is 10.
				int minRecords = 7 + GameMap.saveRecordCount + 1;
				if (numRecords >= minRecords) {
					if (checkValid) {
						int flagRecordId = 7 + GameMap.saveRecordCount + 1;
						boolean flagValue = readFlag(saveStore, flagRecordId);
						hasData = !flagValue;
					} else {
						hasData = true;
					}
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
			closeStore(saveStore);
		}
		return hasData;
	}

	/**
	 * Same checks as hasInitData, applied to the up store, but any exception is caught here, not
	 * only a store that is not open.
	 */
	public final boolean hasUpData(boolean checkValid) {
		RecordStore upStore = openUpStore();
		boolean hasData = false;
		if (upStore != null) {
			try {
				int numRecords = upStore.getNumRecords();
				if (numRecords >= 8) {
					if (checkValid) {
						int flagRecordId = 8;
						boolean flagValue = readFlag(upStore, flagRecordId);
						hasData = !flagValue;
					} else {
						hasData = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeStore(upStore);
		}
		return hasData;
	}

	/**
	 * Returns false both for a stored false and for any read failure, so callers cannot tell the
	 * two apart.
	 */
	private static boolean readFlag(RecordStore store, int recordId) {
		boolean flagValue = false;
		try {
			byte[] data = store.getRecord(recordId);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			flagValue = dis.readBoolean();
		} catch (RecordStoreException | IOException e) {
			e.printStackTrace();
		}
		return flagValue;
	}

	/**
	 * Short-circuits, so the later stores are not opened once one check fails.
	 */
	private boolean hasAllStores() {
		return hasUpData(false) && hasSaveData(false) && hasInitData(false);
	}
}
