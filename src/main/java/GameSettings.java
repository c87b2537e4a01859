/*
 * Holds the game's key bindings, three option flags, a player name and a best-time value in static
 * fields, and mirrors them into a record store as records that each begin with an integer key.
 * initKeyMap builds the defaults from fixed digit keys plus the device codes for the five game
 * actions. applyKeyMap then copies an int array into the named key fields. openStore must succeed
 * before the load and save methods, which all use the shared store field, and loadSettings reads
 * every record back by its key. Keys 0 to 12 are key-map slots; 13, 15 and 16 hold the sound,
 * music and vibration flags as 1 or 0; 14 holds the name and 99 holds bestTime.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Persists key bindings, option flags, the player name and a stored record value in the record store.

public final class GameSettings {

    /**
     * Action keys for map slots 8 to 12, taken from the device's game-action codes by initKeyMap.
     */
    public static int keyActionLeft;
    public static int keyActionRight;
    public static int keyActionUp;
    public static int keyActionDown;
    public static int keyActionFire;
    
    /**
     * Movement and control keys for map slots 0 to 7 in this order, filled by applyKeyMap.
     */
    public static int keyLeft;
    public static int keyRight;
    public static int keyUp;
    public static int keyDown;
    public static int keyLookLeft;
    public static int keyLookRight;
    public static int keyBrake;
    public static int keyPause;
    
    /**
     * The only twelve codes isBindableKey accepts: the ten digit keys, pound and star.
     */
    private static int[] bindableKeys = new int[] { Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_POUND, Canvas.KEY_STAR };
    /**
     * Null until openStore succeeds, and set back to null if opening fails.
     */
    private static RecordStore store = null;
    public static boolean soundEnabled = false;
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = false;
    private static String playerName = "";
    /**
     * Keeps Integer.MIN_VALUE until loadSettings finds a record under key 99.
     */
    public static int bestTime = Integer.MIN_VALUE;
    
    /**
     * Default codes for the 13 slots; index 7 holds Integer.MIN_VALUE, and indices 8 to 12 are
     * zeros that initKeyMap overwrites.
     */
    private static int[] keyMapping = new int[] { Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM5, Integer.MIN_VALUE, 0, 0, 0, 0, 0 };
    /**
     * Filled from keyMapping by initKeyMap and all zeros until then, so resetSettings called
     * earlier would write zeros.
     */
    private static int[] defaultKeyMap = new int[GameSettings.keyMapping.length];
    /**
     * Working bindings edited by the config screen; a slot holding -999999 counts as unbound.
     */
    public static int[] keyMap = new int[GameSettings.keyMapping.length];
    
    /**
     * Needs GameConfig.canvas to be set. Because it overwrites keyMap with the defaults, it must
     * run before loadSettings, or the loaded bindings would be replaced.
     */
    public static final void initKeyMap() {
        keyMapping[8] = GameConfig.canvas.getKeyCode(Canvas.LEFT);
        keyMapping[9] = GameConfig.canvas.getKeyCode(Canvas.RIGHT);
        keyMapping[10] = GameConfig.canvas.getKeyCode(Canvas.UP);
        keyMapping[11] = GameConfig.canvas.getKeyCode(Canvas.DOWN);
        keyMapping[12] = GameConfig.canvas.getKeyCode(Canvas.FIRE);

        int n = keyMapping.length;
        while (--n >= 0) {
            defaultKeyMap[n] = keyMapping[n];
        }

        n = defaultKeyMap.length;
        while (--n >= 0) {
            keyMap[n] = defaultKeyMap[n];
        }

        applyKeyMap(keyMap);
    }
    
    /**
     * Slot order is fixed: 0 to 7 are left, right, up, down, look left, look right, brake and
     * pause; 8 to 12 are the action keys. The array needs at least 13 entries.
     */
    private static final void applyKeyMap(final int[] array) {
        keyLeft = array[0];
        keyRight = array[1];
        keyUp = array[2];
        keyDown = array[3];
        keyLookLeft = array[4];
        keyLookRight = array[5];
        keyBrake = array[6];
        keyPause = array[7];
        keyActionLeft = array[8];
        keyActionRight = array[9];
        keyActionUp = array[10];
        keyActionDown = array[11];
        keyActionFire = array[12];
    }
    
    /**
     * Linear scan; KEY_NUM5 returns true, while a direction code from getKeyCode returns false
     * unless the device reports it as one of these twelve.
     */
    public static final boolean isBindableKey(final int keyCode) {
        int index = GameSettings.bindableKeys.length;
        while (--index >= 0) {
            if (keyCode == GameSettings.bindableKeys[index]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when keyCode sits in any slot other than slot. With the defaults, slot 2 and KEY_NUM4
     * give true because slot 0 holds it, while slot 0 and KEY_NUM4 give false.
     */
    public static final boolean isKeyBoundElsewhere(final int slot, final int keyCode) {
        int index = GameSettings.keyMap.length;
        while (--index >= 0) {
            if (keyCode == GameSettings.keyMap[index] && slot != index) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes default records for all 13 key slots and each setting key, passing -1 as the record
     * id every time. In memory only the three flags and the name change; keyMap and bestTime keep
     * their current values.
     */
    public static final void resetSettings() {
        int index = GameSettings.defaultKeyMap.length;
        while (--index >= 0) {
            RecordStoreUtil.saveIntPair(-1, GameSettings.store, index, GameSettings.defaultKeyMap[index]);
        }
        GameSettings.soundEnabled = false;
        GameSettings.musicEnabled = true;
        GameSettings.vibrationEnabled = false;
        // The values 0, 1 and 0 match the sound, music and vibration flags set just above.
        RecordStoreUtil.saveIntPair(-1, GameSettings.store, 13, 0);
        RecordStoreUtil.saveIntPair(-1, GameSettings.store, 15, 1);
        RecordStoreUtil.saveIntPair(-1, GameSettings.store, 16, 0);
        GameSettings.playerName = "";
        RecordStoreUtil.saveIntString(-1, GameSettings.store, 14, GameSettings.playerName);
        RecordStoreUtil.saveIntPair(-1, GameSettings.store, 99, 0);
    }
    
    /**
     * Hands the shared store to RecordStoreUtil.clearStore.
     */
    public static final void flushStore() {
        RecordStoreUtil.clearStore(GameSettings.store);
    }
    
    /**
     * On a RecordStoreException, logs the message, nulls the store and returns false;
     * createIfNecessary is passed straight to the platform.
     */
    public static final boolean openStore(final boolean createIfNecessary) {
        try {
            GameSettings.store = RecordStore.openRecordStore("SiemensrallySettings", createIfNecessary);
            return true;
        }
        catch (RecordStoreException ex) {
            System.out.println(ex.getMessage());
            GameSettings.store = null;
            return false;
        }
    }
    
    public static final void loadSettings() {
        try {
            // Dereferences store, so openStore must have succeeded first; the enumeration is
            // created with keepUpdated set to true.
            final RecordEnumeration recordEnumeration = GameSettings.store.enumerateRecords(null, null, true);
            try {
                while (recordEnumeration.hasNextElement()) {
                    final int nextRecordId = recordEnumeration.nextRecordId();
                    final ByteArrayInputStream inStream = new ByteArrayInputStream(GameSettings.store.getRecord(nextRecordId));
                    final DataInputStream inStream2 = new DataInputStream(inStream);
                    // Each record holds an int key followed by an int value, or by a UTF string
                    // for key 14.
                    try {
                        int key;
                        // Keys below the key map size are key bindings, the rest are settings
                        if ((key = inStream2.readInt()) < GameSettings.defaultKeyMap.length) {
                            keyMap[key] = inStream2.readInt();
                        }
                        else {
                            // Keys of 13 or above that match no case are skipped; a flag becomes
                            // true only when its stored value is exactly 1.
                            switch (key) {
                                case 13: {
                                    if (inStream2.readInt() == 1) {
                                        GameSettings.soundEnabled = true;
                                        break;
                                    }
                                    GameSettings.soundEnabled = false;
                                    break;
                                }
                                case 14: {
                                    GameSettings.playerName = inStream2.readUTF();
                                    break;
                                }
                                case 15: {
                                    if (inStream2.readInt() == 1) {
                                        GameSettings.musicEnabled = true;
                                        break;
                                    }
                                    GameSettings.musicEnabled = false;
                                    break;
                                }
                                case 16: {
                                    if (inStream2.readInt() == 1) {
                                        GameSettings.vibrationEnabled = true;
                                        break;
                                    }
                                    GameSettings.vibrationEnabled = false;
                                    break;
                                }
                                case 99: {
                                    GameSettings.bestTime = inStream2.readInt();
                                    break;
                                }
                            }
                        }
                        inStream2.close();
                        inStream.close();
                    }
                    catch (EOFException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            catch (RecordStoreException ex2) {
                System.out.println(ex2.getMessage());
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
            }
            System.gc();
            recordEnumeration.destroy();
            // Pushes the bindings that were read into the named key fields; slots with no record
            // keep their earlier values.
            applyKeyMap(GameSettings.keyMap);
        }
        catch (RecordStoreException ex4) {
            System.out.println(ex4.getMessage());
        }
    }
    
    /**
     * Saves each of the 13 slots with its index as the key, then refreshes the named key fields.
     */
    public static final void saveKeyMap() {
        int n = GameSettings.keyMap.length;
        while (--n >= 0) {
            RecordStoreUtil.saveIntPairByKey(GameSettings.store, n, GameSettings.keyMap[n]);
        }
        applyKeyMap(GameSettings.keyMap);
    }
    
    /**
     * Sets the field first, then stores 1 or 0 under key 13; the music and vibration setters
     * follow the same pattern with keys 15 and 16.
     */
    public static final void setSoundEnabled(final boolean soundEnabled) {
        int n = 0;
        GameSettings.soundEnabled = soundEnabled;
        if (soundEnabled) {
            n = 1;
        }
        RecordStoreUtil.saveIntPairByKey(GameSettings.store, 13, n);
    }
    
    public static final void setMusicEnabled(final boolean musicEnabled) {
        int n = 0;
        GameSettings.musicEnabled = musicEnabled;
        if (musicEnabled) {
            n = 1;
        }
        RecordStoreUtil.saveIntPairByKey(GameSettings.store, 15, n);
    }
    
    public static final void setVibrationEnabled(final boolean vibrationEnabled) {
        int n = 0;
        GameSettings.vibrationEnabled = vibrationEnabled;
        if (vibrationEnabled) {
            n = 1;
        }
        RecordStoreUtil.saveIntPairByKey(GameSettings.store, 16, n);
    }
    
    /**
     * Unlike resetSettings, looks up the existing record id for key 14 and passes it to
     * saveIntString with the new name.
     */
    public static final void setPlayerName(final String playerName) {
        GameSettings.playerName = playerName;
        final int recordId = RecordStoreUtil.findRecordId(GameSettings.store, 14);
        RecordStoreUtil.saveIntString(recordId, GameSettings.store, 14, GameSettings.playerName);
    }
    
    /**
     * Changes keyMap in memory only; nothing is written until saveKeyMap runs.
     */
    public static final void restoreDefaultKeys() {
        int n = GameSettings.keyMap.length;
        while (--n >= 0) {
            GameSettings.keyMap[n] = GameSettings.defaultKeyMap[n];
        }
        applyKeyMap(GameSettings.keyMap);
    }
}
