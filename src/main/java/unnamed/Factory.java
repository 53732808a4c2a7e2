package unnamed;

public abstract class Factory {

	// Структуры

	public static Factory instance;

	// Функции

	public static PooledState create() {

		PooledState snw = PooledState.obtain();
		snw.reset();
		return snw;
	}

	public static PooledState copyOf(PooledState src) {

		PooledState snw = PooledState.obtain();

		snw.copyFrom(src);

		return snw;
	}

	public abstract Task createHandler(ByteSlice script);

	public abstract Task createHandler(State cfs);

	public abstract VideoSink getContext();

}
