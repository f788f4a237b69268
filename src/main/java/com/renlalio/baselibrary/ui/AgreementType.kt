package com.renlalio.baselibrary.ui

/**
 * 协议的类型
 * */
public enum class AgreementType {
    /**
     * The constant names travel as strings in intents and are read back with valueOf.
     */
    yinsi,//隐私政策
    fuwu//服务协议
}
