/*
 * A LinearLayout with no behaviour of its own; its three constructors forward to LinearLayout's,
 * so code or XML inflation can create it.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class ConversationRow : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
