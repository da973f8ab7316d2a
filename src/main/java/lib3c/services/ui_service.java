package lib3c.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.UiBinder;

/**
 * Returns a fresh binder on each bind, registered under the ui_interface descriptor.
 */
public class ui_service extends Service
{
    // Binding wannabe
    @Override
    public final IBinder onBind(Intent intent)
    {
        UiBinder binder = new UiBinder();
        binder.attachInterface(binder, "lib3c.services.ui_interface");
        return binder;
    }

}
