/*
 * Callback that reports the chosen photo source, or null for none.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

interface UploadProfilePhotoListener {

    fun upload(type: UploadPhotoType?)

    enum class UploadPhotoType {
        CAMERA,
        GALLERY
    }
}
