package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Local binder handed to bound clients; it is its own interface. onDestroy lets a subclass drop
 * what it holds when its service goes away.
 */
public class UiBinder extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void onDestroy() {
    }
}
