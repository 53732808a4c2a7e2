package unnamed;

public abstract class Task {


	public void run() {
		// za template potreb potomka
	}


}
