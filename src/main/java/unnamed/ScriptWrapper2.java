package unnamed;

public class ScriptWrapper2 extends ScriptWrapper {

	// Предки

	public ScriptWrapper2(ScriptObject outer, FunctionObject obj) {

		super(outer, obj);

		Engine.getStage();
	}

	public final ScriptObject withTarget(FunctionObject f) {

		return new ScriptWrapper2(this, f);
	}

	public final void applyParams(ArgList arguments) {

		ScriptRuntime.toObject(arguments.get(0));
	}

}
