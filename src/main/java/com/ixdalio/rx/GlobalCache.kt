package com.ixdalio.rx

class GlobalCache {

	var platformId = 0

	companion object {

		/**
		 * Built on first access; lazy's default mode is synchronized, so there is one instance.
		 */
		val instance: GlobalCache by lazy {
			GlobalCache()
		}
	}

}
