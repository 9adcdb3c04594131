package me.galmevan.core.network.model.request

import c.l.a.e_2

/**
 * The list may be null, which is not the same as an empty list.
 */
class FriendContactRequest(@e_2(name = "phone_numbers") var phoneNumbers: List<String>?)
