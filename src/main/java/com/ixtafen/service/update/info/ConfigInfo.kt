/*
 * Holds mutable, Serializable configuration text fields, a hidable flag and a list of integer
 * policies.
 */
package com.ixtafen.service.update.info

import java.io.Serializable

class ConfigInfo : Serializable {
    var id: String = ""
    var title: String = ""
    var content: String = ""
    var hidable: Boolean = true
    var removeButton: String = ""
    var closeButton: String = ""
    var redirectButton: String = ""
    var url: String = ""
    /**
     * Each instance gets its own new mutable list.
     */
    var policies = mutableListOf(3, 7, 14, 30)
}
