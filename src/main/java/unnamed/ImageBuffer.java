/*
 * An off-screen widget that draws into an image sized to its frame. setFrame first releases the
 * old surface through pause, then creates an image from the bounds converted from twips to pixels,
 * wraps it in a Theme, takes its Graphics, copies the bounds and invalidates the items. pause
 * drops the graphics and the surface before calling the superclass pause.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageBuffer
	extends
	Widget
{
	//###########################################
	//## Public Method Overrides
	//###########################################
	public final void
	setFrame 
	( 
		final Rect bounds 
	)
	{
		//------------------------------
		// Dispose of old painter, image, and graphics objects
		//------------------------------
		pause ( );
		
		//------------------------------
		// Create resources
		//------------------------------
		final Image image
			= Image.createImage 
			( 
				MathUtil.twipsToPixels ( bounds.getWidth ( ) ),
				MathUtil.twipsToPixels ( bounds.getHeight ( ) )
			);
		
		this.surfaceImage
			= new Theme 
			( 
				image, 
				(this.flags & 2 ) == 0
			);
		
		this.graphics
			= image.getGraphics ( );
		
		//------------------------------
		// Assign bounds
		//------------------------------
		this.bounds.set 
			( bounds );
		
		this.items.invalidate ( );
	}


	public final void 
	pause ( )
	{
		this.graphics = null;
		
		// The null check lets pause run before any surface exists, as it does on the first
		// setFrame.
		if ( this.surfaceImage != null )
		{
			this.surfaceImage.dispose ( );
			this.surfaceImage = null;
		}
		
		super.pause ( );
	}
	
	
	public final int 
	getWidth ( )
	{
		return 0;
	}


	public final int 
	getHeight ( )
	{
		return -1;
	}

}
