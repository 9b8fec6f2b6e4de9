/*
 * Keeps named byte-array values in two parallel vectors and persists them to one RMS record store
 * as alternating records: record 2i+1 holds the lowercase key bytes and record 2i+2 holds the
 * value bytes. loadAll fills the vectors from the store. The put methods add or replace entries in
 * memory only, and saveAll writes the whole set back. Integers are stored as four big-endian bytes
 * plus a fifth check byte that getChecksummedInt verifies.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class SaveStore {
	// Saves the state to RMS
	
	public static String storeName = "HugoIceCave.s60";
	
	public static Vector keys = new Vector();
	public static Vector values = new Vector();
	
	/**
	 * Checking the store list first lets loadAll return false without creating an empty store,
	 * since openRecordStore with true would create one.
	 */
	private static boolean storeExists() {
		String [] stores = RecordStore.listRecordStores();
		
		if (stores == null) return false;
		
		for(int i=0;i<stores.length;i++) {
			if (storeName.equals(stores[i])) return true;
		}
		
		return false;
	}
	
	public static boolean loadAll()
	{
		if (!storeExists()) return false;
		
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			
			int numRecords = recordStore.getNumRecords();
			
			
			// RMS record IDs start at 1, hence the +1 below; an odd final record without a partner
			// is ignored.
			int numVars = numRecords >> 1;
			
			for(int i=0;i<numVars;i++) {
				// Goes through putBytes, so stored keys are lowercased and a repeated key keeps
				// only its last value.
				putBytes(new String(recordStore.getRecord(i * 2 + 0 + 1)), recordStore.getRecord(i * 2 + 1 + 1));				
			}	
			
			recordStore.closeRecordStore();
			
			return true;
			
		} catch(Exception e) {
			return false;
		}
	}
	
	public static void saveAll()
	{
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			int numRecords = recordStore.getNumRecords();
			
			// Existing record pairs are overwritten in place and only the surplus entries are
			// appended, so the key and value records of each entry stay adjacent.
			int replaceRecords = numRecords / 2;
			
			// First, replace the old records
			
			for(int i=0;i<replaceRecords;i++) {
				byte [] keyBytes = ((String)keys.elementAt(i)).getBytes();		// Get the id string
				byte [] dataBytes = (byte[])values.elementAt(i);					// Get the data
				
				recordStore.setRecord(i * 2 + 0 + 1, keyBytes, 0, keyBytes.length);
				recordStore.setRecord(i * 2 + 1 + 1, dataBytes, 0, dataBytes.length);
			}
			
			for(int i=0;i<keys.size() - replaceRecords;i++) {
				
				int j = i + replaceRecords;
				
				// Append the remaining fields as new records
				
				byte [] keyBytes = ((String)keys.elementAt(j)).getBytes();		// Get the id string
				byte [] dataBytes = (byte[])values.elementAt(j);					// Get the data
				
				recordStore.addRecord(keyBytes, 0, keyBytes.length);
				recordStore.addRecord(dataBytes, 0, dataBytes.length);
				
			}
		}
		catch(Exception e) {
			System.out.println(e);
		}
		finally {
			try {
				if (recordStore != null) recordStore.closeRecordStore();
			} catch(Exception e) {
				System.out.println(e);
			}
		}
	}
	
	public static byte [] getBytes(String key)
	{
		// Keys are matched in lowercase, the same form putBytes stores them in.
		key = key.toLowerCase();
		for(int i=0;i<keys.size();i++)
		{
			if ( ((String)keys.elementAt(i)).equals(key) ) return (byte [])values.elementAt(i);
		}
		
		return null;
	}
	
	public static String getString(String key)
	{
		byte [] bytes = getBytes(key);
		if (bytes != null) return new String(bytes);
		else return null;
	}
	
	public static int getChecksummedInt(String key)
	{
		byte [] bytes = getBytes(key);
		int a, b, c, d, sum;
		
		if (bytes != null) 
		{
			// Java bytes are signed, so a stored 0xFF read as -1 becomes 255 before the check.
			a = bytes[0] < 0 ? bytes[0] + 256 : bytes[0];
			b = bytes[1] < 0 ? bytes[1] + 256 : bytes[1];
			c = bytes[2] < 0 ? bytes[2] + 256 : bytes[2];
			d = bytes[3] < 0 ? bytes[3] + 256 : bytes[3];
			sum = bytes[4] < 0 ? bytes[4] + 256 : bytes[4];
				
			// The check byte sums fixed constants minus the low four bits of each byte; for value
			// 1 the bytes are 0,0,0,1, giving 15 + 64 + 32 + 14 = 125.
			if  ( (  ((0xF - (a & 0xF)) +
				      ((0x40 - (b & 0xF))) + 
			          ((0x20 - (c & 0xF))) +
				      ((0xF - (d & 0xF)))
				       ) == sum ) )
				return (a<<24) + (b << 16) + (c<<8) + (d<<0);
			else
			{
				System.out.println("CRC-fail in variable '" + key + "'");
			}
			
		} 
		// Both a missing key and a failed check end here with 0.
		return 0;

	}
	
	public static void putString(String key, String value)
	{
		putBytes(key, value.getBytes());
	}
	
	public static void putInt(String key, int value)
	{
		byte [] bytes = new byte[5];
		bytes[0] = (byte)((value >> 24) & 0xFF);
		bytes[1] = (byte)((value >> 16) & 0xFF);
		bytes[2] = (byte)((value >> 8) & 0xFF);
		bytes[3] = (byte)((value >> 0) & 0xFF);
		
		// The sum ranges from 66 to 126, so it fits in one byte and the & 0xFF loses nothing.
		bytes[4] = (byte)(((0xF - (bytes[0] & 0xF)) +
			          ((0x40 - (bytes[1] & 0xF))) + 
			          ((0x20 - (bytes[2] & 0xF))) +
			          ((0xF - (bytes[3] & 0xF)))
			        ) & 0xFF);
		
		putBytes(key, bytes);
	}
	
	public static void putBytes(String key, byte [] value)
	{
		// Lowercasing makes keys case-insensitive; an existing key is replaced at its own index,
		// which keeps keys and values aligned.
		key = key.toLowerCase();
		for(int i=0;i<keys.size();i++)
		{
			if ( ((String)keys.elementAt(i)).equals(key) )
			{
				values.setElementAt(value, i);
				return;
			}
		}
		
		keys.addElement(key);
		values.addElement(value);
	}
}
