// Stand-in for the recycler view's item animator base class (RecyclerView.o0's type).
package recycler;

public class ItemAnimatorBase {
}
