// Stand-in for the obfuscated Application base class the app extends (no registry serves it):
// a plain Application.
package a0.w;

import android.app.Application;

public class b extends Application {
}
