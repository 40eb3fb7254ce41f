package ai.meltabex.android.data.model

/** The choices of the folio forms; [individualOptions] holds the PEP values (0: not exposed, 2: exposed). */
data class PersonalDetailsOptions(
    val individualOptions: List<String> = listOf(), val incomeBrackets: List<String> = listOf(), val banks: List<Bank> = listOf(),
    val occupations: List<Option> = listOf(), val incomeSources: List<Option> = listOf(), val countries: List<Option> = listOf(),
    val pepStatuses: List<Option> = listOf()
) {
    data class Bank(val name: String = "", val code: String = "")
    data class Option(val label: String = "", val value: String = "")
}
