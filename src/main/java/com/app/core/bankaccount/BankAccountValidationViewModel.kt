package com.app.core.bankaccount

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.bankaccount.BankDetails
import ai.meltabex.android.data.bankaccount.BankValidation
import ai.meltabex.android.data.bankaccount.SavingPlanInfo
import ai.meltabex.android.data.network.Resource
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * One bank account validation (BankAccountValidationActivity): an OTP to the bank-registered
 * number, asked for as the validation starts, then the bank's answer for that number and date of birth.
 */
class BankAccountValidationViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = (application as MeltabexNeobankApplication).repoProvider.bankValidationRepo
    private val otpResult = MutableLiveData<Resource<BankDetails>?>()
    private val verifyResult = MutableLiveData<Resource<BankValidation>?>()
    private val updateResult = MutableLiveData<Resource<BankDetails>?>()
    private val savingPlanResult = MutableLiveData<Resource<SavingPlanInfo>?>()

    @Volatile
    private var details: BankDetails? = null

    init {
        requestOtp()
    }

    fun mobileNumber() = details?.mobileNumber

    fun dateOfBirth() = details?.dateOfBirth

    fun requestOtp() = Resource.load(otpResult) { repo.requestOtp().also { details = it } }

    fun verifyOtpResult(): LiveData<Resource<BankValidation>?> = verifyResult

    /** A new attempt: the last save is done with, so the edit screen doesn't act on it again. */
    fun verifyOtp(otp: String) {
        updateResult.value = null
        Resource.load(verifyResult) { repo.verifyOtp(otp) }
    }

    fun updateDetailsState(): LiveData<Resource<BankDetails>?> = updateResult

    /** The verify screen shown next starts afresh, not with the last answer. */
    fun updatePersonalDetails(dob: String, mobile: String) {
        verifyResult.value = null
        Resource.load(updateResult) { repo.updateDetails(BankDetails(mobile, dob)).also { details = it } }
    }

    fun savingPlanResult(): LiveData<Resource<SavingPlanInfo>?> = savingPlanResult

    fun loadSavingPlan() = Resource.load(savingPlanResult) { repo.savingPlan() }
}
