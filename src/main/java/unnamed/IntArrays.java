package unnamed;

public final class IntArrays {

    /**
     * Scans the ascending array in order for the key.
     *
     * @param a   the array to be searched
     * @param key the value to be searched for
     * @return index of the key, or <tt>(-(<i>insertion point</i>) - 1)</tt>
     *         where the insertion point is the index of the first element
     *         greater than the key, or <tt>a.length</tt> if there is none.
     */
    public static int linearSearch(int a[], int key) {
        int len = a.length;
        int i;
        // Stops at the first element above the key. Example: {1, 3, 5} with key 4 stops at index 2
        // and returns -3.
        for (i = 0; i < len && a[i] <= key; ++i) {
            if (a[i] == key) {
                return i;
            }
        }
        return -i - 1;
    }

    /**
     * Sorts the specified array of ints into ascending numerical order.
     *
     * @param a the array to be sorted
     */
    public static void sort(int[] a) {
        quickSort(a, 0, a.length);
    }

    private static void quickSort(int a[], int start, int length) {
        // length arrives as the exclusive end index and becomes the last index here. Ranges of
        // fewer than two elements return at once.
        --length;
        if (length > start) {
            int pivotIdx = start;
            pivotIdx = partition(a, start, length, pivotIdx);
            // The pivot's final slot is left out of both halves.
            quickSort(a, start, pivotIdx);
            quickSort(a, pivotIdx + 1, length + 1);
        }
    }

    private static int partition(int a[], int l, int r, int pivot) {
        // The first element is the pivot. It is parked at r, items less than or equal to it are
        // gathered from l upwards, and the pivot then moves to the first slot after them, which is
        // returned.
        int v = a[pivot];// holds the pivot
        // puts the pivot in the "high" slot
        int h = a[r];
        a[r] = v;
        a[pivot] = h;
        int s = l;// hold the first eligible position
        int x = l;
        for (; x < r; ++x) {
            if (a[x] <= v) {
                if (s != x) {
                    // the temporary h holds a currently unordered item
                    h = a[x];
                    a[x] = a[s];
                    a[s] = h;
                }
                ++s;
            }
        }

        if (s != r) {
            // xchg pivot
            h = a[r];
            a[r] = a[s];
            a[s] = h;
        }
        v = s;
        return v;
    }
}
