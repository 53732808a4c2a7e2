/*
 * A script wrapper whose withTarget returns a new SoundObject wrapping this object around the
 * given function. applyParams converts its first argument to an object and drops the result.
 */
package unnamed;

public class SoundObject extends ScriptWrapper {

	public SoundObject(ScriptObject outer, FunctionObject obj) {

		super(outer, obj);

		Engine.getStage();
	}

	public final ScriptObject withTarget(FunctionObject f) {

		return new SoundObject(this, f);
	}

	public final void applyParams(ArgList arguments) {

		ScriptRuntime.toObject(arguments.get(0));
	}

}
