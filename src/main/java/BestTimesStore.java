/*
 * Stores one best-time entry per numbered slot in a single MIDP record store. The last entry read
 * is exposed through the static fields savedName, savedTime and savedSplits. Callers open the
 * store with openStore, find a slot's record through RecordStoreUtil.findRecordId, and then either
 * decode it with readRecord or overwrite it with writeRecord. Each open is paired with closeStore,
 * because a record store stays open until it has been closed as many times as it was opened. All
 * methods share the one static store handle, so each open-use-close sequence should finish before
 * another begins.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BestTimesStore {
  public static RecordStore store = null;
  
  public static String savedName;
  
  public static int savedTime;
  
  /**
   * Fixed at three entries: writeRecord rejects a split array of any other length, and readRecord
   * reads exactly this many ints.
   */
  public static int[] savedSplits = new int[3];
  
  /**
   * Returns 0 when no store exists yet, without creating one, because the first open passes false;
   * only after that check is the store reopened for the lookup. A slot with no record also yields
   * 0, and in that case savedName and savedSplits keep their earlier values.
   */
  public static final int loadSlot(int slot) {
    if (!openStore(false))
      return 0; 
    closeStore();
    if (openStore(true)) {
      int recordId;
      if ((recordId = RecordStoreUtil.findRecordId(store, slot)) != -1) {
        readRecord(recordId, true);
      } else {
        savedTime = 0;
      } 
      closeStore();
      return savedTime;
    } 
    return 0;
  }
  
  // record layout: slot id, name, time, splits
  public static void readRecord(int recordId, boolean paramBoolean) {
    try {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(recordId));
      DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
      try {
        // Skips the stored slot number, since the caller already found the record by slot.
        dataInputStream.readInt();
        String name = dataInputStream.readUTF();
        int time = dataInputStream.readInt();
        // Values go into temporaries first, so a record that ends early throws before any static
        // field changes; only savedTime is then reset to 0, and the previous name and splits
        // remain.
        int[] splits = new int[savedSplits.length];
        for (byte b3 = 0; b3 < savedSplits.length; b3++)
          splits[b3] = dataInputStream.readInt(); 
        savedName = name;
        savedTime = time;
        for (byte b4 = 0; b4 < savedSplits.length; b4++)
          savedSplits[b4] = splits[b4]; 
        dataInputStream.close();
        byteArrayInputStream.close();
      } catch (IOException iOException) {
        iOException.printStackTrace();
        savedTime = 0;
      } 
    } catch (RecordStoreException recordStoreException) {
      System.out.println(recordStoreException.getMessage());
    } 
  }
  
  public static final void writeRecord(int slot, String name, int time, int[] splits) {
    // A split array that does not have exactly three entries is ignored, and nothing is written.
    if (savedSplits.length != splits.length)
      return; 
    // Opens an existing store, or creates it when the plain open fails.
    if (!openStore(false))
      openStore(true); 
    int recordId = RecordStoreUtil.findRecordId(store, slot);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      dataOutputStream.writeInt(slot);
      dataOutputStream.writeUTF(name);
      dataOutputStream.writeInt(time);
      for (byte b = 0; b < splits.length; b++)
        dataOutputStream.writeInt(splits[b]); 
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
    byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
    try {
      // findRecordId gives -1 when the slot has no record yet, so a new record is appended;
      // otherwise the slot's record is replaced in place.
      if (recordId == -1) {
        store.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        store.setRecord(recordId, arrayOfByte, 0, arrayOfByte.length);
      } 
      dataOutputStream.close();
      byteArrayOutputStream.close();
    } catch (RecordStoreException recordStoreException) {
      System.out.println(recordStoreException.getMessage());
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
    // Closes once, matching whichever of the two opens succeeded.
    closeStore();
  }
  
  public static final void closeStore() {
    try {
      store.closeRecordStore();
      return;
    } catch (RecordStoreException recordStoreException) {
      System.out.println(recordStoreException.getMessage());
      return;
    } 
  }
  
  /**
   * Keeps the opened handle in the shared store field and sets it to null on failure, so callers
   * must check the returned flag before using store.
   */
  public static final boolean openStore(boolean createIfNecessary) {
    try {
      store = RecordStore.openRecordStore("SiemensrallyBestTimes", createIfNecessary);
      return true;
    } catch (RecordStoreException recordStoreException) {
      System.out.println(recordStoreException.getMessage());
      store = null;
      return false;
    } 
  }
}
