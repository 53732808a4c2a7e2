/*
 * Abstract change on a target surface: reports an area and applies to a context.
 */
package unnamed;

public abstract class StateTransition {


	public Surface target;


	public abstract Rect getArea();


	public abstract void apply(DrawContext drawingContext, Rect maskRegion);


}
