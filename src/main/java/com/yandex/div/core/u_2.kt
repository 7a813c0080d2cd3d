/*
 * Keeps a div id, taken from a Div2View's logId by the secondary constructor.
 */
package com.yandex.div.core

import com.yandex.div.core.view2.Div2View

import r7.b_2

/**
 * 保存div id的[b_2].
 */
open class u_2(
    private val divId: String
) : b_2() {

    constructor(divView: Div2View) : this(divView.logId)
}
