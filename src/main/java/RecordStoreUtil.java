import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Helpers for RMS records whose first field is a 4-byte big-endian int key.
 */
public final class RecordStoreUtil
{
    /*
     * Write two ints as a new record (recordId -1) or over an existing record
     */
    public final static void saveIntPair(int recordId, RecordStore rs, int param1, int param2)
    {
        // Initialize streams, input streams, byte arrays
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        // Write
        try
        {
            // Write all variables
            dos.writeInt(param1);
            dos.writeInt(param2);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Set bytes
        byte[] data = baos.toByteArray();
        
        // Save data
        try
        {
            // Add or replace record
            if (recordId == -1)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(recordId, data, 0, data.length);
            
            // Close streams
            dos.close();
            baos.close();
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes an int followed by writeUTF data (a 2-byte length plus modified UTF-8), so readers
     * must use readInt and then readUTF.
     */
    public final static void saveIntString(int recordId, RecordStore rs, int param1, String param2)
    {
        // Initialize streams, input streams, byte arrays
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        // Write
        try
        {
            // Write all variables
            dos.writeInt(param1);
            dos.writeUTF(param2);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Set bytes
        byte[] data = baos.toByteArray();
        
        // Save data
        try
        {
            // Add or replace record
            if (recordId == -1)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(recordId, data, 0, data.length);
            
            // Close streams
            dos.close();
            baos.close();
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /*
     * Find record matching a key
     * 
     * @param recordStore Record store
     * 
     * @param key First int param
     * 
     * @return Record ID if found, otherwise -1
     */
    public static int findRecordId(RecordStore recordStore, int key)
    {
        try
        {
            // Get all records
            RecordEnumeration re = recordStore.enumerateRecords(null, null,
                true);
            
            // Search for record ID
            int id = searchRecordId(recordStore, re, key);
            
            // Clean up
            re.destroy();
            
            // A result of -1 means either "not found" or "lookup failed".
            return id;
        }
        catch (RecordStoreException e)
        {
            System.out.println(e.getMessage());
        }
        
        return -1;
    }
    
    /*
     * Search through record enumeration for key
     * 
     * @param recordStore Record store
     * 
     * @param re Enumeration of records
     * 
     * @return Record ID if found, otherwise -1
     */
    final private static int searchRecordId(RecordStore recordStore,
        RecordEnumeration re, int key)
    {
        int recordId;
        ByteArrayInputStream bais;
        DataInputStream dais;
        byte[] data;
        int param1;
        
        // For each record
        try
        {
            // Any exception ends the whole search with -1, including a record shorter than four
            // bytes.
            while (re.hasNextElement())
            {
                // Get next record ID
                recordId = re.nextRecordId();
                
                // Get record
                data = recordStore.getRecord(recordId);
                bais = new ByteArrayInputStream(data);
                dais = new DataInputStream(bais);
                
                // Read first param
                param1 = dais.readInt();
                
                // Close streams
                dais.close();
                bais.close();
                
                // Check if it's first param matches
                if (param1 == key)
                {
                    return recordId;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Not found
        return -1;
    }
    
    /*
     * Add or update the record whose first int is the key
     */
    public final static void saveIntPairByKey(RecordStore recordStore,
        int key, int value)
    {
        // Find record matching key
        int id = findRecordId(recordStore, key);
        
        // Add/update record
        saveIntPair(id, recordStore, key, value);
    }
    
    /*
     * Delete every record of the enumeration
     * 
     * @param re Enumeration of records
     */
    final private static boolean deleteRecords(RecordStore recordStore,
        RecordEnumeration re)
    {
        int recordId;
        ByteArrayInputStream bais;
        DataInputStream dais;
        byte[] data;
        
        try
        {
            // For each record
            while (re.hasNextElement())
            {
                // Get next record ID
                recordId = re.nextRecordId();
                
                // Get the record item
                data = recordStore.getRecord(recordId);
                bais = new ByteArrayInputStream(data);
                dais = new DataInputStream(bais);
                
                // Delete this item
                recordStore.deleteRecord(recordId);
                
                // Close streams and input streams
                dais.close();
                bais.close();
            }
            
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /*
     * Delete all records of the record store
     */
    public final static void clearStore(RecordStore recordStore)
    {
        try
        {
            // Get all records from the record store
            RecordEnumeration re = recordStore.enumerateRecords(null, null,
                true);
            // Delete them and release the enumeration
            deleteRecords(recordStore, re);
            re.destroy();
        }
        catch (RecordStoreException rse)
        {
            System.out.println(rse.getMessage());
        }
    }
}
