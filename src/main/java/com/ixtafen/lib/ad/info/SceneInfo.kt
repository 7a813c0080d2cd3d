/*
 * Holds the settings of one ad placement: a scene id defaulting to "_default", an optional ad id,
 * a must-be flag and string params such as the "gravity" that SdkXAdapter reads.
 */
package com.ixtafen.lib.ad.info

class SceneInfo {

    companion object {
        const val DEF_SCENE = "_default"
    }

    var sceneId: String = DEF_SCENE
    var adId: String? = null
    var isMustBe: Boolean = false
    var paramMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Every setter changes one shared instance, and build returns that same instance rather than a
     * copy. Setters called after build therefore alter the SceneInfo already returned.
     */
    class Builder {

        private val sceneInfo = SceneInfo()

        fun setSceneId(string: String): Builder {
            sceneInfo.sceneId = string
            return this
        }

        fun setAdId(adId: String?): Builder {
            sceneInfo.adId = adId
            return this
        }

        fun setMustBe(isMustBe: Boolean): Builder {
            sceneInfo.isMustBe = isMustBe
            return this
        }

        fun setParam(key: String, value: String): Builder {
            sceneInfo.paramMap[key] = value
            return this
        }

        fun build(): SceneInfo {
            return sceneInfo
        }
    }
}
