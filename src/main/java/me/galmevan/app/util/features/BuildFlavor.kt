/*
 * Resolves flavor-dependent values for the app: colors, visibility ints, URLs, texts, intents and
 * feature flags. Values that vary by more than a plain boolean are picked through
 * FlavorSelector.resolveByFlavor with a FlavorChooser. Its getPartnerValue runs on
 * "medupmessenger" builds and its getDefaultValue on all others, so a chooser that supplies only a
 * default serves partner builds too. The generic path is selectByFlavor, which wraps a key and two
 * values in FlavorValueSupplier, and there [first] wins only when the key equals the key that
 * build compares with. Properties are set once, when the object is first used, while the functions
 * build a fresh chooser from their arguments on each call.
 */
package me.galmevan.app.util.features

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.Window
import android.view.WindowManager
import com.medupmessenger.R
import me.galmevan.app.ui.activity.FigurProfileActivity
import me.galmevan.app.ui.activity.TeamIDCheckActivity
import me.galmevan.app.ui.activity.UserProfileActivity
import me.galmevan.app.ui.fragment.VideoPreviewFragment2
import me.galmevan.core.database.model.User
import me.galmevan.core.util.view.visibilityGone as gone
import me.galmevan.core.util.view.visibilityInvisible as invisible
import me.galmevan.core.util.view.visibilityVisible as visible
import java.io.File
import java.util.regex.Pattern

object BuildFlavor {

    // --- Flavor Flags ---
    private inline val partnerFlag get() = FlavorSelector.partnerFlag
    /**
     * These inline getters read FlavorSelector's vals on every access; those vals are fixed once
     * per run, so the flags never change while the app runs.
     */
    private inline val communityFlag get() = FlavorSelector.communityFlag
    private inline val mainFlag get() = FlavorSelector.mainFlagValue

    // --- Feature Flags (int-scale) ---
    private fun resolveInt(first: String): Int = selectByFlavor(
            flavor = first,
            first = gone(),
            second = visible()
    )

    // Partner builds compare [flavor] with their own key, all other builds with the main key
    private fun <T> selectByFlavor(flavor: String, first: T, second: T): T {
        // A key that matches neither compared key never picks [first]. For example, "bukasuara"
        // equals neither "medupmessenger" nor "galmevan", so every build gets [second].
        return FlavorSelector.resolveByFlavor(FlavorValueSupplier(flavor, first, second))
    }

    val legacyLayoutEnabled = false
    val guestModeEnabled = false
    val debugMenuEnabled = false

    /**
     * By the rule in selectByFlavor, "bukasuara" matches neither compared key, so every build gets
     * R.color.white here.
     */
    val backgroundColor = selectByFlavor(
            flavor = "bukasuara",
            first = R.color.colorBlack,
            second = R.color.white
    )
    /**
     * resolveInt passes gone as first and visible as second; since "bukasuara" never matches, this
     * is visible on every build.
     */
    private val communityVisibility get() = resolveInt("bukasuara")
    /**
     * Community builds get true, and every other build gets null rather than false.
     */
    val defaultRoleFlag: Boolean? =
            if (communityFlag) true else null
    val followEnabled = communityFlag
    val feedEnabled = !partnerFlag

    /**
     * Partner builds compare [flavor] with "medupmessenger", other builds with "galmevan". A
     * match gives visible; otherwise invisible when [useInvisible] is set, else gone.
     */
    private fun selectIntForFlag(flavor: String, useInvisible: Boolean): Int {
        return selectByFlavor(
            flavor = flavor,
            first = visible(),
            second = if (useInvisible) invisible() else gone()
        )
    }

    // --- Media Storage ---
    fun getStoragePath(context: Context): String = selectByFlavor(
         flavor = "bukasuara",
         first = File(context.filesDir, "Lantern").path,
         second = Environment.getExternalStorageDirectory().toString() + File.separator + "Brightdesk"
    )

