package me.galmevan.app.dialogs.common

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.medupmessenger.R

class ConfirmationDialog : BaseConfirmationDialog() {

    companion object {
        @JvmOverloads
        fun create(
            activity: FragmentActivity,
            message: String
        ): ConfirmationDialog {

            // This is a single OK button with no listener, so the click only dismisses the dialog.
            val dialog = ConfirmationDialog()
            attachMessage(dialog, message)
            attachActivity(dialog, activity)

            dialog.positiveButtonText = activity.resources.getString(R.string.OK)
            dialog.positiveListener = null
            dialog.isCancelable = true
            return dialog
        }

        fun create(
            activity: FragmentActivity,
            message: String,
            negativeText: String,
            negativeFunction: ((DialogInterface, Int) -> Unit)?,
            positiveText: String,
            positiveFunction: (DialogInterface, Int) -> Unit
        ): ConfirmationDialog {

            val dialog = ConfirmationDialog()
            attachMessage(dialog, message)
            attachActivity(dialog, activity)

            dialog.negativeButtonText = negativeText
            // A null function leaves the negative button as a plain dismiss. A null
            // DialogInterface skips the call.
            dialog.negativeListener = NullCheckedClickListener(negativeFunction)
            dialog.positiveButtonText = positiveText
            // The positive function only runs with a non-null DialogInterface, matching the
            // negative wrapper.
            dialog.positiveListener = DialogInterface.OnClickListener { dialogInterface, which ->
                if (dialogInterface != null) {
                    positiveFunction(dialogInterface, which)
                }
            }
            dialog.isCancelable = true
            return dialog
        }

        /**
         * A dialog whose negative button reads [negativeText]; the caller sets that button's
         * listener and the positive button.
         */
        fun newInstance(negativeText: String, message: String, activity: FragmentActivity): ConfirmationDialog {
            val dialog = ConfirmationDialog()
            dialog.negativeButtonText = negativeText
            attachMessage(dialog, message)
            attachActivity(dialog, activity)
            return dialog
        }

        fun attachMessage(dialog: ConfirmationDialog, message: String) {
            dialog.message = message
        }

        fun attachActivity(dialog: ConfirmationDialog, activity: FragmentActivity) {
            dialog.hostActivity = activity
        }

        /**
         * A cancellable dialog with a Cancel button (which runs [negativeListener], or only
         * dismisses when it is null) and a [positiveText] button that runs [positiveListener].
         */
        fun create(
            message: String,
            positiveText: String,
            activity: FragmentActivity,
            negativeListener: DialogInterface.OnClickListener?,
            positiveListener: DialogInterface.OnClickListener
        ): ConfirmationDialog {
            val dialog = ConfirmationDialog()
            attachMessage(dialog, message)
            attachActivity(dialog, activity)
            dialog.negativeButtonText = activity.resources.getString(R.string.cancel)
            dialog.negativeListener = negativeListener
            dialog.positiveButtonText = positiveText
            dialog.positiveListener = positiveListener
            dialog.isCancelable = true
            return dialog
        }

        /**
         * A cancellable dialog whose [negativeButton] only dismisses and whose [positiveButton]
         * runs [listener].
         */
        fun newInstance(
            message: String,
            activity: FragmentActivity,
            positiveButton: String,
            negativeButton: String,
            listener: DialogInterface.OnClickListener
        ): ConfirmationDialog {
            val dialog = newInstance(negativeButton, message, activity)
            dialog.negativeListener = null
            dialog.positiveButtonText = positiveButton
            dialog.positiveListener = listener
            dialog.isCancelable = true
            return dialog
        }

        private class NullCheckedClickListener(private val function: ((DialogInterface, Int) -> Unit)?) :
            DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0?. let { function?.invoke(p0, p1) }
            }
        }

        /**
         * Shows a confirmation with a Cancel button that only closes it and a positive button
         * that runs [positiveFunction].
         */
        fun show(
            activity: FragmentActivity,
            message: String,
            positiveText: String,
            cancelable: Boolean,
            positiveFunction: (DialogInterface, Int) -> Unit
        ): ConfirmationDialog {
            val dialog = create(activity, message, activity.getString(R.string.cancel), null, positiveText, positiveFunction)
            dialog.isCancelable = cancelable
            dialog.show()
            return dialog
        }

        /**
         * Shows a confirmation whose positive button reads [positiveText]; the Cancel button runs
         * [negativeListener] when one is given and otherwise only closes the dialog.
         */
        fun buildDialog(
            activity: FragmentActivity,
            message: String,
            positiveText: String,
            negativeListener: DialogInterface.OnClickListener?,
            positiveListener: DialogInterface.OnClickListener
        ): ConfirmationDialog {
            val dialog = newInstance(activity.getString(R.string.cancel), message, activity)
            dialog.negativeListener = negativeListener
            dialog.positiveButtonText = positiveText
            dialog.positiveListener = positiveListener
            dialog.isCancelable = true
            dialog.show()
            return dialog
        }

        /** Starts a dialog built step by step; [Builder.show] shows it. */
        fun newInstance(): Builder = Builder(ConfirmationDialog())

        /** A dialog with [message] over [activity]; the caller sets its buttons and shows it. */
        fun newInstance(message: String, activity: FragmentActivity): Builder =
            newInstance().attachMessage(message).attachActivity(activity)

        /** [message] with a single OK button that only closes it, as [create] makes it. */
        fun newInstance(activity: FragmentActivity, message: String): ConfirmationDialog = create(activity, message)

        /** [message] with a [positiveText] button; the caller attaches the activity and the listeners. */
        fun newInstance(message: String, positiveText: String): Builder =
            newInstance().attachMessage(message).setPositiveButtonText(positiveText)

        /** A dialog with [message] over [activity], set up by [setup]; the caller shows it. */
        fun newInstance(message: String, activity: FragmentActivity, setup: Builder.() -> Unit): Builder =
            newInstance(message, activity).apply(setup)
    }

    /** Sets up a [ConfirmationDialog] one part at a time. */
    class Builder(private val dialog: ConfirmationDialog) {
        fun attachMessage(message: String): Builder = apply { ConfirmationDialog.attachMessage(dialog, message) }

        fun attachActivity(activity: FragmentActivity): Builder = apply { ConfirmationDialog.attachActivity(dialog, activity) }

        fun setNegativeButtonText(text: String?): Builder = apply { dialog.negativeButtonText = text }

        fun setNegativeListener(listener: DialogInterface.OnClickListener?): Builder = apply { dialog.negativeListener = listener }

        fun setPositiveButtonText(text: String?): Builder = apply { dialog.positiveButtonText = text }

        fun setPositiveListener(listener: DialogInterface.OnClickListener?): Builder = apply { dialog.positiveListener = listener }

        fun setCancelable(cancelable: Boolean): Builder = apply { dialog.isCancelable = cancelable }

        fun setCancelableDialog(cancelable: Boolean): Builder = setCancelable(cancelable)

        fun show(): ConfirmationDialog {
            dialog.show()
            return dialog
        }

        fun setNegativeText(text: String?): Builder = setNegativeButtonText(text)

        fun setPositiveText(text: String?): Builder = setPositiveButtonText(text)

        fun setNegativeButtonListener(listener: DialogInterface.OnClickListener?): Builder = setNegativeListener(listener)

        fun setPositiveButtonListener(listener: DialogInterface.OnClickListener?): Builder = setPositiveListener(listener)

        fun setDialogCancelable(cancelable: Boolean): Builder = setCancelable(cancelable)

        fun showDialog(): ConfirmationDialog = show()
    }

    interface ConfirmCallback {
    }

    interface DismissCallback {
    }

    /**
     * The message, buttons and listeners live in fields, which a dialog that Android re-creates
     * (after a rotation, say) no longer has, so such a dialog closes instead of showing empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * A button is added only when its text is non-null, so the one-message create() shows OK
     * alone. The title is always the app name.
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val builder =
            AlertDialog.Builder(requireContext(), R.style.MyDialogTheme)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage(message)
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, positiveListener)
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, negativeListener)
        }

        val dialog = builder.create()

        return dialog
    }

    /** Starts setting this dialog up step by step with its message; the builder shows it. */
    fun attachMessage(message: String): Builder = Builder(this).attachMessage(message)
}

