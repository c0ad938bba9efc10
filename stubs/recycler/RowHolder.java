// Stand-in for the recycler view's view holder: its item view.
package recycler;

import android.view.View;

public class RowHolder {
    public View itemView;
}
