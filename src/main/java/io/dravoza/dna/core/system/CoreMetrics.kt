/*
 * Holds one set of CPU time counters and derives busy and total time from them. Subtracting an
 * earlier snapshot from a later one gives the counters for the interval between them, from which
 * usage follows as used divided by total.
 */
package io.dravoza.dna.core.system

// Corresponds to individual lines of /proc/stat

internal class CoreMetrics(
    val user: Long = 0,
    val nice: Long = 0,
    val system: Long = 0,
    val idle: Long = 0,
    val ioWait: Long = 0,
    val irq: Long = 0,
    val softIrq: Long = 0,
    val steal: Long = 0,
    val guest: Long = 0,
    val guestNice: Long = 0
) {

    /**
     * Busy time leaves out idle and ioWait; e.g. user 100, system 50, idle 850 and ioWait 20 give
     * used 150.
     */
    val used
        get() = user + nice + system + irq + softIrq + steal + guest + guestNice

    /**
     * ioWait is counted in neither used nor total, so the example above gives total 1000 and a
     * usage of 15%.
     */
    val total get() = used + idle

    /**
     * All ten raw fields must match, ioWait included, not just the derived used and total.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CoreMetrics

        if (user != other.user) return false
        if (nice != other.nice) return false
        if (system != other.system) return false
        if (idle != other.idle) return false
        if (ioWait != other.ioWait) return false
        if (irq != other.irq) return false
        if (softIrq != other.softIrq) return false
        if (steal != other.steal) return false
        if (guest != other.guest) return false
        if (guestNice != other.guestNice) return false

        return true
    }

    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + nice.hashCode()
        result = 31 * result + system.hashCode()
        result = 31 * result + idle.hashCode()
        result = 31 * result + ioWait.hashCode()
        result = 31 * result + irq.hashCode()
        result = 31 * result + softIrq.hashCode()
        result = 31 * result + steal.hashCode()
        result = 31 * result + guest.hashCode()
        result = 31 * result + guestNice.hashCode()
        return result
    }

    /**
     * Subtracts field by field; the result is only meaningful when the argument is the earlier
     * snapshot, otherwise the fields go negative.
     */
    operator fun minus(coreMetrics: CoreMetrics): CoreMetrics =
        CoreMetrics(
            user = user - coreMetrics.user,
            nice = nice - coreMetrics.nice,
            system = system - coreMetrics.system,
            idle = idle - coreMetrics.idle,
            ioWait = ioWait - coreMetrics.ioWait,
            irq = irq - coreMetrics.irq,
            softIrq = softIrq - coreMetrics.softIrq,
            steal = steal - coreMetrics.steal,
            guest = guest - coreMetrics.guest,
            guestNice = guestNice - coreMetrics.guestNice
        )

    override fun toString(): String {
        return "CoreMetrics(total:$total used:$used user=$user, nice=$nice, " +
            "system=$system, idle=$idle, ioWait=$ioWait, irq=$irq, softIrq=$softIrq, " +
            "steal=$steal, guest=$guest, guestNice=$guestNice)"
    }
}
