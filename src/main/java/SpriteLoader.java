/*
 * Loads sprite images into a cache indexed like spriteNames: sprites[group][i] holds the sprite
 * named spriteNames[group][i], and allocateCache must run before any load, lookup or unload. A
 * group flagged in datFlags is read from one packed resource holding its sprites in order. Any
 * other group reads each sprite from its own file under /res/. Each sprite entry starts with an
 * 8-byte header giving frame count and size, followed by length-prefixed image data.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteLoader 
{
	/**
	 * resourcePaths is read only for groups whose datFlags entry is true; index i of all three
	 * tables describes the same group.
	 */
	public static String[] resourcePaths = {
		"/res/game.dat", 		"/res/splash.dat",		"/res/logo.dat", 		"/res/ingame.dat",
		"/res/gate.dat", 		"/res/ingame2.dat"
	};

	public static boolean[] datFlags = {
		true, 					true, 					true,					true,
		false,					true,
	};
	
	public static String[][] spriteNames = {
	  	{ "back1.kspr",			"back2.kspr",			"back3.kspr",			"cursor_1.kspr",
	  	  "mem.kspr",			"check.kspr"
	  	},
		{ "splash_ITE_1.kspr",	"splash_Kiloo.kspr"
		},
		{ "logo_hugo.kspr",		"logo_icecave.kspr",	"introBlink.kspr",		"introHugo.kspr",
		  "introBank.kspr",		"xmaslogo.kspr",
		},
		{ "hugo_idle.kspr",		"hugo_jump_backward.kspr",	"hugo_jump_forward.kspr", "hugo_jump_left.kspr",
		  "hugo_jump_right.kspr",
		},
		{ "gate_0.kspr",		"guess_0.kspr"
		},
		{ "pole1_0.kspr",	"pole2_0.kspr",					"pole3_0.kspr",			"roll.kspr",
	  	  "sack_0.kspr",		"score_0.kspr",				"stone_0.kspr",			"stone_1.kspr",
	  	  "exclamation.kspr",	"stone_shadow.kspr",		"vase.kspr",
	  	}
	};
	
	public static Sprite [][] sprites;
	
	public static int loadedCount = 0;
	
	public static void allocateCache() {
		sprites = new Sprite[spriteNames.length][];
	}
	
	/**
	 * Decodes each frame with Image.createImage from its length-prefixed bytes; width and height
	 * are stored as passed in, not taken from the images.
	 */
	public static Sprite readSprite(DataInputStream stream, int frames, int width, int height)
	{
		Sprite s = new Sprite();
		s.frames = new Image[frames];
		s.width = width;
		s.height = height;
		s.frameCount = frames;
		
		try
		{
			for(int i=0;i<frames;i++)
			{
				// Each frame is prefixed by its big-endian 32-bit byte length
				byte [] size = new byte[toUnsigned((byte) stream.read()) * (1<<24) + 
				toUnsigned((byte)stream.read()) * (1<<16) +
				toUnsigned((byte)stream.read()) * (1<<8) +
				toUnsigned((byte)stream.read())];
				int o = 0;
				int bytesRead;
				// One read may return fewer bytes than asked, so this loops until the frame is
				// full or the stream ends; a 1000-byte frame read as 600 then 400 leaves o = 1000.
				do {
					bytesRead = stream.read(size, o, size.length-o);
					o += bytesRead;
				} while(bytesRead != -1 && o < size.length);
				
				// A stream that ends inside a frame yields null for the whole sprite.
				if (bytesRead == -1) return null;
					
				s.frames[i] = Image.createImage(size, 0, size.length);
				
				size = null;
			}
			return s;
		}
		catch(Exception e)
		{

		}
		// A frame that failed to read or decode discards the whole sprite.
		return null;
	}
		
	public static void loadGroup(int id)
	{
		// A group already in the cache is left as is, so a repeated call does no work.
		if(sprites[id]==null && id<sprites.length)
		{
			// loadedCount counts the sprites placed in this group so far.
			loadedCount = 0;
			System.gc();
			int n = spriteNames[id].length;
			sprites[id] = new Sprite[n];
			InputStream stream;
			DataInputStream is;
			
			if(datFlags[id])
			{
				try
				{
					byte [] buffer = new byte[8];
					Sprite s = null;
					stream = ("").getClass().getResourceAsStream(resourcePaths[id]);
					is = new DataInputStream(stream);
					for(int i=0;i<n;i++)
					{
						int o = 0;
						// Fills the 8-byte header, looping because one read may return fewer
						// bytes.
						do {
							int t = is.read(buffer, o, buffer.length-o);
							if (t == -1) break;
							else {
								o += t;
								if(o >= buffer.length) break;
							}
						} while(true);
						// Header byte 3 marks a sprite entry
						if(toUnsigned(buffer[3])==17)
						{
							// Header byte 2 is the frame count, bytes 4-5 the big-endian width and
							// 6-7 the height; bytes 0x01 0x2C give 256 + 44 = 300.
							s = readSprite(is, toUnsigned(buffer[2]), toUnsigned(buffer[4])*(1<<8)+toUnsigned(buffer[5]), toUnsigned(buffer[6])*(1<<8)+toUnsigned(buffer[7]));
						}
						sprites[id][i] = s;
						loadedCount++;
					}
					is.close();
					stream = null;
					is = null;
				
					return;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A group that failed to load is not reported as loaded, so it is read again.
					sprites[id] = null;
				}
			}
			else
			{
				try
				{
					byte [] buffer = new byte[8];
					Sprite s = null;
					for(int i=0;i<n;i++)
					{
						stream = ("").getClass().getResourceAsStream("/res/" + spriteNames[id][i]);
						is = new DataInputStream(stream);
						int o = 0;
						do {
							int t = is.read(buffer, o, buffer.length-o);
							if (t == -1) break;
							else {
								o += t;
								if(o >= buffer.length) break;
							}
						} while(true);
						if(toUnsigned(buffer[3])==17)
						{
							s = readSprite(is, toUnsigned(buffer[2]), toUnsigned(buffer[4])*(1<<8)+toUnsigned(buffer[5]), toUnsigned(buffer[6])*(1<<8)+toUnsigned(buffer[7]));
							is.close();
							stream = null;
							is = null;
						}
						sprites[id][i] = s;
						loadedCount++;
					}
				
					return;
				}
				catch(Exception e) {
					// As in the packed branch, a failure clears the group so isGroupLoaded reports
					// false.
					sprites[id] = null;
				}
			}
		}				
	}
	
	public static Sprite findSprite(String filename)
	{
		// Returns the first match in group order; a name whose group is not loaded gives null,
		// just as an unknown name does.
		for(int i=0;i<spriteNames.length;i++)
		{
			if(sprites[i]!=null)
			{
				for(int j=0;j<spriteNames[i].length;j++)
				{
					if(filename.equals(spriteNames[i][j]))
					{
						return sprites[i][j];
					}
				}
			}
		}
		
		return null;
	}
	
	public static boolean isGroupLoaded(int index) {
		if (sprites[index] != null) return true;
		return false;
	}
	
	/**
	 * Clears each slot and then the group, leaving the images to the garbage collector; an empty
	 * group only triggers a collection.
	 */
	public static void unloadGroup(int id)
	{
		if(id<sprites.length)
		{
			if(sprites[id]!=null)
			{
				for(int i=0;i<sprites[id].length;i++)
					sprites[id][i] = null;
				sprites[id] = null;
			}
			else
			{
				System.gc();
			}
		}
	}
	
	public static void unloadAll()
	{
		for(int i=0;i<sprites.length;i++)
		{
			if(sprites[i]!=null)
			{
				for(int j=0;j<sprites[i].length;j++)
					sprites[i][j] = null;
				
				sprites[i] = null;
			}
		}
		System.gc();
	}
	
	// Make sure that "byte" is between 0 and 255
	public static final int toUnsigned(byte unsignedByte){
		// (byte)0xC8 is -56 and becomes 200.
		return unsignedByte < 0 ? unsignedByte + 256 : unsignedByte;
	}
}