/**
 * Shows a confirmation reading [message] with a positive button [positiveText] that runs
 * [positiveListener] and a negative button [negativeText] that only closes the dialog.
 */
fun ConfirmationDialog.Companion.showConfirmation(
        message: String,
        positiveText: String,
        negativeText: String,
        activity: FragmentActivity,
        positiveListener: DialogInterface.OnClickListener
): ConfirmationDialog = newInstance()
        .attachMessage(message)
        .attachActivity(activity)
        .setNegativeButtonText(negativeText)
        .setPositiveButtonText(positiveText)
        .setPositiveListener(positiveListener)
        .show()

// Further ways the screens build and show a ConfirmationDialog, over the companion's own.

/**
 * Shows at once a cancellable confirmation of [message] with a Cancel button that only closes it
 * and a [positiveText] button that runs [listener].
 */
fun ConfirmationDialog.Companion.showWithPositiveAction(
    activity: FragmentActivity,
    message: String,
    positiveText: String,
    listener: DialogInterface.OnClickListener
): ConfirmationDialog {
    val dialog = create(message, positiveText, activity, null, listener)
    dialog.show()
    return dialog
}

/**
 * A cancellable dialog over [context] with up to three labels: [negativeButton] closes it,
 * [neutralButton] (this dialog has two buttons, so it stands in for a missing negative one) closes
 * it too, and [positiveButton] runs [positiveAction] with the dialog.
 */
