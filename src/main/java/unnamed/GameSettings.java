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
    
    public static int saveFlags;
    public static int saveScore;
    public static int saveLives = 1;
    public static int saveUnlocked;
    public static int saveCoins;
    public static int startCoins = 100;
    public static int maxHp = 5;
    public static int bestScore = 0;
    
    public static int[] stageCounts = {1,0,0,0,1,1,0};
    public static int selectedStage = 1;
    public static int soundOn = 0;
    public static int gameState; //state of the game
    public static int frameCount = 0;
    public static int pauseTime = 0;
    public static int difficulty = 0;
    
    public static boolean musicOn = false;
    public static int[] stageFlags = {1,0,0,0,1,0};
    public static boolean vibrateOn = true;
    public static boolean hintOn = false;
    
    public static boolean isPaused; //if game paused
    
    public static boolean introSeen = false;
    public static boolean tutorialSeen = false;
    
    public static boolean cheatsOn = false;
    public static boolean debugOn = false;
    public static boolean cancelled, bossActive; // battle: game-level freeze; boss in play
    public static int pauseCount; // battle: lives left
    public static boolean stageCleared, battleRunning, firingEnabled, gameOver; // battle: helper missiles out; running; auto-fire; revive offer answered
    
    /**
     * Writes the three first-run records only when the store is empty; an existing store is left
     * untouched. They go in this order to match the record ids 1 (score), 2 (options) and 3
     * (stage) used by the other save and load methods.
     */
    public static final void saveDefaults() {
    	    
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
    	        // signed, so only -128..127 round-trips; bestScore is an int and keeps all of it.
    	        dos.writeShort(100);
    	        dos.writeByte(difficulty);
    	        // These literals equal what resetSettings assigns (flags 100, score 2000, unlocked
    	        // 1, coins 1), so a reset matches a fresh install.
    	        dos.writeInt(2000);
    	        dos.writeByte(1);
    	        dos.writeByte(saveLives);
    	        dos.writeByte(1);
    	        dos.writeByte(maxHp);
    	        dos.writeInt(bestScore);
    	        dos.writeShort(startCoins);
    	        
    	        byte[] toStore = bos.toByteArray();
    	        store_system.writeRecord(toStore);
    	        
    	        dos.close();
    	        bos.close();
    	        dos = null;
    	        bos = null;
    	        
    	        // options data
    	        bos = new ByteArrayOutputStream();
    	        dos = new DataOutputStream(bos);
    	        
    	        // This first options byte is the soundOn slot, written as 0 here.
    	        dos.writeByte(0);
    	        dos.writeBoolean(musicOn);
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
    	        
    	        // Each array is stored as a count byte followed by its elements, so the record
    	        // length follows the array lengths (7 and 6 by default).
    	        dos.writeByte(stageCounts.length);
    	        for (int i = 0; i < stageCounts.length; i++)
    	        dos.writeByte(stageCounts[i]);
    	        dos.writeByte(stageFlags.length);
    	        for (int i = 0; i < stageFlags.length; i++)
    	        dos.writeByte(stageFlags[i]);
    	        dos.writeByte(selectedStage);
    	                    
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
    
    public static final void saveScoreData(){
    	ByteArrayOutputStream bos  = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        RmsStore store_system = new RmsStore("GameRms");
        
        try {
	        dos.writeShort(saveFlags);
	        dos.writeByte(difficulty);
	        dos.writeInt(saveScore);
	        dos.writeByte(saveUnlocked);
	        dos.writeByte(saveLives);
	        dos.writeByte(saveCoins);
	        dos.writeByte(maxHp);
	        dos.writeInt(bestScore);
	        dos.writeShort(startCoins);
	        
	        byte[] toStore = bos.toByteArray();
	        // Replaces record 1 in place, so saveDefaults must already have created it.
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
    
    public static final void saveStageData(){
    	ByteArrayOutputStream bos  = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        RmsStore store_system = new RmsStore("GameRms");
        
        try {
        	// stage data
	        dos.writeByte(stageCounts.length);
	        for (int i = 0; i < stageCounts.length; i++)
	        dos.writeByte(stageCounts[i]);
	        dos.writeByte(stageFlags.length);
	        for (int i = 0; i < stageFlags.length; i++)
	        dos.writeByte(stageFlags[i]);
	        dos.writeByte(selectedStage);
	                    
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
    
    public static final void loadStageData(){
    	RmsStore store_system = new RmsStore("GameRms");
    	byte[] recordData = store_system.readRecord(3);
    	
    	// A missing record leaves all stage fields at their current values.
    	if (recordData != null){
    	ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
        DataInputStream dis = new DataInputStream(bis);
        
        try {
        	
        	// stage data
        	int countsLength = dis.readByte();
        	// The stored count drives the loop but the values go into the existing arrays, so a
        	// count larger than the array throws ArrayIndexOutOfBoundsException, which is not an
        	// IOException and is not caught here.
        	for (int i = 0; i< countsLength; i++)
        		stageCounts[i] = dis.readByte();
        	int flagsLength = dis.readByte();
        	for (int i = 0; i< flagsLength; i++)
        		stageFlags[i] = dis.readByte();
        	selectedStage = dis.readByte();
        	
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
    
    public static final void saveOptions(){
        RmsStore store_system = new RmsStore("GameRms");
        ByteArrayOutputStream bos  = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
    	        
        try {
	        dos.writeByte(soundOn);
	        dos.writeBoolean(musicOn);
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
    
    public static final void loadScoreData(){
    	RmsStore store_system = new RmsStore("GameRms");
    	byte[] recordData = store_system.readRecord(1);
    	
    	// A missing record leaves the score fields at their current values.
    	if (recordData != null){
    	ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
        DataInputStream dis = new DataInputStream(bis);
        
        try {
        	// Reads the fields in the order saveScoreData writes them; a change to one must be
        	// made in the other.
        	saveFlags = dis.readShort();
        	difficulty = dis.readByte();
        	saveScore = dis.readInt();
            saveUnlocked = dis.readByte();
            saveLives = dis.readByte();
            saveCoins = dis.readByte();
            maxHp = dis.readByte();
            bestScore = dis.readInt();
            startCoins = dis.readShort();
            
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
    
    public static final void loadOptions(){
    	RmsStore store_system = new RmsStore("GameRms");
    	byte[] recordData = store_system.readRecord(2);
    	
    	// A missing record leaves the options at their current values.
    	if (recordData != null){
    	ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
        DataInputStream dis = new DataInputStream(bis);
        
        try {
        	soundOn = dis.readByte();
        	musicOn = dis.readBoolean();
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
     * Restores score and stage defaults and musicOn, then rewrites records 2, 3 and 1. soundOn,
     * vibrateOn and hintOn are not reset and are saved with their current values.
     */
    public static final void resetSettings(){
        RmsStore store_system = new RmsStore("GameRms");

    	saveFlags = 100;
    	saveScore = 2000;
    	saveLives = 1;
    	difficulty = 0;
    	saveUnlocked = 1;
    	saveCoins = 1;
    	startCoins = 100;
    	maxHp = 5;
    	bestScore = 0;
    	
    	// New arrays replace the old ones, so a reference to the previous arrays held elsewhere no
    	// longer sees the settings.
    	stageCounts = null;
    	stageCounts = new int[]{1,0,0,0,1,1,0};
    	selectedStage = 1;
    	
    	stageFlags = null;
    	stageFlags = new int[]{1,0,0,0,1,0};
    	musicOn = false;
    	
    	// Each save opens its own store; the one opened above is only closed at the end.
    	saveOptions();
    	saveStageData();
    	saveScoreData();
    	
        store_system.close();
    	
    }
    
}
