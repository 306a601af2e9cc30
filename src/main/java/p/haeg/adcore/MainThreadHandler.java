/*
 * A plain Handler on the Looper it is given; it adds no behaviour of its own.
 */
package p.haeg.adcore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class MainThreadHandler extends Handler {
    public MainThreadHandler(@NonNull Looper looper) {
        super(looper);
    }
}
