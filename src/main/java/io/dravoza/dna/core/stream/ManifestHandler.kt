/*
 * Builds a script call such as Panama.updateMainManifest(url, content); and hands the string to
 * the CallExecutor. Both methods follow the same steps and differ only in the function name
 * written.
 */
package io.dravoza.dna.core.stream

import io.dravoza.dna.core.context.bean.DnaBean
import io.dravoza.dna.core.js.CallExecutor
import io.dravoza.dna.core.utils.encodeAndAppend
import io.dravoza.dna.core.utils.encodeAndAppendWithComma
import okhttp3.HttpUrl

@DnaBean
class ManifestHandler(
  private val callExecutor: CallExecutor
) {

  fun updateMainManifest(manifestUrl: HttpUrl, content: String) {
    val callStringBuilder = StringBuilder()
    callStringBuilder.append("Panama.updateMainManifest(")
    // The URL comes first and the content second. The encodeAndAppend helpers write both arguments
    // between the opening call text and the closing ");".
    callStringBuilder.encodeAndAppendWithComma(manifestUrl.toString())
    callStringBuilder.encodeAndAppend(content)
    callStringBuilder.append(");")
    callExecutor.execute(callStringBuilder.toString())
  }

  fun updatePlaylistManifest(manifestUrl: HttpUrl, content: String) {
    val callStringBuilder = StringBuilder()
    callStringBuilder.append("Panama.updatePlaylistManifest(")
    callStringBuilder.encodeAndAppendWithComma(manifestUrl.toString())
    callStringBuilder.encodeAndAppend(content)
    callStringBuilder.append(");")
    callExecutor.execute(callStringBuilder.toString())
  }
}
