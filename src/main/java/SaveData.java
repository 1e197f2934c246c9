import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Class that handles writing, reading, and storing data in a J2ME RecordStore.
 */
public class SaveData{
	
	public static String storeName="SpinFun_S60-T";
	
	/** Keys of the loaded attributes. */
	public static Vector keys=new Vector();
	
	/** Values of the loaded attributes. */
	public static Vector values=new Vector();
	
	/** Returns whether or not a save data file exists. */
  public static boolean exists(){
  	String s[]=RecordStore.listRecordStores();
  	if(s==null)return false;
  	for(int i=0;i<s.length;i++)if(storeName.equals(s[i]))return true;
  	return false;
  }
  
  /** Loads all the attributes from the save data file.  Returns true on success. */
  public static boolean load(){
  	if(!exists())return false;
  	try{
  		
	  	RecordStore store=RecordStore.openRecordStore(storeName,true);
	  	int max=store.getNumRecords();
	  	// Records come in pairs: record 2i+1 holds key i and record 2i+2 holds its value, since
	  	// record ids start at 1. An odd trailing record is ignored.
	  	for(int i=0;i<max>>1;i++){
	  		putBytes(new String(store.getRecord((i<<1)+0+1)),store.getRecord((i<<1)+1+1));
	  	}
	  	store.closeRecordStore();
	  	return true;
  	}catch(Exception e){
  		return false;
  	}
  }
  
  /** Writes the loaded attributes to the save data file. */
  public static void save(){
  	RecordStore store=null;
  	try{
	  	store=RecordStore.openRecordStore(storeName,true);
	  	int max=store.getNumRecords();
	  	// Existing pairs are overwritten by position. The order of keys must match the stored
	  	// order, which load() keeps by adding entries in record order.
	  	for(int i=0;i<max/2;i++){
	  		byte key[]=((String)keys.elementAt(i)).getBytes();
	  		byte val[]=(byte[])values.elementAt(i);
	  		store.setRecord((i<<1)+0+1,key,0,key.length);
	  		store.setRecord((i<<1)+1+1,val,0,val.length);
	  	}
	  	// Entries beyond the stored pairs are appended. The pairing holds only while addRecord
	  	// keeps handing out consecutive ids.
	  	for(int i=0;i<keys.size()-max/2;i++){
	  		byte key[]=((String)keys.elementAt(i+max/2)).getBytes();
	  		byte val[]=(byte[])values.elementAt(i+max/2);
	  		store.addRecord(key,0,key.length);
	  		store.addRecord(val,0,val.length);
	  	}
	  	store.closeRecordStore();
  	}catch(Exception e){
  		System.out.println(e);
  		try{if(store!=null)store.closeRecordStore();}catch(Exception e2){}
  	}
  }
  
  /** Lowest level for retrieving data from the loaded attributes. */
  public static byte[] getBytes(String key){
  	// Keys are stored lowercased, so lookups ignore case.
  	key=key.toLowerCase();
  	for(int i=0;i<keys.size();i++)if(((String)keys.elementAt(i)).equals(key))return (byte[])values.elementAt(i);
  	return null;
  }
  
  /** Retrieves an attribute value as a string. */
  public static String getString(String key){
  	byte val[]=getBytes(key);
  	if(val!=null)return new String(val);
  	return null;
  }
  
  /** Retrieves an attribute value as an integer. */
  public static int getInt(String key){
  	byte val[]=getBytes(key);
  	if(val!=null){
  		// Converts signed bytes to the 0..255 range.
  		int a=(val[0]<0)?val[0]+256:(int)val[0];
  		int b=(val[1]<0)?val[1]+256:(int)val[1];
  		int c=(val[2]<0)?val[2]+256:(int)val[2];
  		int d=(val[3]<0)?val[3]+256:(int)val[3];
  		// The check byte is 126 minus the low nibbles of the four bytes, always 66..126. For value
  		// 1 the bytes 0,0,0,1 give 125.
  		int crc=15-(a&15)+64-(b&15)+32-(c&15)+15-(d&15);
  		int ver=(val[4]<0)?val[4]+256:(int)val[4];
  		if(crc!=ver){
  			System.out.println("CRC-fail in variable '"+key+"'");
  			return 0;
  		}
  		// Big-endian reassembly. A missing key or a failed check both return 0, so 0 cannot be
  		// told apart from a stored 0. The value must hold the five bytes written by putInt.
  		return (a<<24)+(b<<16)+(c<<8)+(d<<0);
  	}
  	return 0;
  }
  
  /** Stores a string value to an attribute. */
  public static void putString(String key,String val){
  	// Uses the platform default encoding, matching new String(byte[]) in getString.
  	putBytes(key,val.getBytes());
  }
  
  /** Stores an integer value to an attribute. */
  public static void putInt(String key,int val){
  	int[] parts=new int[4];
  	parts[0]=(val>>24)&255;
  	parts[1]=(val>>16)&255;
  	parts[2]=(val>>8)&255;
  	parts[3]=(val>>0)&255;
  	int v1=15-(parts[0]&15)+64-(parts[1]&15)+32-(parts[2]&15)+15-(parts[3]&15);
  	byte[] b=new byte[5];
  	for(int i=0;i<4;i++)b[i]=(byte)parts[i];
  	b[4]=(byte)v1;
  	putBytes(key,b);
  }
  
  /** Lowest level for storing data to the loaded attributes. */
  public static void putBytes(String key,byte val[]){
  	key=key.toLowerCase();
  	for(int i=0;i<keys.size();i++)if(((String)keys.elementAt(i)).equals(key)){
  		values.setElementAt(val,i);
  		return;
  	}
  	keys.addElement(key);
  	values.addElement(val);
  }
}
