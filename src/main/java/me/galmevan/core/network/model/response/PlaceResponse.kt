package me.galmevan.core.network.model.response

/**
 * 地點 Response
 */
data class PlaceResponse(
    // 該地點名字
    var name: String? = null,
    // 該地點的配圖
    var icon: String? = null,
    // 該地點的網址
    var url: String? = null,
    // 該地點的地理定位資訊
    var location: Location? = null,
    // 該地點的類型
    var type: Int = 0
) {
    /**
     * 該地點的地理資訊
     */
    data class Location(
        // 該地點的緯度
        var latitude: Double = 0.0,
        // 該地點的經度
        var longitude: Double = 0.0,
        // 該地點的字串式(文字)地址
        var address: List<String>? = null
    ) {
        // toString method 請勿更動
        override fun toString(): String {
            // Unset coordinates print as 0.0; address prints as a list, e.g. [a, b].
            return "Location(latitude=$latitude, longitude=$longitude, address=$address)"
        }
    }

    // toString method 請勿更動
    override fun toString(): String {
        // location is printed through Location.toString, so its full nested text appears inline.
        return "PlaceResponse(name=$name, icon=$icon, url=$url, location=$location, type=$type)"
    }
}
