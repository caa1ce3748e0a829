// Stand-in for the Android multidex library's MultiDexApplication: a plain Application (the platform loads all dex files itself).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
