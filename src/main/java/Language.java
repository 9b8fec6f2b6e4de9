/*
 * Loads a UTF-16 little-endian text resource of name=value lines into two parallel vectors, where
 * index i of keys matches index i of values. It also answers lookups against them. loadLanguage
 * must run before lookup or lookupInt, which scan linearly and return the first matching entry.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public class Language
{
	public static Vector keys = new Vector();
	public static Vector values = new Vector();
	
	public static void loadLanguage()
	{
		DataInputStream dis = null;
		try 
		{
			String filename = "/res/language.txt";
			InputStream is = filename.getClass().getResourceAsStream(filename);
			dis = new DataInputStream(is);
			// The first two bytes are read big-endian, so a file starting FF FE yields 0xFFFE; any
			// other start prints a message and loads nothing.
			int bom = dis.readUnsignedShort();
			String line = "";
			// Byte order mark of a little-endian UTF-16 file
			if (bom == 0xFFFE)
			{
				
				boolean done = false;
				while (!done) 
				{
					boolean nextLine = true;
					line = "";
					Character c = null;
					Character a;
					while (nextLine)
					{
						try
						{
			    			a = c;
							// Rebuilds one UTF-16LE code unit from low byte then high byte: bytes
							// 0x41 0x00 give 0x41 + (0x00 << 8) = 'A'. End of stream throws here
							// and ends both loops.
							c = new Character((char)(dis.readUnsignedByte() + (dis.readUnsignedByte() << 8)));
							
							if(a == null) a = c;
							
							if (c != '\n' && c != '\r')
							{
								// A backslash followed by 'n' becomes a line break
								if (c == 'n' && line.endsWith("\\"))
									line = line.substring(0, line.length()-1) + "\n";
								else
									line += c;
							}
	
			    			
			    			// A line ends only at CR followed by LF; a bare LF does not end it,
			    			// though CR and LF are never added to the text.
			    			if (c == '\n' && a == '\r') nextLine = false;
	
			    		} 
			    		catch (Exception e) 
			    		{	
			    			// Text gathered before end of stream still falls through and is parsed
			    			// as the last line.
			    			nextLine = false;
			    			done = true;
			    			break;
			    		}
					}
		    		if (line != null) 
		    		{	
		    			line = line.trim();
		    			
		    			if(!line.equals(""))
		    			{
			    			String name = line.substring(0, line.indexOf("=")).trim();
			    			String value = line.substring(line.indexOf("=")+1, line.length()).trim();
			    			
			    			// Drops the first and last character of the value, so each value must
			    			// carry one enclosing character on each side.
			    			value = value.substring(1, value.length()-1);
			    			
			    			keys.addElement(name);
			    			values.addElement(value);
		    			}
		    			line = null;
		    		}
				}
			}
			else
			{	
				System.out.println("Not a valid UNICODE file.");
			}
		}
		catch (Exception e) 
		{
			System.out.println(e);
		}
		finally
		{
			try
			{
				if (dis != null) dis.close();
			}
			catch (Exception e) {}
		}
	}
	
	public static String lookup(String name)
	{
		int l = keys.size();
		for(int i=0;i<l;i++)
		{
			String s = (String)keys.elementAt(i);
			if (s.equals(name))
			{
				if ( ((String)values.elementAt(i))  == null) 
				{ 
					System.out.println("Could not find '" + name + "'"); 
				}
				
				return (String)values.elementAt(i);
			}
		}
		
		
		System.out.println("Could not find '" + name + "'");
		// A missing key yields the key itself rather than null, so callers always get printable
		// text.
		return name;
	}
	
	public static int lookupInt(String name)
	{
		String s = lookup(name);
		try
		{
			return Integer.parseInt(s);
		}
		catch(Exception e)
		{
			// A non-numeric entry yields 0, and so does a missing key, because lookup returns the
			// name itself, which then fails to parse.
			return 0;
		}
	}
}
