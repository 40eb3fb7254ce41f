/*
 * Checks that three data models, parsed by Gson from JSON, keep their values through an Android
 * Parcel round trip. throughParcel writes a value, rewinds the parcel and rebuilds the value with
 * the type's CREATOR. Each test compares the original with the copy: by toString for the saving
 * plan, and by equality for the category and the survey. The plan test also pins properties that
 * are derived from the parsed fields.
 */
package ai.meltabex.android.data

import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.data.survey.Survey
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    private val gson = Gson()

    /**
     * Works for any Parcelable that has a matching creator. The parcel is recycled only after the
     * copy has been built from it.
     */
    private fun <T : Parcelable> throughParcel(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Without rewinding to 0, createFromParcel would start reading at the end of the written
        // data.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun planFromJsonComesBackEqualThroughAParcel() {
        val plan = gson.fromJson("""{"id":"p1","neoSavingPlanName":"Bike","isActive":true,"targetAmount":50000.0,
            "siDay":"5","siFrequency":"MONTHLY","neoSavingPlanBalance":1200.5,"tenureMonths":"12","exitLoad":1.5,
            "callBackUrl":"","imgUrl":"","neoUserId":"u1","planType":"CUSTOM","process":"","progress":"10",
            "redirectUrl":"","serviceProvider":"ICICI"}""",
            NeoSavingPlanResponse::class.java)
        assertEquals("Bike", plan.neoSavingPlanName)
        // The JSON keys isActive and siDay are read into active and siDate, so the JSON names and
        // the Kotlin property names differ.
        assertEquals(true, plan.active)
        assertEquals("5", plan.siDate)
        // The expected values fit the parsed numbers: balance 1200.5 against target 50000.0 gives
        // the text ₹1200.5 / ₹50000.0. 1200.5 / 50000.0 is about 2.4 percent, and with the
        // fraction dropped that gives 2, not the progress field's 10.
        assertEquals(listOf("₹1200.5 / ₹50000.0", 2), listOf(plan.userProgressAmountSaved, plan.userProgress))
        val copy = throughParcel(plan, NeoSavingPlanResponse.CREATOR)
        // Compared through toString, so the check covers every field that toString prints.
        assertEquals(plan.toString(), copy.toString())
    }

    @Test
    fun categoryFromJsonComesBackEqualThroughAParcel() {
        val category = gson.fromJson("""{"categoryId":3,"categoryImgUrl":"c","categoryImgUrlBlock":"b","description":"d",
            "id":"c3","identifier":"TRAVEL","imgUrl":"i","imgUrlSelected":"s","name":"Travel","displayName":"Trip",
            "question":"q","schemeMapping":[],"superCategory":{"description":"sd","superCategoryId":"s1",
            "superCategoryName":"Goals","superCategoryTip":"t"},"tip":"tip","smartTipTargetAmountType":"A",
            "smartTipInitialAmountType":"B","smartTipTargetDurationType":"C"}""", SavingCategory::class.java)
        assertEquals("Goals", category.superCategory.superCategoryName)
        assertEquals(category, throughParcel(category, SavingCategory.CREATOR))
    }

    @Test
    fun surveyWithQuestionsComesBackEqualThroughAParcel() {
        // The second question has no options key, so Gson leaves its options null. The round trip
        // must carry that null as well as the first question's one-option list.
        val survey = gson.fromJson("""{"backgroundImage":"bg","buttonText":"Go","content":"c","questionGroupId":"g",
            "questions":[{"buttonText":"Next","maxNoOfOptions":"1","optionText":"o","question":"Income?",
            "questionId":"q1","questionTitle":"t","questionType":"singleSelect","options":[{"option":"Yes",
            "optionId":"o1","optionType":"x"}]},{"buttonText":"Done","maxNoOfOptions":"2","optionText":"o",
            "question":"Goals?","questionId":"q2","questionTitle":"t2","questionType":"multiSelect"}],
            "surveyName":"s","tip":"tip","title":"Wellness","buttonNavigation":"home"}""", Survey::class.java)
        val copy = throughParcel(survey, Survey.CREATOR)
        assertEquals(survey, copy)
        // options is nullable, hence the !!. The nested option must survive two levels of
        // parcelled lists.
        assertEquals("Yes", copy.questions[0].options!![0].option)
    }
}