    /**
     * Partner builds get the first URL and all others the second. Both branches return String
     * literals, so the cast of the CharSequence result to String holds; the URL, email and title
     * values below work the same way.
     */
    val termsUrl = FlavorSelector.resolveByFlavor(
        object : FlavorChooser<CharSequence> {
            override fun getPartnerValue(): CharSequence {
                return "https://orbit-chat.example/term-of-service#syarat-dan-ketentuan"
            }

            override fun getDefaultValue(): CharSequence {
                return "https://www.brightdesk.example/terms-of-service?body-only=true"
            }
        }
    ) as String
    val privacyUrl = FlavorSelector.resolveByFlavor(
        object : FlavorChooser<CharSequence> {
            override fun getPartnerValue(): CharSequence {
                return "https://orbit-chat.example/privacy-policy#kebijakan-privasi"
            }

            override fun getDefaultValue(): CharSequence {
                return "https://brightdesk.example/privacy-policy?body-only=true"
            }
        }
    ) as String

    // --- Contact/Support ---
    val supportEmail = FlavorSelector.resolveByFlavor(
        object : FlavorChooser<CharSequence> {
            override fun getPartnerValue(): CharSequence {
                return "orbit.official@mail.example"
            }

            override fun getDefaultValue(): CharSequence {
                return "hello@brightdesk.example"
            }
        }
    ) as String
    val helpTitle = FlavorSelector.resolveByFlavor(
        object : FlavorChooser<CharSequence> {
            override fun getPartnerValue(): CharSequence {
                return "Orbit Chat - Bantuan"
            }

            override fun getDefaultValue(): CharSequence {
                return "Brightdesk Android - Help"
            }
        }
    ) as String

    // --- Resource Resolvers ---
    val primaryColor = communityVisibility
    /**
     * Again "bukasuara" never matches, so every build gets R.color.colorButtonText; darkGreyColor
     * below likewise always gets R.color.darkGrey.
     */
    val buttonTextColor = selectByFlavor(
        flavor = "bukasuara",
        first = R.color.colorWhitelabel,
        second = R.color.colorButtonText
    )
    val darkGreyColor = selectByFlavor(
        flavor = "bukasuara",
        first = R.color.colorWhitelabel,
        second = R.color.darkGrey
    )

    /**
     * With "galmevan", partner builds get gone (invisible for mainInvisibleSetting). Every other
     * build gets visible, because the default branch matches "galmevan".
     */
    val mainSetting = selectMainInt()
    val mainInvisibleSetting = selectMainInt(true)
    val cameraEnabled = mainFlag

    private fun selectMainInt(useInvisible: Boolean = false): Int {
        return selectIntForFlag("galmevan", useInvisible)
    }

    // --- Application Name (String Builder) ---
    val appLabel : CharSequence = FlavorSelector.resolveByFlavor(
        object : FlavorChooser<CharSequence> {
            // appLabel keeps the CharSequence from buildSpans as it is, rather than casting it to
            // String like the values above.
            override fun getPartnerValue(): CharSequence {
                return buildSpans(PartnerTitle).toCharSequence()
            }

            override fun getDefaultValue(): CharSequence {
                return buildSpans(MainTitle).toCharSequence()
            }
        }
    )

    /**
     * Partner builds get 1; all others get 2, because the default branch compares with
     * "galmevan".
     */
    val accentStyle = selectByFlavor(
        flavor = "medupmessenger",
        first = 1,
        second = 2
    )
    val premiumDisabled = !partnerFlag

    // --- UI Visibility Flags ---
    val switchableThemeEnabled = communityFlag
    val compactMode = mainFlag

    /**
     * The summary field of signup is left out on partner builds, where the summary is a role
     * field shown only for verified members (see RoleColorSupplier).
     */
    val loginEnabled = !partnerFlag

    /**
     * Partner builds run in patient mode: unverified members who are not admins are listed as
     * patients.
     */
    fun isPatientMode(): Boolean = partnerFlag

    /**
     * Partner builds keep message text from being copied out, as they keep the screen from
     * capture (applySecureFlag).
     */
    fun canCopyMessages(): Boolean = !partnerFlag

    /**
     * forwardingDisabled is !communityFlag, so forwarding is offered only on "bukasuara" builds.
     * Because this is a function, it reads the field at call time, after the object has finished
     * initializing.
     */
    fun canForwardMessages(): Boolean = !forwardingDisabled

    /**
     * Whether the board member list offers adding members. Partner builds don't, as their board
     * creation offers no member picker either (premiumDisabled).
     */
    fun dialogOnMemberClick(): Boolean = premiumDisabled

