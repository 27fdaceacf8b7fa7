/*
 * Supplies random ints from one SHA1PRNG SecureRandom shared by all callers, seeded with a random
 * UUID's UTF-8 bytes when the object is created.
 */
package io.dravoza.dna.core.utils

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.util.UUID

internal object DefaultRandomService : RandomService {

    @SuppressLint(value = ["GetInstance"])
    private val secureRandom = SecureRandom.getInstance("SHA1PRNG")!!.apply {
        setSeed(UUID.randomUUID().toString().toByteArray(charset("UTF-8")))
    }

    override fun nextInt() = secureRandom.nextInt()
}
