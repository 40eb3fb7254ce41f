// Stand-in for the Firebase KTX entry point (Firebase.crashlytics).
package com.google.firebase.ktx

object Firebase
