/*
 * Writes raw HTTP/1.1 responses onto a client socket's output stream: a redirect, a text body, or
 * binary segment data. Except for the redirect, each writer first calls sendHeaders, which writes
 * the status line, then the date, connection, content-type and content-length headers, then the
 * filtered upstream headers and the blank line. The writer then streams the body and flushes the
 * stream itself. Every writer returns the keepAlive flag it was given, so the caller decides
 * whether the connection stays open.
 */
package io.dravoza.dna.core.proxy.server

import io.dravoza.dna.core.binary.store.BinaryData
import io.dravoza.dna.core.utils.chunkCapacity
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.Headers
import okhttp3.MediaType

// Copies the upstream headers, skipping the ones this server writes itself
private fun PrintWriter.appendValidHeaders(headers: Headers) {
  // Names are matched case-insensitively. sendHeaders always writes these itself, with a fixed
  // content-length, so copying them would duplicate or contradict it. names() yields each name
  // once and get returns one value, so a repeated upstream header is sent only once.
  headers.names().asSequence().filter {
    when (it.toLowerCase()) {
      "content-length", "content-type", "content-encoding", "transfer-encoding", "connection", "date" -> false
      else -> true
    }
  }.forEach { name ->
    headers.get(name)?.let { printHeader(name, it) }
  }
  // The empty line ends the header block; without it the client would read the body as more
  // headers.
  append("\r\n")
}

private fun PrintWriter.printHeader(name: String, value: String?) {
  // A null value writes no line at all rather than an empty header.
  if (value != null) {
    append(name).append(": ").append(value).append("\r\n")
  }
}

internal fun OutputStream.redirect(keepAlive: Boolean, targetLocation: String): Boolean {


  // A new formatter is made per call, so no SimpleDateFormat instance is shared between threads.
  val gmtDateFormat = SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
  gmtDateFormat.timeZone = TimeZone.getTimeZone("GMT")
  val writer = PrintWriter(BufferedWriter(OutputStreamWriter(this, StandardCharsets.UTF_8)), false)

  // A 302 with no content-length and no body, so the header block ending at the blank line is the
  // whole response.
  writer.append("HTTP/1.1 ").append(codeDescription(HttpURLConnection.HTTP_MOVED_TEMP)).append(" \r\n")
  writer.printHeader("connection", if (keepAlive) "keep-alive" else "close")
  writer.printHeader("date", gmtDateFormat.format(Date()))
  writer.printHeader("status", HttpURLConnection.HTTP_MOVED_TEMP.toString())
  writer.printHeader("location", targetLocation)
  writer.append("\r\n")
  // The writer buffers its own output, so it must be flushed into this stream before the stream
  // itself is flushed.
  writer.flush()
  flush()

  return keepAlive
}

val OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream")!!

/**
 * Null content gives an empty array, so the response carries content-length 0.
 */
private fun String?.safeByteArray(charset: Charset) = try {
  this?.toByteArray(charset) ?: byteArrayOf()
} catch (e: UnsupportedEncodingException) {
  byteArrayOf()
}

private fun OutputStream.sendHeaders(keepAlive: Boolean, code: Int, headers: Headers, type: MediaType?, contentLength: Long) {
  val gmtDateFormat = SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
  gmtDateFormat.timeZone = TimeZone.getTimeZone("GMT")
  // Without a media type, the text type is used both for content-type and for the charset that
  // encodes the header text.
  val firstType = type ?: WebServer.TEXT_MEDIA_TYPE
  val writer = PrintWriter(BufferedWriter(OutputStreamWriter(this, firstType.charset() ?: StandardCharsets.UTF_8)), false)

  writer.append("HTTP/1.1 ").append(codeDescription(code)).append(" \r\n")
  writer.printHeader("date", gmtDateFormat.format(Date()))
  writer.printHeader("connection", if (keepAlive) "keep-alive" else "close")
  writer.printHeader("content-type", firstType.toString())
  writer.printHeader("content-length", contentLength.toString())
  writer.appendValidHeaders(headers)
  // The writer is only flushed, never closed, because closing it would close the socket stream
  // before the body is written.
  writer.flush()
}

internal fun OutputStream.sendSegment(keepAlive: Boolean, data: BinaryData?): Boolean {
  // Content-length is the data size, or 0 when data is null.
  sendHeaders(keepAlive, HttpURLConnection.HTTP_OK, DEFAULT_HEADERS, OCTET_STREAM_MEDIA_TYPE, (data?.size ?: 0).toLong())

  data?.chunks?.let { chunks ->
    val targetArray = ByteArray(chunks.chunkCapacity())
    chunks.forEach { buffer ->
      buffer?.asReadOnlyBuffer()?.let { readOnlyBuffer ->
        readOnlyBuffer.rewind()
        readOnlyBuffer.get(targetArray, 0, readOnlyBuffer.limit())
        write(targetArray, 0, readOnlyBuffer.limit())
      }
    }
  }

  flush()

  return keepAlive
}

internal fun OutputStream.sendText(keepAlive: Boolean, code: Int, headers: Headers, type: MediaType?, content: String?): Boolean {

  // Content-length counts encoded bytes, not characters: "é" in UTF-8 gives 2.
  val charset = type?.charset() ?: StandardCharsets.UTF_8
  val data = content.safeByteArray(charset)

  sendHeaders(keepAlive, code, headers, type, data.size.toLong())

  ByteArrayInputStream(data).use { ins ->
    ins.copyTo(this)
  }
  flush()


  return keepAlive
}

internal fun OutputStream.sendSegment(keepAlive: Boolean, byteArray: ByteArray): Boolean {
  sendHeaders(keepAlive, HttpURLConnection.HTTP_OK, DEFAULT_HEADERS, OCTET_STREAM_MEDIA_TYPE, byteArray.size.toLong())

  write(byteArray)
  flush()

  return keepAlive
}