    /**
     * Passed to buildSpans for partner builds: the builder gets "Orbit" through
     * bold(PartnerTextAppender), then " Chat", so the text reads "Orbit Chat".
     */
    object PartnerTitle : Function1<SpanBuilder, Unit> {
        object PartnerTextAppender : Function1<SpanBuilder, Unit> {
            override fun invoke(builder: SpanBuilder) {
                builder.addText("Orbit")
            }
        }

        fun appendTitle(builder: SpanBuilder) {
            builder.bold(PartnerTextAppender)
            builder.addText(" Chat")
        }

        override fun invoke(builder: SpanBuilder) {
            appendTitle(builder)
        }
    }

    /**
     * Follows the same pattern for other builds: "bright" goes through bold(MainTextAppender) and
     * "desk" follows, so the text reads "brightdesk".
     */
    object MainTitle : Function1<SpanBuilder, Unit> {
        object MainTextAppender : Function1<SpanBuilder, Unit> {
            override fun invoke(builder: SpanBuilder) {
                builder.addText("bright")
            }
        }

        fun appendTitle(builder: SpanBuilder) {
            builder.bold(MainTextAppender)
            builder.addText("desk")
        }

        override fun invoke(builder: SpanBuilder) {
            appendTitle(builder)
        }
    }

    // --- Security ---

