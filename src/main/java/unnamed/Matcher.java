package unnamed;

public interface Matcher {

	public abstract boolean matches(Element element, int index);

}
