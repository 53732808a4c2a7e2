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
		final Rect rect
			= new Rect 
			( 
				MathUtil.min ( startX, endX ),
				MathUtil.min ( startY, endY ),
				MathUtil.max ( startX, endX ),
				MathUtil.max ( startY, endY )
			);
		
		return new TiledImageFill ( rect, color, width, visible );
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
			state2 
				<= 
			3 
		)
		{
			//------------------------------
			// Record visibility and line style
			// of the first edge
			//------------------------------
			this.visible 
				= startDepth 
					!= 
				0;
			
			if 
			( 
				followsPrevious 
					&&
				visible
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
				
				this.width 
					= tileRef.value;			
			}
			
			if ( followsPrevious )
			{
				final ShapeFillStyle color 
					= this.bl.get ( lineLength );
				
				this.lastKind 
					= color.code;
				
				followsPrevious 
					= 
				this.lastKind 
					== 
				0;
				
				if ( followsPrevious )
				{
					this.color 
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
				
				followsPrevious 
					= this.visible
						&&
					tileRef.code 
						== 
					1
						&&
					tileRef.value == this.width;
			}
			
			if ( followsPrevious )
			{
				final ShapeFillStyle color 
					= this.bl.get ( lineLength );
				
				followsPrevious 
					= 
				color.code 
					== 
				this.lastKind 
					&& 
				this.color == color.value;
			}             
		}
		
		switch ( this.state2 )
        {
	         case 0:
	         {
	        	 this.state2 = 2;
	        	 
	        	 break;
	         }
	         
	         case 1: 
	         {
	        	 this.state2 = 3;
	        	 
	        	 break;
	         }
	         
	         case 2: 
	         {
	        	 this.state2 = 2;
	        	 
	        	 break;
	         }
	         
	         case 3: 
	         {
	        	 this.state2 = 3;
	        	 
	        	 break;
	         }
	         
	         default:
	        	 break;
        }
		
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
