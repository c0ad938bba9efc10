// Stand-in for the recycler view item animator's pending change record: its old holder.
package recycler;

public class PendingChange {
    public RowHolder oldHolder;
}
