/*
 * Supplies language data in two forms: a fixed list of code and name pairs built in code, and a
 * code-to-name map parsed from a JSON asset with Moshi. The map is read lazily on first request
 * and stored in a field shared by every caller, including the nested LanguageNames accessors and
 * the instance property. Once a load has produced a map, or failed with an IOException, later
 * calls reuse the stored map without opening the asset again. A Context is needed only to reach
 * the app's assets.
 */
package me.galmevan.app.util

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import me.galmevan.core.database.model.LanguageData
import okio.Okio
import java.io.IOException
import java.util.HashMap

/**
 * A helper class for managing languages. You can get a list of languages or the language map from the lang_map.json asset.
 * @constructor Creates the LanguageHelper and inits the moshi object.
 */
object LanguageHelper {
    /**
     * Asset path relative to the assets root, handed to AssetManager.open when the map is first
     * loaded.
     */
    private const val mapFileName = "lang_map.json"

    /**
     * Built once when the object initialises and reused for every adapter lookup, so repeated
     * loads don't rebuild Moshi's adapter factories.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Null means the asset has not been loaded yet; loadLanguageMap is the only writer, and all
     * LanguageNames calls read through it.
     */
    private var cachedMap : Map<String, String>? = null

    /**
     * Retrieves a list of languages.
     */
    fun getLanguages(): List<LanguageData> {
            // A new list is built on each call and ordered by English display name, so callers can
            // show it directly without sorting; it does not read the JSON asset.
            return listOf(
                LanguageData("af", "Afrikaans"),
                LanguageData("sq", "Albanian"),
                LanguageData("am", "Amharic"),
                LanguageData("ar", "Arabic"),
                LanguageData("hy", "Armenian"),
                LanguageData("az", "Azerbaijani"),
                LanguageData("eu", "Basque"),
                LanguageData("be", "Belarusian"),
                LanguageData("bn", "Bengali"),
                LanguageData("bs", "Bosnian"),
                LanguageData("bg", "Bulgarian"),
                LanguageData("ca", "Catalan"),
                LanguageData("ceb", "Cebuano"),
                LanguageData("ny", "Chichewa"),
                LanguageData("zh-cn", "Chinese Simplified"),
                LanguageData("zh-tw", "Chinese Traditional"),
                LanguageData("co", "Corsican"),
                LanguageData("hr", "Croatian"),
                LanguageData("cs", "Czech"),
                LanguageData("da", "Danish"),
                LanguageData("nl", "Dutch"),
                LanguageData("en", "English"),
                LanguageData("eo", "Esperanto"),
                LanguageData("et", "Estonian"),
                LanguageData("tl", "Filipino"),
                LanguageData("fi", "Finnish"),
                LanguageData("fr", "French"),
                LanguageData("fy", "Frisian"),
                LanguageData("gl", "Galician"),
                LanguageData("ka", "Georgian"),
                LanguageData("de", "German"),
                LanguageData("el", "Greek"),
                LanguageData("gu", "Gujarati"),
                LanguageData("ht", "Haitian Creole"),
                LanguageData("ha", "Hausa"),
                LanguageData("haw", "Hawaiian"),
                LanguageData("iw", "Hebrew"),
                LanguageData("hi", "Hindi"),
                LanguageData("hmn", "Hmong"),
                LanguageData("hu", "Hungarian"),
                LanguageData("is", "Icelandic"),
                LanguageData("ig", "Igbo"),
                LanguageData("id", "Indonesian"),
                LanguageData("ga", "Irish"),
                LanguageData("it", "Italian"),
                LanguageData("ja", "Japanese"),
                LanguageData("jw", "Javanese"),
                LanguageData("kn", "Kannada"),
                LanguageData("kk", "Kazakh"),
                LanguageData("km", "Khmer"),
                LanguageData("ko", "Korean"),
                LanguageData("ku", "Kurdish (Kurmanji)"),
                LanguageData("ky", "Kyrgyz"),
                LanguageData("lo", "Lao"),
                LanguageData("la", "Latin"),
                LanguageData("lv", "Latvian"),
                LanguageData("lt", "Lithuanian"),
                LanguageData("lb", "Luxembourgish"),
                LanguageData("mk", "Macedonian"),
                LanguageData("mg", "Malagasy"),
                LanguageData("ms", "Malay"),
                LanguageData("ml", "Malayalam"),
                LanguageData("mt", "Maltese"),
                LanguageData("mi", "Maori"),
                LanguageData("mr", "Marathi"),
                LanguageData("mn", "Mongolian"),
                LanguageData("my", "Myanmar (Burmese)"),
                LanguageData("ne", "Nepali"),
                LanguageData("no", "Norwegian"),
                LanguageData("ps", "Pashto"),
                LanguageData("fa", "Persian"),
                LanguageData("pl", "Polish"),
                LanguageData("pt", "Portuguese"),
                LanguageData("ma", "Punjabi"),
                LanguageData("ro", "Romanian"),
                LanguageData("ru", "Russian"),
                LanguageData("sm", "Samoan"),
                LanguageData("gd", "Scots Gaelic"),
                LanguageData("sr", "Serbian"),
                LanguageData("st", "Sesotho"),
                LanguageData("sn", "Shona"),
                LanguageData("sd", "Sindhi"),
                LanguageData("si", "Sinhala"),
                LanguageData("sk", "Slovak"),
                LanguageData("sl", "Slovenian"),
                LanguageData("so", "Somali"),
                LanguageData("es", "Spanish"),
                LanguageData("su", "Sundanese"),
                LanguageData("sw", "Swahili"),
                LanguageData("sv", "Swedish"),
                LanguageData("tg", "Tajik"),
                LanguageData("ta", "Tamil"),
                LanguageData("te", "Telugu"),
                LanguageData("th", "Thai"),
                LanguageData("tr", "Turkish"),
                LanguageData("uk", "Ukrainian"),
                LanguageData("ur", "Urdu"),
                LanguageData("uz", "Uzbek"),
                LanguageData("vi", "Vietnamese"),
                LanguageData("cy", "Welsh"),
                LanguageData("xh", "Xhosa"),
                LanguageData("yi", "Yiddish"),
                LanguageData("yo", "Yoruba"),
                LanguageData("zu", "Zulu")
            )
    }

