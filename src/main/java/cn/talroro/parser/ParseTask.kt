/*
 * Declares one method, destroy(), and nothing else.
 */
package cn.talroro.parser

interface ParseTask {
    fun destroy()
}
