package unnamed;

public final class FunctionNode extends ScriptObject{
    public int slot;
    
    private FunctionSpec descriptor;
    private ScriptObject target;
    
    public final int getKind(){return 4;}
    
    public FunctionNode(int slot, FunctionSpec descriptor, ScriptObject target){
        super(Engine.current().root);
        
        this.slot = slot;
        this.descriptor = descriptor;
        this.target = target;
    }
    
    public final Object invoke(ScriptObject thisObj, ArgList args){
        // flag 0x20: pass the caller's arguments through, otherwise call with none
        if((descriptor.flags & 0x20) == 0x20){
        	return thisObj == target? thisObj.invokeAt(descriptor.index, args) : target.invokeOn(thisObj, descriptor.index, args);
        }
        return thisObj == target? thisObj.invokeAt(descriptor.index, ArgList.EMPTY) : target.invokeOn(thisObj, descriptor.index, ArgList.EMPTY);
    }  
    
    public final boolean isConstructor(){
    	return (descriptor.flags & 0x10) == 0x10;
    }  
    
    public final String getTypeName(){return "function";}
}
