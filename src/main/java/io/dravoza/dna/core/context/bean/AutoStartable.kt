package io.dravoza.dna.core.context.bean

/**
 * A bean started by BeanStore as soon as it is registered.
 */
interface AutoStartable {
    fun start()
}