    fun applySecureFlag(window: Window) {
        // Screen content is protected from capture only on partner builds
        if (partnerFlag) {
            // Passing FLAG_SECURE as both value and mask changes only that bit and leaves the
            // window's other flags as they are.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * TeamIdCheckIntentSupplier overrides only the default, so partner builds fall back to it and
     * every build opens TeamIDCheckActivity.
     */
    fun createTeamIdCheckIntent(context: Context): Intent =
        FlavorSelector.resolveByFlavor(TeamIdCheckIntentSupplier(context))

    fun getRoleLabel(flavor: Boolean?): String {
        return FlavorSelector.resolveByFlavor(RoleLabelSupplier(flavor))
    }

    fun resolveIdPatternValue(value: String?): Int {
        return FlavorSelector.resolveByFlavor(PartnerIdPatternSupplier(value))
    }

    fun createProfileIntent(context: Context, user: User): Intent {
        return FlavorSelector.resolveByFlavor(ProfileIntentSupplier(context, user))
    }

    fun createFigurProfileIntent(context: Context, userId: String): Intent {
        return FlavorSelector.resolveByFlavor(FigurProfileIntentSupplier(context, userId))
    }

    fun selectColorForRoles(lecturer: Boolean?, student: Boolean?): Int {
        return FlavorSelector.resolveByFlavor(RoleColorSupplier(lecturer, student))
    }

    fun isUserVerified(user: User): Boolean {
        return FlavorSelector.resolveByFlavor(VerifiedUserSupplier(user))
    }

    fun isBooleanFlagSet(flag: Boolean?): Boolean {
        return FlavorSelector.resolveByFlavor(BooleanTrueSupplier(flag))
    }

    /**
     * Partner builds get true only for a true [flag], so null counts as false there; other builds
     * get true whatever [flag] is.
     */
    class BooleanTrueSupplier(private val flag: Boolean?) : FlavorChooser<Boolean> {
        override fun getPartnerValue(): Boolean = flag == true

        override fun getDefaultValue(): Boolean = true
    }

    class TeamIdCheckIntentSupplier(private val context: Context) : FlavorChooser<Intent> {
        override fun getDefaultValue(): Intent = Intent(context, TeamIDCheckActivity::class.java)
    }

    /**
     * Example with flavor "galmevan": partner builds return second, other builds return first.
     */
    class FlavorValueSupplier<T>(
        private val flavor: String,
        private val first: T,
        private val second: T
    ) : FlavorChooser<T> {

        override fun getPartnerValue(): T {
            return if (flavor == "medupmessenger") first else second
        }

        override fun getDefaultValue(): T {
            return if (flavor == "galmevan") first else second
        }
    }

    class PartnerIdPatternSupplier(private val value: String?) : FlavorChooser<Int> {
        override fun getPartnerValue(): Int {
            // Both splits use the first "@", and with no "@" each returns the whole string, so a
            // value without "@" has a domain equal to itself and fails the domain test.
            val idValue = value?.substringBefore("@")
            val mailDomain = value?.substringAfter("@")
            val idRegex = "^[0-9]*$"
            val pattern = Pattern.compile(idRegex)
            // A null value becomes an empty id, which matches the pattern, but its domain stays
            // null and fails the comparison, so null gives gone.
            val matcher = pattern.matcher(idValue ?: "")

            return if (FlavorSelector.partnerFlag && matcher.find() && mailDomain == "orbitchat.example") {
                visible()
            } else {
                gone()
            }
        }

        override fun getDefaultValue(): Int = gone()
    }

    /**
     * Partner builds get "Jabatan" for true and "No. RM" for false or null; other builds get "Bio"
     * whatever the argument is.
     */
    class RoleLabelSupplier(private val flavor: Boolean?) : FlavorChooser<String> {
        override fun getPartnerValue(): String {
            return if (flavor == true) {
                "Jabatan"
            } else {
                "No. RM"
            }
        }

        override fun getDefaultValue(): String = "Bio"
    }

    class RoleColorSupplier(private val lecturer: Boolean?, private val student: Boolean?) : FlavorChooser<Int> {
        /**
         * A null role counts as not set, and either role being true gives visible. For example,
         * (null, true) gives visible and (false, null) gives gone.
         */
        override fun getPartnerValue(): Int = if (lecturer == true||student == true) visible() else gone()

        override fun getDefaultValue(): Int = visible()
    }

    class ProfileIntentSupplier(private val context: Context, private val user: User) : FlavorChooser<Intent> {
        /**
         * On partner builds a blocked user opens UserProfileActivity and any other user opens
         * FigurProfileActivity; other builds always open FigurProfileActivity.
         */
        override fun getPartnerValue(): Intent {
            return if (!user.isBlocked)
                FigurProfileActivity.createIntent(context, user)
            else
                UserProfileActivity.createIntent(context, user)
        }

        override fun getDefaultValue(): Intent = FigurProfileActivity.createIntent(context, user)
    }

    /**
     * Only partner builds consult user.isVerified; every other build treats each user as verified.
     */
    class VerifiedUserSupplier(private val user: User) : FlavorChooser<Boolean> {
        override fun getPartnerValue(): Boolean = user.isVerified

        override fun getDefaultValue(): Boolean = true
    }

    /**
     * Both branches build the same intent, so the result is identical on every build.
     */
    class FigurProfileIntentSupplier(private val context: Context, private val userId: String) : FlavorChooser<Intent> {
        override fun getPartnerValue(): Intent {
            return FigurProfileActivity.createIntentForUserId(context, userId)
        }

        override fun getDefaultValue(): Intent = FigurProfileActivity.createIntentForUserId(context, userId)
    }

    // --- Feature Flags ---
    val betaDisabled = !communityFlag
    /**
     * Each flag in this group is communityFlag or its negation. On "bukasuara" builds every
     * *Enabled flag is true and every *Disabled flag is false; on all other builds it is the
     * reverse.
     */
    val compactModeDisabled = !communityFlag
    val stickersDisabled = !communityFlag
    val mentionsDisabled = !communityFlag
    val groupsDisabled = !communityFlag
    val videoCallEnabled = communityFlag
    val locationDisabled = !communityFlag
    val pollsEnabled = communityFlag
    val storiesEnabled = communityFlag
    val adsDisabled = !communityFlag
    val reportsDisabled = !communityFlag
    val forwardingDisabled = !communityFlag
    /**
     * Only the default is given, so partner builds fall back to it and every build gets
     * R.string.chat_button_text.
     */
    val chatButtonTextRes = FlavorSelector.resolveByFlavor(object : FlavorChooser<Int> {
        override fun getDefaultValue(): Int {
            return R.string.chat_button_text
        }
    })
    val inviteDisabled = !communityFlag
    val themeDisabled = !communityFlag
    val shareDisabled = !communityFlag
    val exportDisabled = !communityFlag
    val searchDisabled = !communityFlag
    val walletEnabled = communityFlag
    /**
     * As with chatButtonTextRes, every build gets VideoPreviewFragment2.videoUrlKey, read once
     * when the object initializes.
     */
    val videoPreviewLabel = FlavorSelector.resolveByFlavor(object : FlavorChooser<String> {
        override fun getDefaultValue(): String {
            return VideoPreviewFragment2.videoUrlKey
        }
    })
    val darkModeEnabled = communityFlag
}
