/*
 * Wraps a newly created project, read from the project key.
 */
package me.galmevan.core.network.model.response

data class CreateProjectResponse(var project: ProjectResponse? = null) : BaseResponse()
