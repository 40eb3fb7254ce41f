/*
 * Reports a launch failure through the presenter's analytics logger; invoke is not an operator
 * here.
 */
package one.upswing.sdk

internal class ReportEventLambda(private val presenter: JsBridge) {
    fun invoke() {
        presenter.analyticsLogger.reportLaunchFailure()
    }
}
