package io.dravoza.dna.core.context.bean

/**
 * Marks a bean that BeanStore.disableDna recycles; a disposable bean also leaves the store.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DnaBean(val disposable: Boolean = true)
