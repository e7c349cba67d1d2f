package com.squareup.sdk.mobilepayments.core

/**
 * Information about what erred in a request.
 */
class ErrorDetails(
  /**
   * The category an error belongs to.
   */
  val category: String,
  /**
   * Uniquely identifies an error.
   */
  val code: String,
  /**
   * The human-readable description of the error.
   */
  val detail: String,
  /**
   * Indicates the field in the request whose invalidity generated this error, if any.
   */
  val field: String? = null
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // ErrorDetails is final, so this class check only rejects null and other types.
    if (javaClass != other?.javaClass) return false

    other as ErrorDetails

    if (category != other.category) return false
    if (code != other.code) return false
    if (detail != other.detail) return false
    if (field != other.field) return false

    return true
  }

  override fun hashCode(): Int {
    var result = category.hashCode()
    result = 31 * result + code.hashCode()
    result = 31 * result + detail.hashCode()
    // A null field hashes as 0, keeping hashCode consistent with equals, which treats two null
    // fields as equal.
    result = 31 * result + (field?.hashCode() ?: 0)
    return result
  }
}
