/*
 * Nullable name, id and image, settable only inside the class.
 */
package com.ixravo.wallpaper.bean

class HomeClassBean {

    var name: String? = null
        private set
    var id: String? = null
        private set
    var image: String? = null
        private set


}
