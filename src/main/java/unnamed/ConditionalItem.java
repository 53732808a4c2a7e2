/*
 * Exposes a script object whose "data" slot holds a DataValue backed by a RecordStorage.
 * openStorage must run first: it creates the storage, opens it by name and loads the value, which
 * flushData, getSize and refresh then use.
 */
package unnamed;

public class ConditionalItem extends ScriptWrapper
{
	private static final FunctionSpec[] DESCRIPTORS;
	public static MethodTable descriptor;
	
	public DataValue       dataValue;
	private RecordStorage  configuration;
	
	static
	{
		DESCRIPTORS = new FunctionSpec[]
		{
			new FunctionSpec("data", 336, 270)
		};
		
		// Chains the single "data" entry onto the parent table, so any other name is looked up in
		// ScriptWrapper's table.
		descriptor = new MethodTable(DESCRIPTORS, ScriptWrapper.descriptorTable);

	}	
	
    public final int getKind()
    {
        return 27;
    }
    
    public MethodTable getDescriptor()
    {
    	return descriptor;
    }
    
    public final Object getSlot(int slot)
    {
    	switch (slot)
    	{
	    	// 336 is the id given to "data" in the descriptor table.
	    	case 336:
	    		return dataValue;
    	}
    	
    	return super.getSlot(slot);
    }
	
	public ConditionalItem(ScriptObject target, FunctionObject fnRef)
	{
		super(target, fnRef);
	}
	
    public final ScriptObject withTarget(FunctionObject obj)
    {
        return new ConditionalItem(this, obj);
    }
	
	public final void applyParams(ArgList args)
	{
	}
	
    /**
     * Returns false if no storage is created or it fails to open under the prefix; otherwise
     * returns the result of loading.
     */
    public final boolean openStorage(String name, String other)
    {
    	configuration = Engine.player().createConfig();
    	
    	if (configuration == null)
    		return false;
    	
    	if (configuration.openWithPrefix(name) == true)
    		return loadData();
    	else
    		return false;
    }

	public final Object flushData()
	{
		if (dataValue == null)
			return Boolean.FALSE;

		// A value that is not dirty returns TRUE without touching storage; FALSE comes only from
		// having nothing loaded, or from a failed save after the storage was cleared.
		if (dataValue.dirty == true
			&& clearStorage()
			&& dataValue.saveTo(configuration) == false)
		{
			return Boolean.FALSE;
		}
		else
		{
			return Boolean.TRUE;
		}
	}

	public final int getSize()
	{
	    if (dataValue != null)
			return dataValue.getSize();
		else
			return 0;
	}
	
	/**
	 * Needs the storage set by openStorage, and replaces dataValue with a newly loaded instance.
	 */
	public final void refresh()
	{
		clearStorage();
		loadData();
	}
	
	private boolean loadData()
	{
		dataValue = new DataValue(objectPrototype);
		return dataValue.load(configuration);
	}
	
	private boolean clearStorage()
	{
		return configuration.clearAll();
	}

}
