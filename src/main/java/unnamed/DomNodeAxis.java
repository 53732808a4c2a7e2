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
	private static final MethodDescriptor [ ]
	PROPERTY_DESCRIPTORS 
		= new MethodDescriptor [ ]
	{ 
		new MethodDescriptor ( "firstChild", 211, 266 ),
		new MethodDescriptor ( "lastChild", 212, 266 ),
		new MethodDescriptor ( "previousSibling", 213, 266 ),
		new MethodDescriptor ( "nextSibling", 214, 266 ),
		new MethodDescriptor ( "parentNode", 215, 266 ),
		new MethodDescriptor ( "nodeName", 216, 266 ),
		new MethodDescriptor ( "nodeValue", 217, 266 )
	};
	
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
    public XmlElement nodeList;
    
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
    createRootNode 
    ( 
    	final boolean writable 
  	)
    { 
  	  final Runtime rt 
  	  	= target.getRuntime ( );
  	  
  	  return 
  	  	new DomNodeAxis 
  	  	( 
  	  		rt.getArrayPrototype ( ), 
  	  		rt.rootFunction
  	  	);
    }
    
    
    public void 
    linkNodes 
    ( 
    	final DomNodeAxis node1, 
    	final DomNodeAxis node2
    ){}
    
    
	public final void 
	bindNodeList
    ( 
    	final XmlElement 	nodeList, 
    	final int 			index
    )
    { 
  	  this.nodeList = nodeList; 
  	  this.index = index; 
    }
    
    
    public final void 
	advance 
    ( 
    	final int distance
    )
    {
  	  index += distance;
    }
    
    
    public final boolean 
	isBoundTo
    ( 
    	final XmlElement node
    )
    {
		if ( nodeList != null )
		{
			return nodeList == node;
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
        	ScriptUtil.NULL; 
    }
    
    
    public Object 
    getLastChild ()
    { 
    	return 
        	ScriptUtil.NULL; 
    }
    
    
    private Object 
    getPreviousSibling ()
    {
    	final int i
    		= this.index - 1;
    	
        if ( this.nodeList != null && i >= 0 )
        {
      	  return  this.nodeList.getChildAt ( i );
        }
        
        return 
        	ScriptUtil.NULL;
    }
    
    
    private Object 
    getNextSibling ()
    {
		Object result
			= ScriptUtil.NULL;
		
		int i
			= this.index + 1;
		
		if 
		( 
			this.nodeList != null 
				&& 
			i < this.nodeList.getChildCount ( )
		)
		{
		  result 
		  	= this.nodeList.getChildAt ( i );
		}
		
		return 
			result;
    }
    
    
    public Object 
    getNodeName ()
    { 
    	return 
    		ScriptUtil.NULL; 
    }
    
    
    public Object 
    getNodeValue ()
    { 
    	return 
    		ScriptUtil.NULL; 
    }
    
    
    public final Object 
	getParentNode ()
    {
        if ( this.nodeList != null )
        {
      	  return this.nodeList;
        }
        
        return 
        	ScriptUtil.NULL;
    }
    
}
