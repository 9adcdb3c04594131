/*
 * Base for dialog fragments. It opens a Dialog with the app's dialog theme, inflates the subclass
 * layout into a view field, and hands over to initView once that view exists. onAttach stores the
 * host as an AppCompatActivity, and onCreateView inflates the layout and asks the window for no
 * title. After that, onViewCreated calls initView, and onDestroyView ends with releaseResources.
 */
package me.galmevan.app.base.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.medupmessenger.R

abstract class BaseDialogFragment : DialogFragment() {
    @get:JvmName("getHostActivity")
    protected lateinit var activity : AppCompatActivity

    @get:JvmName("getBaseView")
    protected lateinit var view : View

    /**
     * Defaults to getLayoutId2, so a subclass may override either one.
     */
    protected open val layoutId: Int get() = getLayoutId2()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.Theme_Dialog)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        this.activity = activity as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout params are not applied.
        this.view = inflater.inflate(this.layoutId, null)
        val dialog = dialog
        // 1 = Window.FEATURE_NO_TITLE
        dialog?.window?.requestFeature(1)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initView()
    }

    protected abstract fun initView()

    open fun releaseResources() {}

    override fun onDestroyView() {
        super.onDestroyView()
        this.releaseResources()
    }

    companion object

    /**
     * The layout of the dialog, as the dialogs give it.
     */
    protected abstract fun getLayoutId2(): Int

    /**
     * The activity the dialog is attached to.
     */
    protected val hostActivity: AppCompatActivity
        @JvmName("requireHostActivity")
        get() = activity
}
