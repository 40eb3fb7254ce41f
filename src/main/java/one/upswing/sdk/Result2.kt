package one.upswing.sdk

import one.upswing.sdk.yesbank.data.YesBankErrorResponse

 /**
  * Success carries the payload. Error carries only a YesBankErrorResponse.
  */
 sealed class Result2<out T> {

    data class Success<out T>(val data: T) : Result2<T> ()

     data class Error<out T>(val errorResponse: YesBankErrorResponse) : Result2<T>()

}
