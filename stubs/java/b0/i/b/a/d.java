// Stand-in for an obfuscated image loader (b0.i.b.a.d) that no registry serves: loads the
// image at the uri into the view with Glide.
package b0.i.b.a;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import com.bumptech.glide.Glide;

public final class d {
    public static void a(Activity activity, Uri uri, ImageView view) {
        Glide.with(activity).load(uri).into(view);
    }
}
