package unnamed;

/**
 * Base of the static tag-body readers (EmptyCheck, StringArrayReader).
 */
public abstract class AbstractTag {
}
