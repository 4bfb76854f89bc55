package com.ralreza.prototype

import com.ralreza.library.base.YHandler

/**
 * Presenter基类
 *
 * @param T View类型
 */
interface BasePresenter<T> : YHandler.Callback {
    /** 与View关联  */
    fun attach(view: T)

    /** 与View解绑  */
    fun detach()
}
