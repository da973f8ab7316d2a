/*
 * Binder-backed callback interface, since it extends IInterface, whose four methods deliver
 * results as Bundles or as an ArrayList.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;

public interface ResultCallback extends IInterface {
    void onStatus(Bundle bundle);

    void onResult(Bundle result, Bundle extra);

    void onList(ArrayList list);

    void onBundleResult(Bundle bundle, Bundle extra);
}
