/*
 * Shows a tutorial card with an image, a title, a description and one button that closes it. The
 * fragment's tag picks the content. "INVITE_MEMBER_TUTORIAL_STATE" gets one image and text set,
 * and any other tag, null included, gets the board set. The button goes through acknowledge, which
 * counts the close and then dismisses.
 */
package me.galmevan.app.dialogs

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.medupmessenger.R
import com.medupmessenger.R.id as ViewIds

class TutorialDialogFragment :  DialogFragment() {
    private var dismissCount = 0

    fun acknowledge() {
        dismissCount++
        dismiss()
    }

    /**
     * The dialog takes the app's Theme_Dialog style instead of the default DialogFragment look.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(activity, R.style.Theme_Dialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_tutorial, null)
        // This asks for a window with no title. It runs in onCreateView, before the framework sets
        // the returned view as the dialog's content, and requestFeature has to come before that.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tag is the one the caller passed when showing this fragment, so it alone decides
        // which texts appear.
        when (tag) {
            "INVITE_MEMBER_TUTORIAL_STATE" -> {
                view.findViewById<ImageView>(ViewIds.imgTutorial)!!.setImageResource(R.drawable.ic_creatediscussion)
                view.findViewById<TextView>(ViewIds.txtTitle)!!.text = getString(R.string.invite_members)
                view.findViewById<TextView>(ViewIds.txtDescription)!!.text =
                    getString(R.string.invite_member_tutorial_description)
            }
            else -> {
                view.findViewById<ImageView>(ViewIds.imgTutorial)!!.setImageResource(R.drawable.ic_invitemembers_tutorial)
                view.findViewById<TextView>(ViewIds.txtTitle)!!.text = getString(R.string.create_board_toolbar_title)
                view.findViewById<TextView>(ViewIds.txtDescription)!!.text =
                    getString(R.string.board_tutorial_description)
            }
        }

        view.findViewById<Button>(ViewIds.btnAction)!!.setOnClickListener {
            acknowledge()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
