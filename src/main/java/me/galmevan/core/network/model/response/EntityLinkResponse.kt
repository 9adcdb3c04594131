package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * A plain class, not data: equality is by identity, and there is no copy().
 */
class EntityLinkResponse(@e_2(name = "link") var link: String?)
