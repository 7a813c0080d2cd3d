package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/** The storage bucket at [url] (see the local replacement FirebaseStorage). */
fun Firebase.storage(url: String): FirebaseStorage = FirebaseStorage.getInstance(url)
