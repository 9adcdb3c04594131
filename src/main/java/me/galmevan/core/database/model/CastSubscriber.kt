package me.galmevan.core.database.model

class CastSubscriber(val id: String?, val castId: String?, val userId: String?, var affiliation: Int) : TeamEntity {

	/**
	 * Starts as an empty User, so getEntityName returns that user's name until a real one is
	 * assigned.
	 */
	var user: User = User()

	/**
	 * Equality uses only the subscription id; anything that is not a CastSubscriber is unequal.
	 */
	override fun equals(o: Any?): Boolean {
		return o is CastSubscriber && id == o.id
	}

	override val entityName get() = user.name ?: ""

	override val type get() = 0
}
