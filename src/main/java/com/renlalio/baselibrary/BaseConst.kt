package com.renlalio.baselibrary

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

object BaseConst {
    // Set by the Application at start, before any screen runs.
    lateinit var context: Context

    // The one request queue every caller shares.
    val volley: RequestQueue by lazy { Volley.newRequestQueue(context) }
}
