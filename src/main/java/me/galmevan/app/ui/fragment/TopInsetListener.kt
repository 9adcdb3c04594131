/*
 * Window-insets listener that pushes a view below the status bar by setting its top margin.
 */
package me.galmevan.app.ui.fragment

import android.view.View
import android.view.WindowInsets
import me.galmevan.core.util.view.setTopMargin

val TOP_INSET_LISTENER = { v: View, insets: WindowInsets ->
    v.setTopMargin(insets.systemWindowInsetTop)
}
