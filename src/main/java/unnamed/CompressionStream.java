/*
 * Holds the buffers, positions and byte counters for one inflate run, and forwards init, inflate
 * and end calls to the InflateState that inflateInit creates. inflate and inflateEnd return -2
 * until inflateInit has run. inflateEnd drops the state, so inflateInit must run again before the
 * next inflate.
 */
package unnamed;

public final class CompressionStream {
	public byte[] input;
	public int inputPos;
	public int availIn;
	public long bytesIn;
	public byte[] output;
	public int outputPos;
	public int availOut;
	public long totalOut;
	public String message;
	public InflateState inflateState;
	public Adler32 checksum = new Adler32();

	public final int inflateInit() {
		return this.inflateInit(15);
	}

	private int inflateInit(int nowrap) {
		return this.inflateInit(nowrap, false);
	}

	private int inflateInit(int w, boolean nowrap) {
		this.inflateState = new InflateState();
		// With nowrap set, the window size is passed negated, so 15 becomes -15.
		return this.inflateState.init(this, nowrap?-w:w);
	}

	public final int inflate(int m) {
		if (this.inflateState == null) {
			return -2;
		}
		return InflateState.inflate(this, m);
	}

	public final int inflateEnd() {
		if (this.inflateState == null) {
			return -2;
		}
		int ret = this.inflateState.end(this);
		this.inflateState = null;
		return ret;
	}
}
