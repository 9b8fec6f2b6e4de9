/*
 * Holds a position, a current frame index and a frame image array, and draws the current frame
 * with its top-left corner at the position. The copy constructor and copy() share the frames array
 * instead of duplicating images. They leave position, frame, value and visibility at their
 * defaults.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public int x, y;
	/**
	 * frame must index into this array; setFrame does not check the range.
	 */
	public Image [] frames;
	public int width, height;
	public int frame = 0;
	public boolean visible = true;
	public int value = 0;
	public int frameCount;
	
	public Sprite()
	{
	}
	
	public void setVisible(boolean _visible)
	{
		visible = _visible;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public int getFrame()
	{
		return frame;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getFrameCount()
	{
		return frameCount;
	}
	
	public Sprite(Sprite s)
	{
		frames = s.frames;
		frameCount = s.frameCount;
		width = s.width;
		height = s.height;
	}
	
	public void setPosition(int _x, int _y)
	{
		x = _x;
		y = _y;
	}
	
	public void setFrame(int _frame)
	{
		frame = _frame;
	}
	
	public Sprite copy()
	{
		Sprite s = new Sprite();
		s.width = width;
		s.height = height;
		s.frameCount = frameCount;
		
		s.frames = frames;
		
		return s;
	}
	
	public void setValue(int v)
	{
		value = v;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public void drawWithOffset(Graphics g)
	{
		if(!visible) return;
		// y is shifted down by HugoIceCave.topOffset when drawn, unlike drawAt.
		g.drawImage(frames[frame], x, y + HugoIceCave.topOffset, Graphics.TOP | Graphics.LEFT);
	}
	
	public void drawAt(Graphics g)
	{
		if(!visible) return;
		g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public void drawIfOnScreen(Graphics g)
	{
		if(!visible) return;
		// Skips sprites lying wholly outside 0..gameWidth across or 0..clipHeight down; a sprite
		// at x = -width ends exactly at 0 and is skipped.
		if(x + width <= 0 || x >= HugoIceCave.gameWidth || y + height <= 0 || y >= HugoIceCave.clipHeight) return;
		g.drawImage(frames[frame], x, y + HugoIceCave.topOffset, Graphics.TOP | Graphics.LEFT);
	}
	
	public void drawSimple(Graphics g, int y)
	{
		if(!visible) return;
		g.drawImage(frames[frame], x, this.y, Graphics.TOP | Graphics.LEFT);
	}
}
