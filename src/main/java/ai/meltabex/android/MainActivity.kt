package ai.meltabex.android

import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {
  /**
   * Returns the name of the main component registered from JavaScript. This is
   * used to schedule rendering of the component.
   */
  override fun getMainComponentName(): String? {
    return "Meltabex"
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created and you can
   * specify the renderer you wish to use - the new renderer (Fabric) or the old renderer
   * (Paper).
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return DefaultReactActivityDelegate (
      this,
      mainComponentName,

      // If you opted-in for the New Architecture, we enable the Fabric Renderer.
      DefaultNewArchitectureEntryPoint.fabricEnabled,
    )
  }  

  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash screen is shown before super.onCreate so it covers the window while the
    // JavaScript bundle loads.
    SplashScreen.show(this);
    // Passing null discards the saved state, so after the process is recreated the activity and
    // its fragments start fresh instead of restoring old views.
    super.onCreate(null)
  }

}
