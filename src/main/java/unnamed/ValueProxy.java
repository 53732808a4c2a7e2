/*
 * Wraps a script object as a SoundObject whose getValue returns the engine's global scope.
 */
package unnamed;

public final class ValueProxy 
  extends SoundObject {
  public ValueProxy(ScriptObject scriptObject) {
    super(scriptObject, null);
  }
  
  public final Object getValue() {
    return Engine.getGlobalScope();
  }
}
