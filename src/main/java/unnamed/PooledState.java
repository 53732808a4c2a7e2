/*
 * Mutable render state made of a transform, a clip rectangle, a depth and one flag bit, recycled
 * through a static free list. obtain pops the head of the list, or allocates when the list is
 * empty. recycle pushes only while the count is below Renderer.renderStatePoolLimit. Neither
 * clears fields, so a pooled instance keeps its old values until reset or copyFrom.
 */
package unnamed;

public final class PooledState{
	public Transform matrix;
	private int flags;
	public Rect clipArea;
	public int depth;
	private PooledState nextPooled;
	private final static int IS_SET = 1 << 1;
	
	private static PooledState pooledHead;
	private static int poolCount;
	
	public PooledState(){
		this.matrix = new Transform();
		this.flags = IS_SET;
		this.clipArea = new Rect();
	}
	
	public final void reset(){
		matrix.reset();
		flags = IS_SET;
		clipArea.clear();
	}
	
	public final PooledState copyFrom(PooledState other){
		matrix.assign(other.matrix);
		depth = other.depth;
		flags = other.flags;
		clipArea.set(other.clipArea);
		return this;
	}
	
	public final void recycle(){
		if(poolCount < Renderer.renderStatePoolLimit){
			nextPooled = pooledHead;
			poolCount++;
			pooledHead = this;
		}
	}
	
	public final static boolean isEnabled(){return false;}
	
	public final void setMatrix(Transform mat){matrix.assign(mat);}
	
	public final void concatMatrix(Transform mat){matrix.assign(Transform.concat(matrix, mat));}
	
	/**
	 * The bit stays set only if it was already set and flag is true, so setFlag(true) after
	 * setFlag(false) leaves it clear; only reset or copyFrom can set it again.
	 */
	public final void setFlag(boolean flag){flags = BitUtil.setBit(flags, IS_SET, (flags & IS_SET) != 0 & flag);}
	
	public final boolean isFlagSet(){
		return (flags & IS_SET) != 0;
	}
	
	public final void setClipArea(Rect rect){clipArea.set(rect);}
	
	/** No clip: a cached clip's surface takes its children's whole extent (the unbounded extent of DirtyRectList.reset). */
	public final void setUnboundedClip(){clipArea.set(-(1 << 28), -(1 << 28), 1 << 28, 1 << 28);}
	
	public final void applyClipArea(Rect rect){setClipArea(rect);}
	
	public static PooledState obtain(){
		if(pooledHead == null){
			return new PooledState();
		}
		PooledState head = pooledHead;
		pooledHead = pooledHead.nextPooled;
		poolCount--;
		return head;
	}
}
