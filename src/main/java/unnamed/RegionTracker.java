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
	toPath ( )
	{
		final Rect rect
			= new Rect 
			( 
				GeometryUtil.min ( startX, endX ),
				GeometryUtil.min ( startY, endY ),
				GeometryUtil.max ( startX, endX ),
				GeometryUtil.max ( startY, endY )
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
			state 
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
					= this.lineStyles.get ( startDepth );
				
				followsPrevious 
					= 
				tileRef.kind 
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
				final FillDescriptor color 
					= this.fillStyles.getFill ( lineLength );
				
				this.lastKind 
					= color.kind;
				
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
					= this.lineStyles.get ( startDepth );
				
				followsPrevious 
					= this.visible
						&&
					tileRef.kind 
						== 
					1
						&&
					tileRef.value == this.width;
			}
			
			if ( followsPrevious )
			{
				final FillDescriptor color 
					= this.fillStyles.getFill ( lineLength );
				
				followsPrevious 
					= 
				color.kind 
					== 
				this.lastKind 
					&& 
				this.color == color.value;
			}             
		}
		
		switch ( this.state )
        {
	         case 0:
	         {
	        	 this.state = 2;
	        	 
	        	 break;
	         }
	         
	         case 1: 
	         {
	        	 this.state = 3;
	        	 
	        	 break;
	         }
	         
	         case 2: 
	         {
	        	 this.state = 2;
	        	 
	        	 break;
	         }
	         
	         case 3: 
	         {
	        	 this.state = 3;
	        	 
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
			this.buildState = 2;
		}
		
		return 
			this.buildState 
				!= 
			2;
	}
}
