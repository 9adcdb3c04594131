package me.galmevan.app.util.player

interface IntMapper {

    fun map(value: Int): Any?

    companion object Holder {

        // Returns one shared instance that hands back the input integer unchanged, boxed as Any.
        fun getIdentity(): IntMapper = IDENTITY

        // The mapper the screens key their per-page playback states with: the identity above.
        fun getInstance(): IntMapper = IDENTITY

        private val IDENTITY = object : IntMapper {
            override fun map(value: Int): Any? {
                return value
            }
        }
    }
}
