/*
 * Runs a place search against ApiService with the given coordinates and query on the io scheduler,
 * bound to the presenter's lifecycle. Results are passed to the view on the main thread through a
 * ProgressObserver.
 */
package me.galmevan.app.places

import app.chat.BasePresenter
import app.network.di.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.PlaceResponse
import me.galmevan.core.util.ProgressObserver

class PlacesPresenter2(private var apiHelper: ApiService): BasePresenter<PlacesView>(), PlacesPresenter {

    override var view: PlacesView? = super.view


    override fun searchPlaces(lat: Double, lng: Double, query: String, myPlacesOnly: Boolean) {
        val disposable = apiHelper.getPlaces(lat, lng, query)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ProgressObserver<ListDataResponse<PlaceResponse>>(getViewBase(), false) {
                    // Every response first calls showEmptyState. When data is present, the whole
                    // list goes to showPlaces and then each place goes to showPlace; null data
                    // leaves only the empty state.
                    override fun onNext(response: ListDataResponse<PlaceResponse>) {
                        getViewBase().showEmptyState()
                        response.data?.let { getViewBase().showPlaces(it) }
                        response.data?.forEach({
                            getViewBase().showPlace(it)
                        })
                    }
                })

        addDisposable(disposable)
    }

}
