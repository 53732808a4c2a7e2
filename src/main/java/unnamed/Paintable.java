/*
 * Abstract surface that reports whether it supports a transform and paints itself inside a clip
 * rectangle under that transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Paintable extends Surface
{
	public Paintable()
	{
	}
	
	public abstract boolean canHandle(Transform transform);
	
	public abstract void paint(Graphics g, Rect clipRect, Transform t);
}
