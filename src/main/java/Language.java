import java.io.DataInputStream;
import java.util.Vector;

/**
 * Static class that stores localized strings read from /res/language.txt.
 * Values are retrieved with getString(String) and getInt(String).
 * String lookup is case sensitive.
 */
public class Language{
	public static Vector keys=new Vector();
	public static Vector values=new Vector();
	
	/** Reads the key="value" lines of the UTF-16 language file. */
	public static void  load(){

		try
		{
			
		String filename = "/res/language.txt";
		DataInputStream in = new DataInputStream(filename.getClass().getResourceAsStream(filename));
		
		// The file must start with the UTF-16 little-endian byte-order mark.
		int val = in.readUnsignedShort();
		String txt = "";
		// readUnsignedShort reads big-endian, so the little-endian mark bytes FF FE arrive as
		// 0xFFFE = 65534. Any other start skips loading and leaves both vectors empty.
		if(val == 65534)
		{
			int eof = 0;
			int line = 0;
			int counter = 0;
			
			while(eof==0)
			{
				int readAgain = 1;
				String current = "";
				Character last  = null;
				while((readAgain != 0))
				{
					try{
					Character c;
					
					// Characters are stored low byte first.
					c = new Character((char) ((in.readUnsignedByte() + (in.readUnsignedByte()<<8))));	
					// The first character seeds last, so the CR/LF test below never sees null.
					if(last==null)last = c;
					if(c.charValue() != '\n'&& c.charValue() != '\r')
					{
						// Turn an escaped \n into a newline character.
						if(c.charValue() == 'n' && current.length()>0 && current.charAt(current.length()-1)=='\\')
						{
							current = current.substring(0, current.length()-1);
							current+="\n";
						}
						else
							current+=c;
					}
						// A line ends only on CR followed by LF. A lone CR or LF is left out of
						// the text but does not end the line.
						if(c.charValue() == '\n'&& last.charValue() == '\r')
							readAgain = 0;
						last = c;
					
					
					}catch(Exception e){eof=1;readAgain = 0;}
				}
				if(current != null)
				{	
					String result = current;
					result = result.trim();
					if(!result.equals(""))
					{
						// The key is everything before the first '='; later '=' characters stay in
						// the value. A non-empty line with no '=' throws here, and the outer catch
						// ends loading with the pairs read so far.
						String key = result.substring(0,result.indexOf("="));
						key = key.trim();
						String k = result.substring(result.indexOf("=")+1,result.length());
						// The value must be at least two characters long. Its first and last
						// characters are dropped whatever they are, so "Hi" with quotes gives Hi.
						k = k.trim();
						// Strip the surrounding quotes.
						k = k.substring(1,k.length()-1);
						keys.addElement(key);
						values.addElement(k);
					}
					result = null;
				}
			}
			
		}
		else
			System.out.println("Not a valid UNICODE file.");
		in.close();
		
		
		
	}catch(Exception e){System.out.println(e);}
     
	}

	/** Returns a string value with the specified key.*/
 public static String getString(String key){
 		int max=keys.size();
 		for(int i=0;i<max;i++)if(((String)keys.elementAt(i)).equals(key)){
 			if((String)values.elementAt(i)==null)System.out.println("Could not find '"+key+"'");
 			return (String)values.elementAt(i);
 		}
 		System.out.println("Could not find '"+key+"'");
 		// An unknown key returns the key itself, so the missing text shows up on screen as its
 		// key.
 		return key;
 	}
	
	/** Returns an integer value associated with the specified key. */
 	public static int getInt(String key){
 		String val=getString(key);
 		try{
 			return Integer.parseInt(val);
 		}catch(Exception e){
 			// A missing key or a non-numeric value gives 0.
 			return 0;
 		}
 	}
}
