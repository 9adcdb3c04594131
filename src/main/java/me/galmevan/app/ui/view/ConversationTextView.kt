/*
 * An AppCompatTextView with no added behaviour; each constructor passes its arguments unchanged to
 * the matching superclass constructor, for code or XML inflation.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class ConversationTextView : AppCompatTextView {

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle)
}
