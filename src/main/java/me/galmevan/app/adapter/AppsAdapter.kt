/*
 * Shows a list of App entries in a RecyclerView, one row per entry, inflated from view_item_apps.
 * The caller either replaces the whole list with setApps or appends one entry with addApp, and
 * both redraw every row. When a row is bound, taps on ordinary entries go to the optional
 * listener, while the entry whose appId is "see_more" opens AppsListActivity instead.
 */
package me.galmevan.app.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_item_apps.*
import me.galmevan.app.ui.activity.AppsListActivity
import me.galmevan.app.util.features.loadProfileImageSized
import me.galmevan.core.database.model.App

class AppsAdapter(
    private val listener: AppClickListener?
) : RecyclerView.Adapter<AppsAdapter.AppViewHolder>() {
    /**
     * The adapter owns this list. setApps copies the given entries into it, so later changes to
     * the caller's list do not show until setApps is called again.
     */
    private val apps = ArrayList<App>()


    override fun getItemCount(): Int = apps.size

    override fun onBindViewHolder(
        viewHolder: AppViewHolder,
        position: Int
    ) {
        viewHolder.bindData(apps[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.view_item_apps, viewGroup, false)
        return AppViewHolder(view)
    }

    fun setApps(apps:List<App>){
        this.apps.clear()
        this.apps.addAll(apps)
        notifyDataSetChanged()
    }

    /**
     * Appends at the end without checking for duplicates, so the same app can appear twice.
     */
    fun addApp(appData:App){
        this.apps.add(appData)
        notifyDataSetChanged()
    }

    inner class AppViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),LayoutContainer {

        fun bindData(app: App) {
            println("showApps bindData name : ${app.appName}")
            // The "see_more" entry opens the full app list instead of a single app
            if(app.appId=="see_more"){
                tv_apps_name.text=containerView.context.getString(R.string.see_more_app_button_text)
                iv_apps.setImageResource(R.drawable.ic_moreapps)
                iv_apps.setBackgroundResource(R.drawable.shape_rounded_8dp_grey)
                val resources = containerView.context.resources
                val frameSize = 12
                // Converts 12 dp to pixels. At density 2.0 this gives 24 px on each side, and
                // since toInt truncates, density 1.5 gives 18 px.
                val paddingPixels = (frameSize * resources.displayMetrics.density).toInt()
                iv_apps.setPadding(paddingPixels,paddingPixels,paddingPixels,paddingPixels)
                containerView.setOnClickListener {
                    it.context?.startActivity(Intent(it.context, AppsListActivity::class.java))
                }
            } else {
                tv_apps_name.text = app.appName
                iv_apps.loadProfileImageSized(app.appId)
                containerView.setOnClickListener {
                    listener?.onAppClick(app)
                }
            }
        }

    }

    interface AppClickListener{
        fun onAppClick(app:App)
    }

}
