package io.dravoza.dna.core.context.bean

inline fun <reified T> BeanStore.getBean(): T = getBean(T::class.java)

inline fun <reified T> BeanStore.getOptionalBean(): T? = getOptionalBean(T::class.java)

inline fun <reified T> BeanStore.getBeans(): List<T> = getBeans(T::class.java)
