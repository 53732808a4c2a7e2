package unnamed;

public final class FilterWrapper implements NodeFilter {
  private final TextStyleNode source;

  public FilterWrapper(TextStyleNode source) {
    this.source = source;
  }

  public final RoutedNode apply(RoutedNode node) {
    if (node != null) {
      node.addRouter(new EventRouter(this.source), 0);
    }

    return node;
  }
}
