/*
 * Base for bottom-sheet fragments whose subclasses supply only a layout id and a setup hook. The
 * attached context is kept when it is an AppCompatActivity, the layout is inflated into the view
 * property in onCreateView, and initView then runs from onViewCreated, so subclasses can use both
 * view and hostActivity there. The dialog is built with the style returned by getTheme.
 */
package me.galmevan.app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.medupmessenger.R

abstract class BaseBottomSheetDialog(): BottomSheetDialogFragment() {

    companion object {
    }
    private var activity: AppCompatActivity? = null

    // Renamed on the JVM so it does not clash with Fragment.getView()
    @get:JvmName("getView_")
    protected lateinit var view: View

    protected val hostActivity: AppCompatActivity?
        @JvmName("getActivity_")
        get() = activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an AppCompatActivity leaves hostActivity null rather than throwing.
        activity = context as? AppCompatActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored before returning so that initView, called later from onViewCreated, can read it.
        view = inflater.inflate(getLayoutId(), null)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView()
}
