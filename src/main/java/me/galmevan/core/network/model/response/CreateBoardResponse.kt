/*
 * Wraps a newly created board, read from the board key.
 */
package me.galmevan.core.network.model.response

data class CreateBoardResponse(var board: BoardResponse? = null) : BaseResponse()
