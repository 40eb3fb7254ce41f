/*
 * Success holds data of type T; ResultError holds a YesBankErrorResponse and, through Nothing,
 * fits any Result2.
 */
package one.upswing.sdk

import one.upswing.sdk.yesbank.data.YesBankErrorResponse

 sealed class Result2<out T> {

    data class ResultSuccess<out T>(val data: T) : Result2<T> ()

     data class ResultError(val errorResponse: YesBankErrorResponse) : Result2<Nothing>()

}
