/*
 * Process-wide list of PageDocker instances, where register ignores entries that are already
 * present and unregister removes a matching one.
 */
package com.selvinor.page

object PageDockerRegistry {

    private val dockers = ArrayList<PageDocker>()

    fun register(pageDocker: PageDocker) {
        if (!dockers.contains(pageDocker)) {
            dockers.add(pageDocker)
        }
    }

    fun unregister(pageDocker: PageDocker) {
        dockers.remove(pageDocker)
    }
}
