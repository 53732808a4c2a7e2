/*
 * Runs a clip's action block from its recorded start on the target clip through a new interpreter,
 * doing nothing if either is missing.
 */
package unnamed;

public final class PlaybackTask extends DeferredTask {
	private MovieClip target;
	private ClipData clipData;

	public PlaybackTask(MovieClip target, ClipData clipData) {
		this.target = target;
		this.clipData = clipData;
	}

	public final void run() {
		if (this.target != null && this.clipData != null) {
			new ActionInterpreter(this.target, this.clipData).runBlock( this.clipData.actionStart );
		}
	}
}
