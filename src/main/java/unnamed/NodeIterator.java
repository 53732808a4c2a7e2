/*
 * Walks a linked list of formatted-text nodes from a NodeInfo, reusing one TextRun to describe the
 * current piece. The constructor stores the model, clip bounds, fill style and starting text
 * offset, then loads the head node. current advances inside the run and moves to the next node
 * only when the run reports it is used up; next returns the run without moving. loadCurrent copies
 * style, font and alignment into the run, stamps its offset and adds the node's text length to
 * textOffset, so after each load textOffset sits just past that node's text.
 */
package unnamed;

/**
 * Scans a text model.
 */
public final class NodeIterator 
	extends 
	PathCursor 
{
	//###########################################
	//## Public Attributes
	//###########################################
	public TextRun state 
		= new TextRun ( );
			
	public NodeInfo source;
	
	public Node cursor;
	
	public ClipBounds parent;
	
	public FillStyle filter;
	
	public int textOffset;

	
	//###########################################
	//## Constructor
	//###########################################
	public
	NodeIterator 
	(
		final NodeInfo 	parentModel,
		final ClipBounds 	caretPaint,
		final int 			start,
		final FillStyle 	renderOpts
	)
	{
		this.source = parentModel;
		
		this.parent = caretPaint;
		
		this.filter = renderOpts;
		
		// Starting character position; example: start 10 and node lengths 4 and 6 give the two
		// runs offsets 10 and 14.
		this.textOffset = start;

		initCursor ( );
	}

	
	//###########################################
	//## Private Methods
	//###########################################
	private void 
	initCursor ( )
	{
		this.cursor 
			= this.source.head;
		
		if ( this.cursor != null )
		{
			this.state.start 
				= this.textOffset;
			
			loadCurrent ( );
			
			this.state.setSelected ( true );	
		}
	}

	
	//###########################################
	//## Public Method Overrides
	//###########################################
	public final boolean 
	hasNext ( )
	{
		boolean result 
			= false;

		// Stays true while the run still holds text, even after the node list is exhausted.
		if ( this.cursor != null || !this.state.isEmpty ( ) )
		{
			result 
				= true;
		}

		return result;
	}


	public final Cell 
	next ( )
	{
		return 
			this.state;
	}


	public final Cell 
	current (  )
	{
		// When the run is used up the cursor steps to the next node and reloads; at the end of the
		// list loadCurrent loads nothing.
		if ( !this.state.advance ( ) )
		{
			if ( this.cursor != null )
			{
				this.cursor 
					= this.cursor.next;
			}
			
			loadCurrent ( );
		}
		
		// Clears the selected mark that initCursor set on the first run.
		this.state.setSelected ( false );

		return 
			this.state;
	}


	public final int 
	getCoordinate 
	( 
		final int flags 
	)
	{
		return 
			this.state.fitToWidth ( flags );
	}


	public final boolean 
	isSet 
	(
		final int flags
	)
	{
		return 
			this.state.setCharCount ( flags );
	}


	public final int 
	getDepth ( )
	{
		return 
			this.state.start;
	}


	//###########################################
	//## Private Methods
	//###########################################
	private void 
	loadCurrent ( )
	{
		if ( cursor != null )
		{
			final FormattedText ft 
				= (FormattedText) this.cursor.value;

			// A node with a null value loads nothing: the run keeps its previous contents and
			// textOffset does not move.
			if ( ft != null )
			{
				this.state.style 
					= this.filter;
				
				this.state.font 
					= ft.format;
				
				this.state.paragraphFormat 
					= this.source.align;

				// the selection is in characters of the whole text
				this.state.offset
					= this.textOffset;

				this.textOffset
					+= ft.getTextLength ( );
				
				this.state.setText 
				( 
					ft.text, 
					this.parent 
				);
			}
		}
	}
}
