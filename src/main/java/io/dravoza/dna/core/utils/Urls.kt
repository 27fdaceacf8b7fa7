/*
 * Strips one leading and one trailing slash, e.g. "/a/b/" becomes "a/b".
 */
package io.dravoza.dna.core.utils

internal fun String.clearPathSegments() =
    removePrefix("/").removeSuffix("/")
