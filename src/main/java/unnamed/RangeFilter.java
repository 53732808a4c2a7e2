package unnamed;

/**
 * Passes on only the tokens that overlap a range of text positions
 */
public final class RangeFilter 
	implements 
	TokenFilter
{
	/**
	 * The range is half-open: rangeStart is included, rangeEnd is excluded.
	 */
	public int rangeStart;
	
	public int rangeEnd;
	
	public int lastPosition;
	
	public int currentPosition;
	
	public TokenFilter next;

	
	/**
	 * Creates a filter for the given range of positions.
	 * @param rangeStart The first position of the range.
	 * @param rangeEnd The position just past the end of the range.
	 * @param next Output filter to receive the tokens within the range.
	 */
	public RangeFilter 
	( 
		final int rangeStart, 
		final int rangeEnd, 
		final TokenFilter next 
	)
	{
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.next = next;
	}


	public final boolean 
	accept 
	( 
		final TextNode cell, 
		final int		coord 
	)
	{
		boolean result 
			= true;

		// Tokens of kind 0 always pass. Kinds other than 0, 1 and 2 are dropped but still reported
		// as accepted.
		switch ( coord )
		{
			case 0:
			{
				result 
					= this.next.accept ( cell, coord );
				
				break;
			}
			
			case 1:
			{
				// Passes when the text since the previous kind 1 token overlaps the range, then
				// starts a new span from here.
				if 
				( 
					overlaps 
					( 
						this.lastPosition, 
						this.currentPosition
					) 
				)
				{
					result 
						= this.next.accept ( cell, coord );
				}
				
				this.lastPosition 
					= this.currentPosition;
				
				break;
			}
			
			case 2:
			{
				//------------------------------
				// Text token; advance the position by its length
				//------------------------------
				final FormattedText text 
					= (FormattedText) cell;
				
				final int end 
					= this.currentPosition 
						+ 
					text.getTextLength ( );
				
				if ( overlaps ( this.currentPosition, end ) )
				{
					result 
						= this.next.accept ( cell, coord );
				}
				
				this.currentPosition
					= end;
				
				break;
			}
			
			default:
				break;
		}
		
		return 
			result;
	}
	
	
	private boolean 
	overlaps 
	( 
		final int cellStart, 
		final int cellEnd
	)
	{
		// Half-open overlap test; with a range of 10 to 20, a cell from 5 to 10 misses and a cell
		// from 19 to 25 hits.
		if
		( 
			cellStart < this.rangeEnd && cellEnd > this.rangeStart
		)
		{
			return 
				true;
		}
		else 
		{
			return 
				false;
		}
	}
}
