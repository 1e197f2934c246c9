/*
 * Keeps a ten-entry high score table in three parallel static arrays that every instance shares:
 * names, scores as decimal strings, and types. The constructor loads the table from a record
 * store, addScore inserts into it in memory, and saveScores writes it back as ten 14-byte records.
 */
import javax.microedition.rms.RecordStore;

public class HighScores {
	public String storeName = "SpinFunS60.L";
	public static String[] names = {"Flippy", "Lifty", "Shifty", "Flaky", "Sniffles", "Petunia", "Nutty", "The Mole", "Pop",
			"Splendid"};
	public static String[] scores = {"10000", "9000", "8000", "7000", "6000", "5000", "4000", "3000", "2000", "1000"};
	public static int[] types = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0};
	public int counter = 0;
	
	public HighScores() {
		loadScores();
	}
	
	/**
	 * Returns false and keeps the default table when the store cannot be opened or read. Records
	 * are read only when there are exactly as many as there are table slots.
	 */
	private boolean loadScores() {
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore(storeName, false);
		} catch (Exception e) {
			return false;
		}
		
		int numRecords = 0;
		try {
			numRecords = db.getNumRecords();
		}
		catch(Exception e) {
			return false;
		}
		
		byte[] bytes = new byte[14];
		if (numRecords == scores.length) { // sanity check
			try {
				for (int i = 0; i < numRecords; i++) {
					// Record IDs start at 1, so slot i is kept in record i + 1.
					db.getRecord(i + 1, bytes, 0);
					
					names[i] = "";
					for (int j = 0; j < 8; j++) {
						// Bytes below 31, such as the zero padding after a short name, are
						// skipped.
						if (bytes[j] >= 31) { // printable char check
							names[i] = names[i] + (char) bytes[j]; 
						}
					}
					
					// Each digit byte is appended as its decimal text, so bytes 0, 9, 0, 0, 0
					// become "09000", which parses to 9000.
					scores[i] = "" + Integer.parseInt(
									"" + bytes[8] + 
									bytes[9] + 
									bytes[10] + 
									bytes[11] + 
									bytes[12]);
					types[i] = bytes[13];
				}
			}
			catch(Exception e) {
				return false;
			}
		}
		
		try {
			db.closeRecordStore();
		
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	public boolean saveScores() {
		
		try {
			// A failure here, such as when no store exists yet, is ignored.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {}
		
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			return false;
		}
				
		// record layout: 8 name bytes, 5 score digits, 1 type byte
		byte[][] bytes = new byte[scores.length][14];
		for (int i = 0; i < scores.length; i++) {
			// Digits are stored most significant first, so 9000 gives 0, 9, 0, 0, 0, and scores up
			// to 99999 fit the five slots.
			int val = Integer.parseInt(scores[i]);
			for (int j = 0; j < names[i].length(); j++) {
				bytes[i][j] = (byte) names[i].charAt(j);
			}
			bytes[i][8] = (byte) (val / 10000);
			val %= 10000;
			bytes[i][9] = (byte) (val / 1000);
			val %= 1000;
			bytes[i][10] = (byte) (val / 100);
			val %= 100;
			bytes[i][11] = (byte) (val / 10);
			val %= 10;
			bytes[i][12] = (byte) (val);
			bytes[i][13] = (byte) types[i];
		}
		
		int numRecords = 0;
		try {
			numRecords = db.getNumRecords(); 
		}
		catch(Exception e) {
			try { db.closeRecordStore(); } catch(Exception e2) {}
			return false;
		}
		
		// The store was just deleted, so it is normally empty and the records are appended;
		// otherwise records 1 to 10 are overwritten in place.
		if (numRecords != 0) {
			try {
				for (int i = 0; i < bytes.length; i++) {
					db.setRecord(i + 1, bytes[i], 0, bytes[i].length);
				}
			}
			catch(Exception e) {
				try { db.closeRecordStore(); } catch(Exception e2) {}
				return false;
			}
		}
		else {
			try {
				for (int i = 0; i < bytes.length; i++) {
					db.addRecord(bytes[i], 0, bytes[i].length);
				}
			}
			catch(Exception e) {
				try { db.closeRecordStore(); } catch(Exception e2) {}
				return false;
			}
		}
		
		try {
			db.closeRecordStore();
		}
		catch(Exception e) {
			return false;
		}
		return true;
	}
	public boolean isTopScore(int newScore) {
		// A score equal to the lowest entry also counts as a top score.
		if (newScore >= Integer.parseInt(scores[scores.length - 1])) {
			return true;
		}
		return false;
	}
	public void addScore(String newName, int newScore, int newType) {
		// The new entry replaces the lowest slot whatever its value, and the sort then moves it
		// up.
		scores[scores.length - 1] = "" + newScore;
		names[scores.length - 1] = "" + newName;
		types[scores.length - 1] = newType;
		
		// selection sort
		for (int min = 0; min < scores.length; min++) {
			// Sorts in descending numeric order and swaps name, score and type together, which
			// keeps the three arrays aligned.
			for (int test = min + 1; test < scores.length; test++)
				if (Integer.parseInt(scores[min]) < Integer.parseInt(scores[test])) {
					String temp = scores[min];
					scores[min] = scores[test];
					scores[test] = temp;
					temp = names[min];
					names[min] = names[test];
					names[test] = temp;
					int tempInt = types[min];
					types[min] = types[test];
					types[test] = tempInt;
				}
		}
	}
}
