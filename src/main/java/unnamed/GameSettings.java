/*
 * Holds the game's global state in static fields and stores it in the "GameRms" record store as
 * three records. Record 1 holds the score (hp, difficulty, money, level, weapon, chapter,
 * bonusItem, shipType, armor), record 2 the options, and record 3 the owned and equipped item
 * arrays plus armorLevel. Each save method serialises its fields with DataOutputStream and
 * overwrites its record; each load method reads them back in the same order. saveDefaults creates
 * all three records in that order, and only in an empty store. Every method opens and closes its
 * own RmsStore.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Global game settings and their storage in the "GameRms" record store.
 */
public final class GameSettings {
    
    public static int hp;
    public static int money;
    public static int weapon = 1;
    public static int level;
    public static int chapter;
    public static int armor = 100;
    public static int bonusItem = 5;
    public static int shipType = 0;
    
    /**
     * Saved with a byte length prefix; loadStageData writes stored values into this array in
     * place.
     */
    public static int[] ownedItems = {1,0,0,0,1,1,0};
    public static int armorLevel = 1;
    /**
     * Stored as a single byte in record 2, so only -128..127 survive a save and load.
     */
    public static int soundOn = 0;
    /**
     * destroyApp skips saving the score when this is 3.
     */
    public static int gameState; //state of the game
    public static int playerState = 0;
    public static int facing = 0;
    public static int difficulty = 0;
    
    public static boolean gameSaved = false;
    public static int[] equippedItems = {1,0,0,0,1,0};
    public static boolean vibrateOn = true;
    public static boolean hintOn = false;
    
    /**
     * While true, startApp and pauseApp do nothing.
     */
    public static boolean isPaused; //if game paused
    
    public static boolean introSeen = false;
    public static boolean tutorialSeen = false;
    
    public static boolean cheatsOn = false;
    public static boolean debugOn = false;
    public static boolean cancelled, bossActive; // battle: game-level freeze; boss in play
    public static int lives; // battle: lives left
    public static boolean helpersOut, battleRunning, firingEnabled, gameOver; // battle: helper missiles out; running; auto-fire; revive offer answered
    
