// Stand-in for the recycler view item animator's pending move record: its holder.
package recycler;

public class PendingMove {
    public RowHolder holder;
}
