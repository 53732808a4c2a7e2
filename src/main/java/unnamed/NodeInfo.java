package unnamed;

/**
 * A paragraph: its format and its text runs (a chain of Nodes whose values are FormattedText), ending with
 * its line break unless it is the last paragraph. Keeps the lines it was last laid out in.
 */
public final class NodeInfo extends TextNode {
	/** The paragraph format. */
	public Alignment align;
	/** First run. */
	public Node head;
	/** The lines of the last layout, null when it must be laid out again. */
	public LayoutLines lines;

	public NodeInfo(Alignment align) {
		// The format is copied, so a paragraph made by splitAt or copy does not share its
		// Alignment with this one.
		this.align = new Alignment(align);
	}

	/** The first run. */
	public final FormattedText text() {
		return head != null ? (FormattedText) head.value : null;
	}

	public final void setAlignment(Alignment align) {
		this.align = align;
		this.lines = null;
	}

	/** Adds a run at the end, joined to the last run when they have the same format. */
	public final void append(FormattedText run) {
		// Any change to the runs drops the cached lines so the next layout recomputes them.
		lines = null;
		if (head == null) {
			head = new Node(null, run, null);
			return;
		}
		Node last = head;
		while (last.next != null) {
			last = last.next;
		}
		// When merge declines (the formats differ), the run is linked as a new last node.
		if (!((FormattedText) last.value).merge(run)) {
			last.next = new Node(null, run, null);
		}
	}

	/** Number of characters. */
	public final int length() {
		int length = 0;
		for (Node node = head; node != null; node = node.next) {
			length += ((FormattedText) node.value).getTextLength();
		}
		return length;
	}

	public final boolean endsWithBreak() {
		FormattedText lastText = null;
		for (Node node = head; node != null; node = node.next) {
			FormattedText run = (FormattedText) node.value;
			// Empty runs are skipped, so a trailing empty run does not hide the break of the run
			// before it.
			if (run.getTextLength() > 0) {
				lastText = run;
			}
		}
		return lastText != null && lastText.endsWithBreak();
	}

	/** The format of the last run. */
	public final FontSpec lastFormat() {
		Node last = head;
		while (last != null && last.next != null) {
			last = last.next;
		}
		return last != null ? ((FormattedText) last.value).format : null;
	}

	public final TextNode splitAt(int index) {
		int start = 0;
		Node previous = null;
		for (Node node = head; node != null; node = node.next) {
			FormattedText run = (FormattedText) node.value;
			int length = run.getTextLength();
			// For example, with runs of 3 and 4 characters, index 5 splits the second run at 2,
			// and index 3 moves the whole second run to the tail. An index of 0, or one at or past
			// the end, gives null and changes nothing.
			if (index < start + length) {
				NodeInfo tail = new NodeInfo(align);
				if (index > start) {
					tail.head = new Node(null, run.splitAt(index - start), node.next);
					node.next = null;
				} else if (previous != null) {
					tail.head = node;
					previous.next = null;
				} else {
					return null;
				}
				lines = null;
				return tail;
			}
			start += length;
			previous = node;
		}
		return null;
	}

	public final TextNode copy() {
		NodeInfo copy = new NodeInfo(align);
		Node last = null;
		for (Node node = head; node != null; node = node.next) {
			// The runs are copied as well, so the copy and the original never share a run. The
			// copy starts with no lines.
			Node run = new Node(null, ((FormattedText) node.value).copy(), null);
			if (last == null) {
				copy.head = run;
			} else {
				last.next = run;
			}
			last = run;
		}
		return copy;
	}

	/** A paragraph takes the next one in while it has no line break of its own. */
	public final boolean canMerge(TextNode other) {
		return !endsWithBreak();
	}

	public final boolean merge(TextNode other) {
		if (!canMerge(other)) {
			return false;
		}
		NodeInfo paragraph = (NodeInfo) other;
		// An empty paragraph takes the format of the one it absorbs.
		if (length() == 0) {
			align = paragraph.align;
		}
		for (Node node = paragraph.head; node != null; node = node.next) {
			append((FormattedText) node.value);
		}
		// The runs now belong to this paragraph (append may have merged the first one into our
		// last run), so the other paragraph lets go of them.
		paragraph.head = null;
		return true;
	}

	public final boolean isEmpty() {
		return length() == 0;
	}

	/** The runs (kind 2) first, then the paragraph itself. */
	public final boolean accept(TokenFilter visitor, int kind) {
		for (Node node = head; node != null; node = node.next) {
			if (!((FormattedText) node.value).accept(visitor, 2)) {
				return false;
			}
		}
		// The visitor may have changed the runs, so the cached lines are dropped before the
		// paragraph itself is visited.
		lines = null;
		return visitor.accept(this, kind);
	}

	/** The paragraph as HTML: p with its alignment around the runs' font tags; the line break is the end of p. */
	public final void writeHtml(StringBuffer out) {
		out.append("<p align=\"");
		switch (align.align) {
			case 1:
				out.append("right");
				break;
			case 2:
				out.append("center");
				break;
			case 3:
				out.append("justify");
				break;
			default:
				out.append("left");
				break;
		}
		out.append("\">");
		for (Node node = head; node != null; node = node.next) {
			String run = ((FormattedText) node.value).formatLine(Integer.MAX_VALUE, true, true);
			int end = run.length();
			// Trailing newlines are cut because the closing p already stands for the line break.
			while (end > 0 && TextUtil.isNewline(run.charAt(end - 1))) {
				end--;
			}
			out.append(run.substring(0, end));
		}
		out.append("</p>");
	}

	/** The plain text. */
	public final void writeText(StringBuffer out) {
		for (Node node = head; node != null; node = node.next) {
			FormattedText run = (FormattedText) node.value;
			if (run.text != null) {
				out.append(run.text);
			}
		}
	}
}
