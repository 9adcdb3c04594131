/*
 * Declares a class taking three strings, with an empty companion object.
 */
package me.galmevan.app.ui.view.imagepicker

class ImagePathHolder(imageName: String, directory: String, rawDirectory: String) {

    companion object
}
