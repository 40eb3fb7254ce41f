package app.module.main.rewards.model

/** The rewards screen's header: a title, the score (out of 1000) or a subscore, and two lines. */
data class RewardsHeader(val title: String?, val score: String?, val subscore: String?, val type1: String?, val type2: String?)
