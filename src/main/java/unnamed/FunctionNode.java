/*
 * Callable script function value tied to a target object and a descriptor slot, using the global
 * function prototype; calls forward to the target, and descriptor attribute bits choose argument
 * passing and constructor status.
 */
package unnamed;

public final class FunctionNode extends ScriptObject{
    public int slot;
    
    private FunctionSpec descriptor;
    private ScriptObject target;
    
    public final int getKind(){return 4;}
    
    public FunctionNode(int slot, FunctionSpec descriptor, ScriptObject target){
        super(Engine.getGlobalScope().functionPrototype);
        
        this.slot = slot;
        this.descriptor = descriptor;
        this.target = target;
    }
    
    public final Object call(ScriptObject thisObj, ArgList args){
        // flag 0x20: pass the caller's arguments through, otherwise call with none
        if((descriptor.attributes & 0x20) == 0x20){
        	// A receiver identical to the target reads the slot through getProperty; any other
        	// receiver goes through target.invoke, which also gets the receiver.
        	return thisObj == target? thisObj.getProperty(descriptor.slot, args) : target.invoke(thisObj, descriptor.slot, args);
        }
        return thisObj == target? thisObj.getProperty(descriptor.slot, ArgList.EMPTY) : target.invoke(thisObj, descriptor.slot, ArgList.EMPTY);
    }  
    
    public final boolean isConstructor(){
    	return (descriptor.attributes & 0x10) == 0x10;
    }  
    
    public final String getTypeName(){return "function";}
}
