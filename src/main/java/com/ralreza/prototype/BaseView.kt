package com.ralreza.prototype

/**
 * View基类
 *
 * @param T Presenter类型
 */
interface BaseView<T>