    /**
     * Returns the code-to-name map from the asset, parsing it only while nothing is cached; for
     * example, a first call reads and stores the map, and a second call returns that same instance
     * straight away.
     */
    fun loadLanguageMap(context: Context): Map<String, String> {
        if (cachedMap == null) {
            // The adapter is requested for the concrete Map<String, String> type, but Kotlin sees
            // it as Map<*, *>, which is why the parse result is cast below.
            val jsonAdapter = moshi.adapter<Map<*, *>>(Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            ))
            try {
                // Wraps the asset stream in a buffered Okio source, the input type Moshi's
                // fromJson reads from.
                val input = Okio.buffer(Okio.source(context.assets.open(mapFileName)))
                // The cast is unchecked; it relies on the adapter's declared String key and value
                // types.
                val map = jsonAdapter.fromJson(input) as Map<String, String>?
                cachedMap = map
                // Closed only after parsing has finished, since fromJson reads from the stream as
                // it goes.
                input.close()
            } catch (ex: IOException) {
                // Logs the failure with its stack trace through Timber instead of passing it on to
                // the caller.
                timber.log.Timber.e(ex)
                // Storing an empty map on failure means callers get an empty lookup rather than an
                // exception, and the asset is not retried on later calls.
                cachedMap = HashMap<String, String>()
            }
        }
        // The cached map is returned, so every caller shares one map instance.
        return cachedMap!!
    }

    /**
     * The helper itself, for callers that reach it as LanguageHelper.instance.
     */
    val instance: LanguageHelper
        get() = this

    /**
     * Language names by code (the lang_map.json map), as the message rows read them for the
     * "translated from" notice.
     */
    object LanguageNames {
        /**
         * Delegates to loadLanguageMap, so it shares the same cache and first-load behaviour.
         */
        fun fromContext(context: Context): Map<String, String> = loadLanguageMap(context)

        /**
         * Same result as fromContext; both names reach the one cached map.
         */
        fun get(context: Context): Map<String, String> = loadLanguageMap(context)
    }
}
