// Stand-in for the obfuscated SDK's pre-install reader (Branch-like): reads the pre-install
// apps file the system property names, and keeps its text on the instance.
package d0.a.b;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class h implements Runnable {
    private final String path;
    private final d instance;

    public h(String path, d instance, Application application) {
        this.path = path;
        this.instance = instance;
    }

    @Override
    public void run() {
        try {
            instance.k_2.put("preinstall", new String(Files.readAllBytes(new File(path).toPath())));
        } catch (IOException e) {
            Log.w("BranchSDK", "pre-install file: " + e.getMessage());
        }
    }
}
