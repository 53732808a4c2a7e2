/*
 * A growable object array with a stable merge sort over its leading elements. The backing array
 * stays null until a capacity is set, and size() reports its full length rather than a count of
 * filled slots. sort() allocates one scratch SortableArray of nCount slots, and every level of
 * mergeSort reuses it from index 0.
 */
package unnamed;

public class SortableArray
{
	public Object elements[];

	public SortableArray()
	{
	}

	public SortableArray(int nSize)
	{
		ensureCapacity(nSize);
	}

	public final void set(int index, Object temp)
	{
		elements[index] = temp;
	}

	public final void setExpanding(int index, Object temp)
	{
		int nSize = elements == null ? 0 : elements.length;
		if(index >= nSize)
		{
			// Grows by half, with at least 4 slots and enough to cover index: from 0 slots, index
			// 5 gives max(0,4)=4, which is too small, so 6; from 8 slots, index 8 gives 12.
			if((nSize = (MathUtil.max(nSize += nSize / 2, 4))) <= index)
				nSize = index + 1;
			ensureCapacity(nSize);
		}
		elements[index] = temp;
	}

	public final boolean removeAt(int nIndex)
	{
		boolean flag = false;
		// Returns false for an out-of-range index or a slot already empty.
		if(elements != null && nIndex < elements.length && elements[nIndex] != null)
		{
			elements[nIndex] = null;
			flag = true;
		}
		return flag;
	}

	public final void ensureCapacity(int nCapacity)
	{
		// Reallocates even to a smaller capacity, which drops the tail elements; a null array with
		// capacity 0 stays null.
		if(elements != null)
		{
			Object aobj[] = new Object[nCapacity];
			int nSize = elements.length;
			if(nCapacity > nSize)
				System.arraycopy(elements, 0, aobj, 0, nSize);
			else
				System.arraycopy(elements, 0, aobj, 0, nCapacity);
			elements = aobj;
		} else
		if(nCapacity != 0)
			elements = new Object[nCapacity];
	}

	public final int size()
	{
		return elements != null ? elements.length : 0;
	}

	public Object get(int nIndex)
	{
		return elements[nIndex];
	}

	public final void sort(Comparer comparer, int nCount)
	{
		if(nCount > 1)
			mergeSort(0, nCount - 1, comparer, new SortableArray(nCount));
	}

	public final void mergeSort(int nBegin, int nEnd, Comparer comparer, SortableArray tmp)
	{
		if(nBegin < nEnd)
		{
			int nCount = nEnd - nBegin + 1;
			int nMid = (nBegin + nEnd) / 2;
			mergeSort(nBegin, nMid, comparer, tmp);
			mergeSort(nMid + 1, nEnd, comparer, tmp);
			// Copies the range into tmp at offset 0, so tmp needs only nCount slots.
			for(int k = 0; k < nCount; k++)
				tmp.set(k, get(nBegin + k));
			int nLeft = 0;
			int nRight = nMid - nBegin + 1;
			for(int k = 0; k < nCount; k++)
				if(nRight <= nEnd - nBegin)
					if(nLeft <= nMid - nBegin)
					{
						if(comparer.compare(tmp.get(nLeft), tmp.get(nRight)) > 0)
							set(k + nBegin, tmp.get(nRight++));
						else
							set(k + nBegin, tmp.get(nLeft++));
					} else
					{
						set(k + nBegin, tmp.get(nRight++));
					}
				else
				{
					set(k + nBegin, tmp.get(nLeft++));
				}
		}
	}
}
