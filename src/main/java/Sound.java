/**
 * Holds sound settings as static flags and exposes the playback calls the game makes. Those calls
 * with bodies only test musicEnabled or effectsEnabled and pass a channel and value to playTone or
 * stopPlayback. isSupported reports true and isPlaying reports false.
 */
public class Sound
{

	public boolean paused = false;
	
	public static boolean effectsEnabled, musicEnabled; 
	
	public static int volume;
	
	public static boolean muted = false;
	

	
	public static boolean isSupported()
	{
		return true;
	}
	
	public boolean isPlaying()
	{
		return false;
	}
	
	 
	public void release()
	{
		
	}
	
	public static void resume()
	{

	}
	
	public static void pause()
	{
	}
	
	public static void silence()
	{
		checkMusic();
	}
	
	public static void playEffect(int effectID)
	{
		if(musicEnabled && effectID < 8)
		{
			
		}
	}
	
	public static void checkMusic()
	{
		if(musicEnabled)
		{

		}
		
	}
	
	public static void checkEffects()
	{
		if(musicEnabled)
		{

		}
	}
	
	public static void startMusic()
	{
		
	}
	
	public static void stopMusic()
	{
		
	}
	
	public static void stopEffects()
	{
		
	}
	
	public static void playRandomEffect()
	{
		// nextInt may be negative; masking with 127 keeps the result in 0..127 either way, e.g. -5
		// + 128 = 123 and 200 + 128 = 328, which masks to 72.
		playTone(1, (HugoIceCave.random.nextInt()+128)&127);	
	}
	
	public static void playDefaultEffect()
	{
		playTone(1, 128);
	}
	
	public static void setEffectOn(boolean state)
	{
		if(effectsEnabled)
		{
			// Only acts when effects are enabled: true plays a tone on channel 1, false stops
			// playback.
			if(state)
				 playTone (1, 64);
			else
				stopPlayback();
		}
	}
	
	public static void setMusicOn(boolean state)
	{
		

	
	}
	
    public static void reset()
    {
    }
    
    public static void pauseAll()
    {
    }
    
    public static void resumeAll()
    {
    }
    
    
	public static void muteAll()
	 {
		 
	 }
	 
	
	public static void clearState()
	{
	}
	
	public static void playTone (int content, int conversion)
	{
	}
	
	public static void setPaused(boolean pausedState)
	{
	}
	
	// Music
	
	public static void playIntro()
	{
		if(musicEnabled)		
				{
				}
		
		playTone(1, 64);
				
	}
	
	public static void playOutro()
	{
		if(musicEnabled)		
		{

		}
		
		playTone(1, 64);
				
	}
	
	public static void stopPlayback()
	{

	}
}
