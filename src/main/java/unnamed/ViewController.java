/*
 * Reads a shape-like definition: bounds, fill styles, line styles and shape records, in stream
 * order. It then creates a ShadowLayer painter and registers it with the renderer, which paints it
 * on each attach.
 */
package unnamed;

public final class ViewController extends ClipDefinition
{
	public SegmentList lineStyles;
	public  CodeBlockList   fillStyles;
	public LayoutHolder shapeRecords;
	public StateTransition  shapePainter;

	public ViewController()
	{
		lineStyles     = new SegmentList(0);
		fillStyles = new CodeBlockList(0);
	}

	public final int readDefinition(RecordReader reader, ObjectTable table)
	{
		int offset;

		offset = super.readDefinition(reader, table);

		bounds.readRect(reader);

		boolean isDynamic;

		isDynamic = false;

		// Opcode 32 selects the dynamic variant, and that flag is passed to all three readers
		// below.
		if (reader.opcode == 32)
		{
			isDynamic = true;
		}

		// Fill styles, then line styles, then records must be read in this order to follow the
		// stream layout.
		fillStyles.read(reader, table, isDynamic);
		lineStyles.read(reader, isDynamic);
		shapeRecords = new LayoutHolder(table, reader, isDynamic);

		shapePainter = new ShadowLayer(this);
		Renderer.instance.prepareTarget(shapePainter);

		return offset;
	}

	public final int getCharacterKind()
	{
		return 4;
	}

	public final void onAttach(PooledState frame)
	{
		Renderer.instance.paintTransition(frame, shapePainter);
	}
	
}