fun ConfirmationDialog.Companion.create(
    context: FragmentActivity,
    message: String,
    negativeButton: String?,
    neutralButton: String?,
    positiveButton: String,
    positiveAction: (DialogInterface, Int) -> Unit
): ConfirmationDialog {
    val dialog = ConfirmationDialog()
    attachMessage(dialog, message)
    attachActivity(dialog, context)
    dialog.negativeButtonText = negativeButton ?: neutralButton
    dialog.negativeListener = null
    dialog.positiveButtonText = positiveButton
    dialog.positiveListener = DialogInterface.OnClickListener { dialogInterface, which ->
        if (dialogInterface != null) positiveAction(dialogInterface, which)
    }
    dialog.isCancelable = true
    return dialog
}

/** Builds a dialog from the settings [spec] gives; it needs the activity it is shown over. */
fun ConfirmationDialog.Companion.build(spec: ConfirmationDialogSpec.() -> Unit): ConfirmationDialog {
    val settings = ConfirmationDialogSpec().apply(spec)
    val host = requireNotNull(settings.activity) { "A confirmation dialog needs the activity it is shown over" }
    val dialog = ConfirmationDialog()
    attachMessage(dialog, settings.message ?: "")
    attachActivity(dialog, host)
    dialog.positiveButtonText = settings.positiveButtonText
    dialog.positiveListener = settings.listeners.positive
    dialog.negativeButtonText = settings.negativeButtonText
    dialog.negativeListener = settings.listeners.negative
    dialog.isCancelable = true
    return dialog
}

/** What ConfirmationDialog.build reads: the texts, the activity and (in listenerRemaining) the listeners. */
class ConfirmationDialogSpec {
    var message: String? = null
    var positiveButtonText: String? = null
    var negativeButtonText: String? = null
    var activity: FragmentActivity? = null
    internal val listeners = Listeners()

    /** Sets the button listeners; the rest of the dialog is set as plain properties. */
    fun listenerRemaining(setup: Listeners.() -> Unit) {
        listeners.setup()
    }

    class Listeners {
        internal var positive: DialogInterface.OnClickListener? = null
        internal var negative: DialogInterface.OnClickListener? = null

        /** Runs [action] on the positive button, with the dialog (null once it is gone). */
        fun positiveListener(action: (DialogInterface?, Int) -> Unit) {
            positive = DialogInterface.OnClickListener { dialog, which -> action(dialog, which) }
        }

        /** Runs [action] on the negative button, with the dialog (null once it is gone). */
        fun negativeListener(action: (DialogInterface?, Int) -> Unit) {
            negative = DialogInterface.OnClickListener { dialog, which -> action(dialog, which) }
        }
    }
}

/** Shows the dialog (it needs its activity attached). */
fun ConfirmationDialog.showDialog() = show()
