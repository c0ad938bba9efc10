package app.ranges;

// The indices first..last (inclusive) of a match; EMPTY holds none.
public final class IndexRange {
    /**
     * first is 1 and last is 0, past it, so EMPTY holds no index.
     */
    public static final IndexRange EMPTY = new IndexRange(1, 0, 1);
    public final int first;
    public final int last;

    public IndexRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
    }
}
