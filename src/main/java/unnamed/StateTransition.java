package unnamed;

public abstract class StateTransition {


	public Surface target;


	public abstract Rect getAction();


	public abstract void apply(DrawContext drawingContext, Rect maskRegion);


}
