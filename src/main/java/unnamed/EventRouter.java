package unnamed;

public final class EventRouter
{

	public EventRouter(TextStyleNode styleNode)
	{
		Dispatcher = styleNode;
	}

	public final boolean dispatch(Change change, int type)
	{
		switch(type)
		{
		case 1: // '\001'
			ParagraphAttributes align = ((AlignChange)change).alignment;
			Alignment set = Dispatcher.mergeParaAttrs(align);
			((AlignChange)change).setAlignment(set);
			break;

		case 2: // '\002'
			CubicBezier fontInfo = ((FormattedText)change).format;
			CharacterAttributes targetAttr = Dispatcher.mergeCharAttrs(fontInfo);
			((FormattedText)change).applyFormat(targetAttr);
			break;
		}
		return true;
	}

	public TextStyleNode Dispatcher;
}
