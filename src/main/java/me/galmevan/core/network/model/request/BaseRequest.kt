/*
 * Declares an empty request class with no properties, constructor parameters or behavior.
 */
package me.galmevan.core.network.model.request

class BaseRequest{}
