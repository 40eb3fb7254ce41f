/*
 * Exposes the host app's version details and fresh random identifiers to React Native JavaScript
 * through the bridge module registered under NAME. Each @ReactMethod answers asynchronously by
 * resolving the Promise it is given.
 */
package com.quatatec

import android.content.pm.PackageManager
import android.os.Build

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.util.UUID

class VersionInfoModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun getAppVersion(promise: Promise) {
    val responseObject = Arguments.createMap()
    val packageManager = reactApplicationContext.packageManager
    val packageName = reactApplicationContext.packageName
    try {
      // API 33 and later need the PackageInfoFlags overload, and older releases use the int-flag
      // overload; both pass no flags.
      val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getPackageInfo(
          packageName,
          PackageManager.PackageInfoFlags.of(0)
        )
      } else {
        @Suppress("DEPRECATION")
        packageManager.getPackageInfo(packageName, 0)
      }

      responseObject.putString("versionName", packageInfo.versionName)
      @Suppress("DEPRECATION")
      responseObject.putInt("currentBuildNumber", packageInfo.versionCode)

    } catch (e: PackageManager.NameNotFoundException) {
      // Set null values when package info is not found
      responseObject.putNull("versionName")
      // The promise is resolved rather than rejected here, so JavaScript receives a map whose two
      // keys are both null.
      responseObject.putNull("currentBuildNumber")
    }

    promise.resolve(responseObject)
  }

  @ReactMethod
  fun getUUId(promise: Promise) {
    // A new random UUID string on each call; nothing is kept between calls.
    promise.resolve(UUID.randomUUID().toString())
  }

  companion object {
    const val NAME = "VersionInfo"
  }
}
