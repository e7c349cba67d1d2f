package com.squareup.sdk.mobilepayments.payment

/**
 * A supported wallet payment brand
 */
enum class WalletBrand {
    /**
     * Cash App
     */
    CashApp,

    /**
     * PayPay
     */
    PayPay,

    /**
     * Alipay Plus
     */
    AlipayPlus,

    /**
     * auPAY
     */
    AuPay,

    /**
     * d払い
     */
    DBarai,

    /**
     * merPay
     */
    MerPay,

    /**
     * 楽天ペイ
     */
    RakutenPay,

    /**
     * WeChat Pay
     */
    WechatPay,
}
