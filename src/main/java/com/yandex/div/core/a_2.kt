/*
 * Collects d_2 objects so they can be closed together. After close(), adding throws, and the list
 * is emptied, so a second close() closes nothing.
 */
package com.yandex.div.core

/**
 * 可组合的可释放.
 */
class a_2 : d_2 {

    private var closed: Boolean = false

    private val disposables = mutableListOf<d_2>()

    /**
     * 如果是关闭状态, 则异常. 否则, 将给到的对象添加进集合(W7除外).
     */
    fun a(disposable: d_2) {
        if (closed) {
            //如果已经关了，则不允许add
            throw IllegalArgumentException("close() method was called")
        }

        //W7不添加
        if (disposable !== d_2.W7) {
            disposables.add(disposable)
        }
    }

    /**
     * 关闭所有已添加的对象, 并标记为已关闭.
     */
    override fun close() {
        for (disposable in disposables) {
            disposable.close()
        }
        disposables.clear()
        closed = true
    }
}
