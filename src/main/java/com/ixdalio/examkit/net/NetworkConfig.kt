/*
 * Hooks the host implements to give the exam module a service instance, a base URL and a login
 * name.
 */
package com.ixdalio.examkit.net

/** 考试模块的网络配置，由宿主提供 */
interface NetworkConfig {
    fun <T> load(service: Class<T>, url: String): T
    fun getBaseUrl(): String
    fun getLoginName(): String
}
