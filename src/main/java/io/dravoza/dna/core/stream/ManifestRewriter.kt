/*
 * Base for classes that turn manifest text into rewritten text using a shared lexer.
 */
package io.dravoza.dna.core.stream

abstract class ManifestRewriter(protected val lexer: ManifestLexer) {

  abstract fun rewrite(manifest: String): String

}
