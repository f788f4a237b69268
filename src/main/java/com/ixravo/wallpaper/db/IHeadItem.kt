/*
 * Implemented by types that can produce the HeadItem that DBManager's head methods take.
 */
package com.ixravo.wallpaper.db

interface IHeadItem {
    fun toDBHeadItem(): HeadItem
}
