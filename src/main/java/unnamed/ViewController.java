package unnamed;

public final class ViewController extends ClipDefinition
{
	public SegmentList keyHandler;
	public  CodeBlockList   pointerHandler;
	public LayoutHolder renderer;
	public StateTransition  eventHandler;

	public ViewController()
	{
		keyHandler     = new SegmentList(0);
		pointerHandler = new CodeBlockList(0);
	}

	public final int readFlags(RecordReader reader, ObjectTable table)
	{
		int offset;

		offset = super.readFlags(reader, table);

		bounds.readRect(reader);

		boolean isDynamic;

		isDynamic = false;

		if (reader.opcode == 32)
		{
			isDynamic = true;
		}

		pointerHandler.read(reader, table, isDynamic);
		keyHandler.read(reader, isDynamic);
		renderer = new LayoutHolder(table, reader, isDynamic);

		eventHandler = new ShadowLayer(this);
		Renderer.instance.prepareTarget(eventHandler);

		return offset;
	}

	public final int getFrameCount()
	{
		return 4;
	}

	public final void onAttach(PooledState frame)
	{
		Renderer.instance.paintTransition(frame, eventHandler);
	}
	
}
