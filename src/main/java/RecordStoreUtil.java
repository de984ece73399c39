/*
 * Wraps MIDP record-store calls so each method opens the named store, does one operation and
 * closes it, turning exceptions into return values: false, -1, or a one-byte array holding -1.
 * Only createStore makes a missing store; the others open with creation off, so they fail when the
 * store doesn't exist. openResourceStream wraps a JAR resource in a DataInputStream for reading.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

    
    public static boolean createStore(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    
    public static boolean storeExists(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
   
    /**
     * Returns the new record's ID, or -1 if the store is missing or the add fails; in a new store
     * the first ID is 1.
     */
    public static int addRecord2(String storeName, byte[] data) {
        int recordId = -1;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
            recordId = rs.addRecord(data, 0, data.length);           
        } catch (Exception e) {
        } finally {
            closeStore(rs);
        }
        
        return recordId;
    }
    
    
    /**
     * Overwrites an existing record; an ID that was never added makes this return false.
     */
    public static boolean setRecord2(String storeName, int recordId, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
            rs.setRecord(recordId, data, 0, data.length);
            return true;
        } catch (Exception e) {
           
        } finally {
            closeStore(rs);
        }
        
        return false;
    }
    
 
    public static int getRecordCount(String storeName) {
        int count = -1;
        
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            count = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (Exception e) {
            count = -1;
        }
        
        return count;
    }
    
    
    /**
     * Returns an array sized to the record, or { -1 } on any failure; the store is closed on both
     * paths.
     */
    public static byte[] readRecord(String storeName, int recordId) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
            
            byte[] data = new byte[rs.getRecordSize(recordId)];
            rs.getRecord(recordId, data, 0);
            
            return data;
        } catch (Exception e) {
            
            return new byte[] { -1 };
        } finally {
            closeStore(rs);
        }
    }

    // Closes a store that the methods above opened, whether or not their work succeeded.
    private static void closeStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
    
    
    public static DataInputStream openResourceStream(String path) {
        try {
            return new DataInputStream(RecordStoreUtil.class.getResourceAsStream(path));
        } catch(Exception e) {
        }
        
        return null;
    }
    
}
