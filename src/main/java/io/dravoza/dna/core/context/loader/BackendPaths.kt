/*
 * The three backend paths carried in ActivationRules as backendPaths.
 */
package io.dravoza.dna.core.context.loader

class BackendPaths(val trackerPath: String, val signalingPath: String, val klaraPath: String)
