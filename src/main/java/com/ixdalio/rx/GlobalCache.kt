/*
 * Holds one lazily created shared instance with a mutable platformId, reachable from Java as well.
 */
package com.ixdalio.rx

class GlobalCache {

	@JvmField
	var platformId = 0

	fun getPlatformId() = platformId

	companion object {

		@get:JvmName("instanceLazy")
		val instance: GlobalCache by lazy {
			GlobalCache()
		}

		@JvmStatic
		fun getInstance() = instance
	}

}