    public static final void saveDefaults() {
    	    
        // A non-empty store is left untouched, so existing saves survive a restart.
        RmsStore store_system = new RmsStore("GameRms");
        int recordCount = store_system.size();
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        
        if (recordCount == 0) {
        	// save game data
        	try{
        		// general info
    	        bos = new ByteArrayOutputStream();
    	        dos = new DataOutputStream(bos);
    	        
    	        // Field order and widths must match saveScoreData and loadScoreData: short, byte,
    	        // int, four bytes, int, short. Byte fields keep only the low 8 bits and read back
    	        // signed, so only -128..127 round-trips; shipType is an int and keeps all of it.
    	        dos.writeShort(100);
    	        dos.writeByte(difficulty);
    	        // These literals equal what resetSettings assigns (hp 100, money 2000, level
    	        // 1, chapter 1), so a reset matches a fresh install.
    	        dos.writeInt(2000);
    	        dos.writeByte(1);
    	        dos.writeByte(weapon);
    	        dos.writeByte(1);
    	        dos.writeByte(bonusItem);
    	        dos.writeInt(shipType);
    	        // A short keeps armor values up to 32767; hp is written the same way.
    	        dos.writeShort(armor);
    	        
    	        byte[] toStore = bos.toByteArray();
    	        store_system.writeRecord(toStore);
    	        
    	        dos.close();
    	        bos.close();
    	        dos = null;
    	        bos = null;
    	        
    	        // options data
    	        bos = new ByteArrayOutputStream();
    	        dos = new DataOutputStream(bos);
    	        
    	        // The sound slot is always written as 0 here, whatever soundOn holds, so a fresh
    	        // install starts with that value.
    	        dos.writeByte(0);
    	        dos.writeBoolean(gameSaved);
    	        dos.writeBoolean(vibrateOn);
    	        dos.writeBoolean(hintOn);

    	        toStore = bos.toByteArray();
    	        store_system.writeRecord(toStore);
    	        
    	        dos.close();
    	        bos.close();
    	        dos = null;
    	        bos = null;
    	        
    	        // stage data
    	        bos = new ByteArrayOutputStream();
    	        dos = new DataOutputStream(bos);
    	        
    	        // Each array is written as its length followed by one byte per entry, e.g.
    	        // ownedItems gives 7 and then 1,0,0,0,1,1,0.
    	        dos.writeByte(ownedItems.length);
    	        for (int i = 0; i < ownedItems.length; i++)
    	        dos.writeByte(ownedItems[i]);
    	        dos.writeByte(equippedItems.length);
    	        for (int i = 0; i < equippedItems.length; i++)
    	        dos.writeByte(equippedItems[i]);
    	        dos.writeByte(armorLevel);
    	                    
    	        toStore = bos.toByteArray();
    	        store_system.writeRecord(toStore);

    	        dos.close();
    	        bos.close();
    	        dos = null;
    	        bos = null;
    	        
    	        store_system.close();
    	        store_system = null;
    	        System.gc();
	        } catch (IOException ioe) {
				// The first failed write skips all later records; an error while closing is only
				// printed.
				try {
					dos.close();
					bos.close();
					store_system.close();
					ioe.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
        } else {
        	store_system.close();
        }
    }
    
    /**
     * Overwrites record 1 with the same layout that saveDefaults created; destroyApp and
     * resetSettings call it.
     */
    public static final void saveScoreData(){
    	ByteArrayOutputStream bos  = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        RmsStore store_system = new RmsStore("GameRms");
        
        try {
	        dos.writeShort(hp);
	        dos.writeByte(difficulty);
	        dos.writeInt(money);
	        // level, weapon, chapter and bonusItem are single bytes, so only their low 8 bits are
	        // kept.
	        dos.writeByte(level);
	        dos.writeByte(weapon);
	        dos.writeByte(chapter);
	        dos.writeByte(bonusItem);
	        dos.writeInt(shipType);
	        dos.writeShort(armor);
	        
	        byte[] toStore = bos.toByteArray();
	        store_system.writeRecord(1, toStore);
	        
	        dos.close();
	        bos.close();
	        store_system.close();
	        store_system = null;
	        System.gc();
    	} catch (IOException ioe) {
			try {
				dos.close();
				bos.close();
				store_system.close();
				ioe.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
    }
    
    /**
     * Overwrites record 3 with the layout that saveDefaults used and loadStageData reads back.
     */
    public static final void saveStageData(){
    	ByteArrayOutputStream bos  = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        RmsStore store_system = new RmsStore("GameRms");
        
        try {
        	// stage data
	        dos.writeByte(ownedItems.length);
	        for (int i = 0; i < ownedItems.length; i++)
	        dos.writeByte(ownedItems[i]);
	        dos.writeByte(equippedItems.length);
	        for (int i = 0; i < equippedItems.length; i++)
	        dos.writeByte(equippedItems[i]);
	        dos.writeByte(armorLevel);
	                    
	        byte[] toStore = bos.toByteArray();
	        store_system.writeRecord(3, toStore);
	        
	        dos.close();
	        bos.close();
	        store_system.close();
	        store_system = null;
	        System.gc();
    	} catch (IOException ioe) {
			try {
				dos.close();
				bos.close();
				store_system.close();
				ioe.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
    }
    
    /**
     * A missing record leaves the current arrays and armorLevel unchanged.
     */
    public static final void loadStageData(){
    	RmsStore store_system = new RmsStore("GameRms");
    	byte[] recordData = store_system.readRecord(3);
    	
    	if (recordData != null){
    	ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
        DataInputStream dis = new DataInputStream(bis);
        
        try {
        	
        	// stage data
        	int ownedLength = dis.readByte();
        	// The stored length must not exceed the current array length or an array index
        	// exception escapes, since only IOException is caught; a shorter length leaves the
        	// tail entries as they were.
        	for (int i = 0; i< ownedLength; i++)
        		ownedItems[i] = dis.readByte();
        	int equippedLength = dis.readByte();
        	for (int i = 0; i< equippedLength; i++)
        		equippedItems[i] = dis.readByte();
        	// destroyApp uses armorLevel - 1 as a row index into the upgrade cost table, so a
        	// value of 0 skips that lookup.
        	armorLevel = dis.readByte();
        	
            dis.close();
            bis.close();
            store_system.close();
    	} catch (IOException ioe) {
			try {
				dis.close();
				bis.close();
	            store_system.close();
				ioe.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
    } else {
    	store_system.close();
    }
    }
    
    /**
     * Overwrites record 2: soundOn as a byte, then three booleans.
     */
    public static final void saveOptions(){
        RmsStore store_system = new RmsStore("GameRms");
        ByteArrayOutputStream bos  = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
    	        
        try {
	        dos.writeByte(soundOn);
	        dos.writeBoolean(gameSaved);
	        dos.writeBoolean(vibrateOn);
	        dos.writeBoolean(hintOn);

	        byte[] toStore = bos.toByteArray();
	        store_system.writeRecord(2, toStore);
	        
	        bos.close();
	        dos.close();
	        store_system.close();
        } catch (IOException ioe) {
			try {
				dos.close();
				bos.close();
				store_system.close();
				ioe.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
    }
    
    /**
     * A missing record keeps every current value. Bytes read back signed: a level of 200 saved as
     * one byte returns as -56.
     */
    public static final void loadScoreData(){
    	RmsStore store_system = new RmsStore("GameRms");
    	byte[] recordData = store_system.readRecord(1);
    	
    	if (recordData != null){
    	ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
        DataInputStream dis = new DataInputStream(bis);
        
        try {
        	hp = dis.readShort();
        	difficulty = dis.readByte();
        	money = dis.readInt();
            level = dis.readByte();
            weapon = dis.readByte();
            chapter = dis.readByte();
            bonusItem = dis.readByte();
            shipType = dis.readInt();
            armor = dis.readShort();
            
            dis.close();
            bis.close();
            store_system.close();
    	} catch (IOException ioe) {
			try {
				dis.close();
				bis.close();
	            store_system.close();
				ioe.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
    } else {
    	store_system.close();
    }
    }
    
    /**
     * Reads the four option values in the order saveOptions wrote them; a missing record changes
     * nothing.
     */
    public static final void loadOptions(){
    	RmsStore store_system = new RmsStore("GameRms");
    	byte[] recordData = store_system.readRecord(2);
    	
    	if (recordData != null){
    	ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
        DataInputStream dis = new DataInputStream(bis);
        
        try {
        	soundOn = dis.readByte();
        	gameSaved = dis.readBoolean();
        	vibrateOn = dis.readBoolean();
        	hintOn = dis.readBoolean();
		            
            dis.close();
            bis.close();
            store_system.close();
    	} catch (IOException ioe) {
			try {
				dis.close();
				bis.close();
	            store_system.close();
				ioe.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
    	} else {
    		store_system.close();
    	}
    }
    
    /**
     * Restores score and stage defaults and gameSaved, then rewrites records 2, 3 and 1. soundOn,
     * vibrateOn and hintOn are not reset and are saved with their current values.
     */
    public static final void resetSettings(){
        RmsStore store_system = new RmsStore("GameRms");

    	hp = 100;
    	money = 2000;
    	weapon = 1;
    	difficulty = 0;
    	level = 1;
    	chapter = 1;
    	armor = 100;
    	bonusItem = 5;
    	shipType = 0;
    	
    	// New arrays replace the old ones, so a reference to the previous array held elsewhere no
    	// longer tracks these fields.
    	ownedItems = null;
    	ownedItems = new int[]{1,0,0,0,1,1,0};
    	armorLevel = 1;
    	
    	equippedItems = null;
    	equippedItems = new int[]{1,0,0,0,1,0};
    	gameSaved = false;
    	
    	// Writes records 2, 3 and 1 in that order, each through its own store handle.
    	saveOptions();
    	saveStageData();
    	saveScoreData();
    	
        store_system.close();
    	
    }
    
}
