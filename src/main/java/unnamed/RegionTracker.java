/*
 * Decides, edge by edge, whether a shape can still be drawn as one filled rectangle, and builds
 * that rectangle fill from the tracked corners. While outlineStep is at most 3, addRange records
 * whether the edge has a line, its line color and its fill color; for larger steps it compares the
 * edge against those recorded values instead. Any mismatch sets state to 2 and makes addRange
 * return false. getSurface orders the tracked start and end points into a Rect and wraps it in a
 * TiledImageFill.
 */
package unnamed;

/**
 * Tracks a rectangular region while consecutive edges keep the same styles
 */
public final class RegionTracker
	extends 
	TrackerState
{
	//###########################################
	//## Public Methods
	//###########################################
	public final Surface 
	getSurface ( )
	{
		// Orders the corners whichever way the edges ran; example: start (50,10) and end (20,40)
		// give Rect(20,10,50,40).
		final Rect rect
			= new Rect 
			( 
				MathUtil.min ( startX, endX ),
				MathUtil.min ( startY, endY ),
				MathUtil.max ( startX, endX ),
				MathUtil.max ( startY, endY )
			);
		
		return new TiledImageFill ( rect, rectFillColor, lineColor, hasLine );
	}
	
	
	public final boolean 
	addRange 
	(
		final int startDepth,
		final int lastDepth,
		final int lineLength
	)
	{
		//------------------------------
		// Continuation requires lastDepth to be zero
		// and lineLength to be set
		//------------------------------
		boolean 
		followsPrevious 
			= lastDepth == 0
				&&
			lineLength != 0;
		
		if 
		( 
			outlineStep 
				<= 
			3 
		)
		{
			//------------------------------
			// Record visibility and line style
			// of the first edge
			//------------------------------
			this.hasLine 
				= startDepth 
					!= 
				0;
			
			// A line keeps the region going only if its entry has code 1 and an alpha of 255; its
			// value is recorded as the line color.
			if 
			( 
				followsPrevious 
					&&
				hasLine
			)
			{
				//------------------------------
				// Collect color
				//------------------------------
				final TileRef tileRef 
					= this.seg.get ( startDepth );
				
				followsPrevious 
					= 
				tileRef.code 
					== 
				1
						&&
				ColorUtil.getAlpha ( tileRef.value ) 
					== 
        			255;
				
				this.lineColor 
					= tileRef.value;			
			}
			
			if ( followsPrevious )
			{
				// The fill entry must have code 0 to continue; its value becomes the rectangle's
				// fill color.
				final ShapeFillStyle color 
					= this.bl.get ( lineLength );
				
				this.fillKind 
					= color.code;
				
				followsPrevious 
					= 
				this.fillKind 
					== 
				0;
				
				if ( followsPrevious )
				{
					this.rectFillColor 
						= color.value;
				}
			}
		}
		else
		{
			if 
			( 
				followsPrevious 
					&&
				startDepth != 0
			)
			{
				final TileRef tileRef 
					= this.seg.get ( startDepth );
				
				// A later edge matches only if the recorded edge had a line and this one has code
				// 1 and exactly the recorded color.
				followsPrevious 
					= this.hasLine
						&&
					tileRef.code 
						== 
					1
						&&
					tileRef.value == this.lineColor;
			}
			
			if ( followsPrevious )
			{
				final ShapeFillStyle color 
					= this.bl.get ( lineLength );
				
				followsPrevious 
					= 
				color.code 
					== 
				this.fillKind 
					&& 
				this.rectFillColor == color.value;
			}             
		}
		
		// Steps 0 and 2 become 2, steps 1 and 3 become 3, and any other value is left unchanged.
		switch ( this.outlineStep )
        {
	         case 0:
	         {
	        	 this.outlineStep = 2;
	        	 
	        	 break;
	         }
	         
	         case 1: 
	         {
	        	 this.outlineStep = 3;
	        	 
	        	 break;
	         }
	         
	         case 2: 
	         {
	        	 this.outlineStep = 2;
	        	 
	        	 break;
	         }
	         
	         case 3: 
	         {
	        	 this.outlineStep = 3;
	        	 
	        	 break;
	         }
	         
	         default:
	        	 break;
        }
		
		// This method never resets state from 2, so once set every later call also returns false.
		if ( !followsPrevious )
		{
			//------------------------------
			// Edge no longer matches the region,
			// so no rectangle can be built
			//------------------------------
			this.state = 2;
		}
		
		return 
			this.state 
				!= 
			2;
	}
}
