/*
 * Public value that pairs an error message with a string status code.
 */
package one.upswing.sdk.yesbank.data

data class YesBankErrorResponse(
    val errorMsg: String,
    val statusCode: String
)
