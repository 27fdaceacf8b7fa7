package io.dravoza.dna.core.utils

/**
 * Removes at most one slash from each end. Example: "//a/" gives "/a".
 */
internal fun clearPathSegments(pathSegments: String) =
    pathSegments.removePrefix("/").removeSuffix("/")
