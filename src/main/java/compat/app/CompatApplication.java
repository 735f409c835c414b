package compat.app;

import android.app.Application;

/**
 * The Application base of com.session.core.BaseApp; what BaseApp uses of it (onCreate, onLowMemory,
 * activity lifecycle callbacks, system services) is Application's own.
 */
public class CompatApplication extends Application {
}
