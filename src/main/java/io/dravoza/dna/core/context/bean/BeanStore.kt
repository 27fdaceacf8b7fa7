/*
 * Holds a session's beans in registration order and resolves them by type or by name, with a
 * closed flag checked on every lookup and registration. Registering a bean hooks it into Android
 * when it is a BroadcastReceiverBean and starts it when it is AutoStartable; recycleBean
 * unregisters and closes it again. close tears everything down, while disableDna, also wired as
 * the StateManager callback, recycles only DnaBean-annotated beans.
 */
package io.dravoza.dna.core.context.bean

import android.content.BroadcastReceiver
import android.content.Context
import io.dravoza.dna.core.context.BeanNotFoundException
import io.dravoza.dna.core.context.config.SessionInformation
import io.dravoza.dna.core.context.state.StateManager
import io.dravoza.dna.core.log.LogLevel
import io.dravoza.dna.core.log.LogScope
import io.dravoza.dna.core.log.Logger
import io.dravoza.dna.core.utils.closeSafely
import java.io.Closeable
import java.lang.ref.WeakReference

abstract class BeanStore(val sessionInformation: SessionInformation,
                context: Context) : AutoCloseable {
    /**
     * Held weakly so the store does not keep the Context alive; androidContext and
     * getAndroidService return null once it is collected or cleared by close.
     */
    protected val weakContext = WeakReference(context)

    val androidContext: Context?
        get() = weakContext.get()

    /**
     * Volatile so unsynchronized readers such as getBean(clazz) and getAndroidService see the
     * write made in close.
     */
    @Volatile
    private var isClosed = false

    class BeanDefinition(val name: String, val bean: Any)

    /**
     * Guarded by the store's monitor; duplicate names or types are allowed, and lookups return the
     * earliest match.
     */
    private val beans = ArrayList<BeanDefinition>()

    /**
     * The callback given here runs disableDna; the manager is closed first in close.
     */
    val stateManager = StateManager {
        disableDna()
    }

    private fun name(bean: Any): String {
        // Default bean name is the class's simple name with a lowercase first letter, e.g.
        // HttpClient becomes httpClient.
        return bean::class.java.simpleName.decapitalize()
    }

    inline fun <reified T> getBean(): T = getBean(T::class.java)

    inline fun <reified T> getOptionalBean(): T? = getOptionalBean(T::class.java)

    inline fun <reified T> getBeans(): List<T> = getBeans(T::class.java)

    @Synchronized
    fun <T> getBeans(clazz: Class<T>): List<T> {
        if (isClosed) throw BeanStoreClosedException()
        return beans.asSequence()
            .map { it.bean }
            .filterIsInstance(clazz)
            .toList()
    }

    @Synchronized
    fun <T> getOptionalBean(clazz: Class<T>): T? {
        if (isClosed) throw BeanStoreClosedException()
        // isInstance also matches subclasses and implementations, so the first registered bean
        // assignable to clazz is returned, or null if none is.
        return beans.find { clazz.isInstance(it.bean) }?.bean as? T
    }

    fun <T> getBean(clazz: Class<T>): T {
        if (isClosed) throw BeanStoreClosedException()
        return getOptionalBean(clazz) ?: throw BeanNotFoundException("No Bean found for type ${clazz.simpleName}")
    }

    @Synchronized
    fun <T> getBean(name: String): T {
        if (isClosed) throw BeanStoreClosedException()
        // Matches the first bean registered under exactly this name; a miss throws
        // BeanNotFoundException.
        return beans.find { it.name == name }?.bean as T? ?: throw BeanNotFoundException("No Bean found for name $name")
    }

    fun <T> getAndroidService(serviceName: String): T? {
        if (isClosed) throw BeanStoreClosedException()
        val context = weakContext.get()

        return context?.getSystemService(serviceName) as T
    }

    @Synchronized
    fun registerBean(newBean: Any) {
        if (isClosed) throw BeanStoreClosedException()
        val name = name(newBean)
        registerBean(name, newBean)
    }

    @Synchronized
    fun registerBean(name: String, newBean: Any) {
        if (isClosed) throw BeanStoreClosedException()
        Logger.debug(LogScope.MISC) {
            "[BEAN] New bean ${newBean::class.simpleName}"
        }

        // The bean is stored before receiver registration and start, so a bean whose start throws
        // stays in the list and is still recycled by close.
        beans.add(BeanDefinition(name, newBean))
        if (newBean is BroadcastReceiverBean) {
            androidContext?.registerReceiver(newBean, newBean.intentFilter())
        }
        if (newBean is AutoStartable) {
            newBean.start()
        }
    }

    private fun recycleBean(bean: Any) {
        // Unregister errors, such as for a receiver that was never registered, are only logged,
        // and the finally block still closes the bean.
        try {
            if (bean is BroadcastReceiver) {
                androidContext?.unregisterReceiver(bean)
            }
        } catch (e: Throwable) {
            Logger.warn(LogScope.MISC) { "[DNA] Error when unregister broadcast receiver ${bean::class.simpleName}" to e }

        } finally {
            if (bean is AutoCloseable) bean.closeSafely()
            else if (bean is Closeable) bean.closeSafely()
        }
    }

    @Synchronized
    override fun close() {
        // Set before teardown so any call made from here on throws BeanStoreClosedException.
        isClosed = true
        stateManager.close()
        beans.forEach {
            recycleBean(it.bean)
        }
        beans.clear()

        weakContext.clear()
    }

    @Synchronized
    open fun disableDna() {
        // An explicit iterator lets disposable beans be removed while walking the list.
        val iterator = beans.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next().bean
            val beanInfo = try {
                // A bean whose annotations cannot be read is treated as unannotated and left
                // untouched.
                bean::class.annotations.find { it is DnaBean } as? DnaBean
            } catch (t: Throwable) {
                null
            }
            if (beanInfo != null) {
                recycleBean(bean)
                // Non-disposable beans are recycled but kept in the list, so later lookups still
                // return them.
                if (beanInfo.disposable) {
                    iterator.remove()
                }
            }
        }
    }
}
