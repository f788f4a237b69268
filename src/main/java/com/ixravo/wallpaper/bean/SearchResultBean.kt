/*
 * Search result whose fields are readable from outside but settable only within the class, with
 * numbers defaulting to 0, flags to false and the rest to null. PicturesPreviewBean reads its img,
 * id and thumb through non-null assertions, so those three must be filled before a result can be
 * previewed.
 */
package com.ixravo.wallpaper.bean

class SearchResultBean {
    var atime: Long = 0
        private set
    var cdown: Boolean = false
        private set
    var cfg: Int = 0
        private set
    var cid: List<String>? = null
        private set
    var cov: Boolean = false
        private set
    var cr: Boolean = false
        private set
    var desc: String? = null
        private set
    var favs: Int = 0
        private set
    var id: String? = null
        private set
    var img: String? = null
        private set
    var is_ms: Boolean = false //vip
        private set
    var ncos: Int = 0
        private set
    var oid: String? = null
        private set
    var preview: String? = null
        private set
    var rank: Int = 0
        private set
    var rec: Boolean = false
        private set
    var rule: String? = null
        private set
    var store: String? = null
        private set
    var tag: List<String>? = null
        private set
    var thumb: String? = null
        private set
    var uid: String? = null
        private set
    var view: Int = 0
        private set
    var wp: String? = null
        private set
    var xr: Boolean = false
        private set
}
