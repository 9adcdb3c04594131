/*
 * Empty class with no properties or behavior of its own.
 */
package me.galmevan.core.network.model.response

class AddedMemberResponse
