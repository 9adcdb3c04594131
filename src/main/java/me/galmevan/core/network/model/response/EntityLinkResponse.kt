/*
 * Carries one link string read from the JSON link key.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

class EntityLinkResponse(@Json(name = "link") var link: String?)
