import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BestTimesStore {
  public static RecordStore store = null;
  
  public static String lastName;
  
  public static int savedValue;
  
  public static int[] savedSplits = new int[3];
  
  public static final int loadSlot(int paramInt) {
    if (!openStore(false))
      return 0; 
    closeStore();
    if (openStore(true)) {
      int i;
      if ((i = RecordStoreUtil.findRecordId(store, paramInt)) != -1) {
        readRecord(i, true);
      } else {
        savedValue = 0;
      } 
      closeStore();
      return savedValue;
    } 
    return 0;
  }
  
  // record layout: slot id, name, value, splits
  public static void readRecord(int paramInt, boolean paramBoolean) {
    try {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(paramInt));
      DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
      try {
        dataInputStream.readInt();
        String str = dataInputStream.readUTF();
        int b2 = dataInputStream.readInt();
        int[] arrayOfInt = new int[savedSplits.length];
        for (byte b3 = 0; b3 < savedSplits.length; b3++)
          arrayOfInt[b3] = dataInputStream.readInt(); 
        lastName = str;
        savedValue = b2;
        for (byte b4 = 0; b4 < savedSplits.length; b4++)
          savedSplits[b4] = arrayOfInt[b4]; 
        dataInputStream.close();
        byteArrayInputStream.close();
      } catch (IOException iOException) {
        iOException.printStackTrace();
        savedValue = 0;
      } 
    } catch (RecordStoreException recordStoreException) {
      System.out.println(recordStoreException.getMessage());
    } 
  }
  
  public static final void writeRecord(int paramInt1, String paramString, int paramInt2, int[] paramArrayOfInt) {
    if (savedSplits.length != paramArrayOfInt.length)
      return; 
    if (!openStore(false))
      openStore(true); 
    int b1 = RecordStoreUtil.findRecordId(store, paramInt1);
    int b2 = b1;
    int[] arrayOfInt = paramArrayOfInt;
    int b3 = paramInt2;
    String str = paramString;
    int b4 = paramInt1;
    int b5 = b2;
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      dataOutputStream.writeInt(b4);
      dataOutputStream.writeUTF(str);
      dataOutputStream.writeInt(b3);
      for (byte b = 0; b < arrayOfInt.length; b++)
        dataOutputStream.writeInt(arrayOfInt[b]); 
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
    byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
    try {
      if (b5 == -1) {
        store.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        store.setRecord(b5, arrayOfByte, 0, arrayOfByte.length);
      } 
      dataOutputStream.close();
      byteArrayOutputStream.close();
    } catch (RecordStoreException recordStoreException) {
      System.out.println(recordStoreException.getMessage());
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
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
  
  public static final boolean openStore(boolean paramBoolean) {
    try {
      store = RecordStore.openRecordStore("SiemensrallyBestTimes", paramBoolean);
      return true;
    } catch (RecordStoreException recordStoreException) {
      System.out.println(recordStoreException.getMessage());
      store = null;
      return false;
    } 
  }
}
