package io.dravoza.dna.core.system

class CpuGauge(
    private val samplingCount: Int = 6
) {

    private var counter = 0L
    /**
     * NaN marks an unfilled slot. Until a valid sample arrives, the average of no values is NaN.
     */
    private val gauge = Array(samplingCount) { Double.NaN }

    // Stores the sample in a ring buffer and returns the average of the valid samples
    fun update(value: Double): Double {
        if(!value.isNaN())
            // The counter advances only on valid samples. With 6 slots, the 7th sample overwrites
            // slot 0.
            gauge[(counter++ % samplingCount).toInt()] = value

        return gauge
            .filter { !it.isNaN() }
            .average()
    }
}
