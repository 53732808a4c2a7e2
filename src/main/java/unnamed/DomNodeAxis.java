/*
 * Exposes a script-visible node whose position is a parent element plus a child index, and derives
 * its sibling and parent properties from that pair. Script property names map to slot numbers in
 * the descriptor table, and getSlot switches on those numbers to pick a getter. bindToParent sets
 * the pair, advance shifts the index, and the sibling getters do their range checks only when
 * read. In this class firstChild, lastChild, nodeName and nodeValue read as the script NULL value.
 */
package unnamed;

import java.io.IOException;

/**
 * Keeps track of the position of the Model that DOM-nodes reference
 */
public class DomNodeAxis
	extends
	ScriptWrapper
{
	//----------------------------------------------------------------
	// Method dispatcher interface
	//----------------------------------------------------------------
	private static final FunctionSpec [ ]
	PROPERTY_DESCRIPTORS 
		= new FunctionSpec [ ]
	{ 
		new FunctionSpec ( "firstChild", 211, 266 ),
		new FunctionSpec ( "lastChild", 212, 266 ),
		new FunctionSpec ( "previousSibling", 213, 266 ),
		new FunctionSpec ( "nextSibling", 214, 266 ),
		new FunctionSpec ( "parentNode", 215, 266 ),
		new FunctionSpec ( "nodeName", 216, 266 ),
		new FunctionSpec ( "nodeValue", 217, 266 )
	};
	
	/**
	 * Built from this class's seven property entries together with ScriptWrapper's descriptor
	 * table; getDescriptor hands out this one shared table for every instance.
	 */
	public static MethodTable
	PROPERTIES
		= new MethodTable 
		( 
			DomNodeAxis.PROPERTY_DESCRIPTORS,
			ScriptWrapper.descriptorTable 
		);
	
	//###########################################
	//## Attributes 
	//###########################################
    public XmlElement parentElement;
    
    /**
     * Position among parentElement's children: previousSibling reads index - 1 and nextSibling
     * reads index + 1.
     */
    public int index;
    
    
    //###########################################
	//## Public Method Overrides
	//###########################################
    public int 
	getKind ( ) 
    { 
		return 21; 
	}
    
    
	public MethodTable
	getDescriptor ( ) 
	{ 
			return DomNodeAxis.PROPERTIES; 
	}
	
	
	//###########################################
	//## Constructor
	//###########################################
    public DomNodeAxis(){}
	

    /**
     * Used by withTarget; it passes the existing object and the new target to ScriptWrapper and
     * does not set parentElement or index.
     */
    public DomNodeAxis 
    ( 
    	final ScriptObject that, 
    	final FunctionObject target 
    ) 
    { 
  	  super ( that, target ); 
  	}
    

    public Object 
    getSlot 
    ( 
    	final int slot
    )
    {
  	  // Slot numbers 211 to 217 match the numbers given in PROPERTY_DESCRIPTORS; any other slot
  	  // goes to ScriptWrapper.getSlot.
  	  switch ( slot )
  	  {
  		  case 211:
			  return getFirstChild ( );
			  
		  case 212:
			  return getLastChild ( );
			  
		  case 213:
			  return getPreviousSibling ( );
			  
		  case 214:
			  return getNextSibling ( );
			  
		  case 215:
			  return getParentNode ( );
			  
		  case 216:
			  return getNodeName ( );
		
		  case 217:
			  return getNodeValue ( );
			  
		  default:
			  return super.getSlot ( slot );
  	  }
    }
    
    
    public ScriptObject 
    withTarget
    ( 
    	final FunctionObject target 
    )
    { 
  	  return 
  	  	new DomNodeAxis ( this, target );
    }
    
    
    public void 
    copyFrom 
    ( 
    	final DomNodeAxis src
    ){}
    
    
    public DomNodeAxis 
    copyNode 
    ( 
    	final boolean writable 
  	)
    { 
  	  // Builds a fresh node from the global scope's XML node prototype and constructor; the
  	  // writable flag is not read and this node's parent and index are not passed on.
  	  final GlobalScope rt 
  	  	= Engine.getGlobalScope ( );
  	  
  	  return 
  	  	new DomNodeAxis 
  	  	( 
  	  		rt.getXmlNodePrototype ( ), 
  	  		rt.xmlNodeConstructor
  	  	);
    }
    
    
    public void 
    insertChildBefore 
    ( 
    	final DomNodeAxis node1, 
    	final DomNodeAxis node2
    ){}
    
    
	/**
	 * Parent and index are set together because the sibling and parent getters read both fields.
	 */
	public final void 
	bindToParent
    ( 
    	final XmlElement 	parentElement, 
    	final int 			index
    )
    { 
  	  this.parentElement = parentElement; 
  	  this.index = index; 
    }
    
    
    public final void 
	advance 
    ( 
    	final int distance
    )
    {
  	  // No bounds check here; a negative distance moves toward earlier children, and each sibling
  	  // getter checks only the bound it needs.
  	  index += distance;
    }
    
    
    public final boolean 
	isChildOf
    ( 
    	final XmlElement node
    )
    {
		// Compares by identity, so an equal but distinct element does not count, and an unbound
		// node is never a child of anything.
		if ( parentElement != null )
		{
			return parentElement == node;
		}
		
		return false;
    }

    //###########################################
	//## Public Methods
	//###########################################
    public boolean 
    isNull ()
    { 
    	return false; 
    }
    
    
    public void 
    write
    ( 
    	final TextWriter w 
    ) throws IOException 
    {}
    
    
    public Object 
    getFirstChild ()
    { 
    	return 
        	ScriptRuntime.NULL; 
    }
    
    
    public Object 
    getLastChild ()
    { 
    	return 
        	ScriptRuntime.NULL; 
    }
    
    
    private Object 
    getPreviousSibling ()
    {
    	final int i
    		= this.index - 1;
    	
        // Example: index 0 gives i = -1, so the first child reports NULL as its previous sibling;
        // only the lower bound is checked here.
        if ( this.parentElement != null && i >= 0 )
        {
      	  return  this.parentElement.getChildAt ( i );
        }
        
        return 
        	ScriptRuntime.NULL;
    }
    
    
    private Object 
    getNextSibling ()
    {
		Object result
			= ScriptRuntime.NULL;
		
		int i
			= this.index + 1;
		
		// Example: with 3 children and index 2, i = 3 is not below the count, so the last child
		// reports NULL as its next sibling.
		if 
		( 
			this.parentElement != null 
				&& 
			i < this.parentElement.getChildCount ( )
		)
		{
		  result 
		  	= this.parentElement.getChildAt ( i );
		}
		
		return 
			result;
    }
    
    
    public Object 
    getNodeName ()
    { 
    	return 
    		ScriptRuntime.NULL; 
    }
    
    
    public Object 
    getNodeValue ()
    { 
    	return 
    		ScriptRuntime.NULL; 
    }
    
    
    public final Object 
	getParentNode ()
    {
        // An unbound node reports the script NULL value rather than Java null.
        if ( this.parentElement != null )
        {
      	  return this.parentElement;
        }
        
        return 
        	ScriptRuntime.NULL;
    }
    
}
