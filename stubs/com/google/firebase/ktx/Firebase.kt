package com.google.firebase.ktx

/** Stand-in for the Firebase Kotlin entry point, which the storage extension hangs off. */
object Firebase
