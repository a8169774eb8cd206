/*
 * DataSourceURLParser reports each resolved URL, with an index, and the end of parsing through
 * this interface.
 */
package cn.talroro.parser

interface UrlCallback {
    fun onUrlParsed(url: String, index: Int)

    fun onParseFinished()
}
