package unnamed;

import android.content.Context;

/**
 * The same loading spinner under the name the ad screens use.
 */
public class p extends SpinnerView {

    public p(Context context) {
        super(context);
    }
}
