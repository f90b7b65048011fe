/*
 * Adapts app-level calls into requests on the injected CadenceService, so callers pass plain
 * values instead of building request bodies, form maps, date strings or auth headers. Most methods
 * hand their arguments straight through. The others build a request model or a string map, stamp
 * the current date or time, or add the token-endpoint authorization header. Token calls (password
 * login, refresh and activation) share one form builder and one header builder kept at the end of
 * the class. The wrapper holds no state besides the service and catches nothing, so every
 * exception thrown by the service reaches the caller unchanged.
 */
package app.cadence.service

import android.util.Base64

import com.elsadex.commonapp.network.model.SalesforceRegisterResponse as AccountInfo
import com.elsadex.common.model.TrialStage
import com.elsadex.common.model.User
import com.elsadex.commonapp.network.model.Token
import com.elsadex.cadence.model.content.ArticleResponse
import com.elsadex.cadence.model.content.ContentList
import com.elsadex.cadence.model.content.LearnArticles
import com.elsadex.shortcuts.referenceCard.model.MedicalCard as MedicalDevicesResponse
import com.elsadex.shortcuts.referenceCard.model.MriCard as PatientSafetyCard
import com.elsadex.shortcuts.referenceCard.model.TravelCard as PatientTravelCard
import com.elsadex.shortcuts.referenceCard.model.ReferenceCard
import com.elsadex.cadence.model.order.patches.LastOrderResponse
import com.elsadex.cadence.model.order.patches.PatchOrder
import com.elsadex.cadence.model.order.patches.PatchOrderBody
import com.elsadex.cadence.model.order.patches.ShippingAddress
import com.elsadex.shortcuts.callback.model.TaskContactMe
import com.elsadex.cadence.model.perm.tasks.TaskStatus
import com.elsadex.cadence.model.perm.tasks.TaskType
import com.elsadex.cadence.model.perm.tasks.TaskUpdateBody
import com.elsadex.cadence.model.request.FitbitConnectionRequest
import com.elsadex.commonapp.network.model.request.PhoneRegisterRequest
import com.elsadex.commonapp.network.model.request.PhoneCheckRequest as PhoneVerificationRequest
import com.elsadex.commonapp.network.model.request.SalesforceRegisterRequest
import com.elsadex.commonapp.network.model.request.TrialPeriodRequest
import com.elsadex.common.model.ColdPatientInfo as DigitalCareCard
import com.elsadex.common.model.ColdPatientResponse as DigitalCareCardResponse
import com.elsadex.cadence.model.response.GenericResponse
import com.elsadex.shortcuts.adhesive_patches.model.Location as LocationResponse
import com.elsadex.connect.model.EducationTeamInfo as PatientEducationTeamInfo
import com.elsadex.cadence.model.response.PermCandidateTasksResponse
import com.elsadex.commonapp.network.model.PhoneCheckResponse
import com.elsadex.commonapp.network.model.PhoneRegisterResponse
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.response.wearables.HealthAppData
import com.elsadex.cadence.model.response.wearables.TokenValidationResponse
import com.elsadex.cadence.model.response.wearables.fitbit.HealthAppAccount
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.network.CadenceService
import com.elsadex.cadence.util.DateFormatter

import app.extensions.formatMillis

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

import java.util.Date
import java.util.TimeZone

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Each public method is a suspend function that makes exactly one call on cadenceService, so it is
 * safe to call from any coroutine context the service itself accepts.
 */
class CadenceServiceWrapper(
   private val cadenceService: CadenceService,
) {

   suspend fun getPatientSafetyCard(): PatientSafetyCard = cadenceService.getPatientSafetyCard()

   suspend fun getPatientSettings() = cadenceService.getPatientSettings()

   suspend fun getPatientTravelCard(): PatientTravelCard = cadenceService.getPatientTravelCard()

   suspend fun getPermCandidateTasks(
      candidateId: String
   ): PermCandidateTasksResponse = cadenceService.getPermCandidateTasks(candidateId)

   suspend fun getReferenceCard(): ReferenceCard = cadenceService.getReferenceCard()

   suspend fun getReminderSchedule() = cadenceService.getReminderSchedule()

   suspend fun getSalesforceAddress(patientId: String): ShippingAddress =
      cadenceService.getSalesForceAddress(patientId)

   suspend fun getSalesforcePatientInfo(accountId: String): PatientInfo =
      cadenceService.getSalesforcePatientInfo(accountId)

   suspend fun getTherapyUploadConfig() = cadenceService.getTherapyUploadConfig()

   /**
    * The date is taken from the device's default time zone at call time, so near midnight the
    * server may see a different day than UTC would give.
    */
   suspend fun getTrialStage(): TrialStage {
      val now = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
      // Only the stage field of the service response is kept; the rest of that response is
      // discarded here.
      return cadenceService.getTrialStage(now).stage
   }

   suspend fun getUser(): User = cadenceService.getUser()

   suspend fun getUserActivities(): List<UserActivity> = cadenceService.getUserActivities()

   /**
    * Uses the OAuth2 refresh_token grant against the same token call as loginWithPassword, with
    * the same authorization header.
    */
   suspend fun refreshAccessToken(refreshToken: String): Token {
      val params = mapOf(
         "grant_type" to "refresh_token",
         "refresh_token" to refreshToken
      )
      val authHeader = getAuthorizationHeader()
      return cadenceService.fetchAccessToken(authHeader, params)
   }

   suspend fun registerByPhone(phone: String): PhoneRegisterResponse {
      val body = PhoneRegisterRequest(phone)
      return cadenceService.registerByPhone(body)
   }

   suspend fun registerSalesforce(salesforceToken: String): AccountInfo {
      val body = SalesforceRegisterRequest(salesforceToken)
      return cadenceService.registerSalesforce(body)
   }

   suspend fun registerAnonymously(login: String, password: String): User {
      val body = User(login, password)
      return cadenceService.registerAnonymously(body)
   }

   suspend fun search(query: String): ContentList {
      return cadenceService.search(query)
   }

   /**
    * Only the end of the period is sent. The start and the last constructor argument are null, and
    * Date.time is epoch milliseconds.
    */
   suspend fun setTrialPeriodEnd(date: Date, isManual: Boolean): PatientInfo {
      val body = TrialPeriodRequest(null, date.time, isManual, null)
      return cadenceService.setTrialPeriod(body)
   }

   /**
    * Goes to the same service call as setTrialPeriodEnd, but through the two-argument constructor,
    * so both bounds are sent as epoch milliseconds.
    */
   suspend fun setTrialPeriodRange(from: Date, to: Date): PatientInfo {
      val body = TrialPeriodRequest(from.time, to.time)
      return cadenceService.setTrialPeriod(body)
   }

   suspend fun submitCareCard(
      firstName: String,
      lastName: String,
      phone: String,
      email: String,
      zipCode: String,
   ): DigitalCareCard {
      // Sent as a string map under fixed keys, so renaming a key here changes what the server
      // receives.
      return cadenceService.submitCareCard(
         mapOf(
            "firstName" to firstName,
            "lastName" to lastName,
            "phone" to phone,
            "email" to email,
            "zipCode" to zipCode
         )
      )
   }

   /**
    * This and the other Ets submit methods pass the prepared body unchanged and return Retrofit's
    * Response. An HTTP error status therefore does not throw, and callers must check isSuccessful
    * themselves.
    */
   suspend fun submitEtsDynamicLeads(body: RequestBody): Response<Unit> {
      return cadenceService.submitEtsDynamicLeads(body)
   }

   suspend fun submitEtsLogs(body: RequestBody): Response<Unit> {
      return cadenceService.submitEtsLogs(body)
   }

   suspend fun submitEtsProgramSchedules(body: RequestBody): Response<Unit> {
      return cadenceService.submitEtsProgramSchedules(body)
   }

   suspend fun submitEtsPrograms(body: RequestBody): Response<Unit> {
      return cadenceService.submitEtsPrograms(body)
   }

   suspend fun submitEtsProperties(body: RequestBody): Response<Unit> {
      return cadenceService.submitEtsProperties(body)
   }

   suspend fun submitEtsStaticLeads(body: RequestBody): Response<Unit> {
      return cadenceService.submitEtsStaticLeads(body)
   }

   suspend fun acceptPrivacyPolicyTwo(): GenericResponse = cadenceService.acceptPrivacyPolicyTwo()

   suspend fun submitUserActivities(activities: List<UserActivity>): List<UserActivity> {
      return cadenceService.submitUserActivities(activities)
   }

   suspend fun acceptTermsOfServiceTwo(): GenericResponse = cadenceService.acceptTermsOfServiceTwo()

   suspend fun submitUserActivity(userActivity: UserActivity): UserActivity {
      return cadenceService.submitUserActivity(userActivity)
   }

   /**
    * The activation code is placed in the username field and the patient id in the password field
    * of the password-grant form, then sent with the token-endpoint header.
    */
   suspend fun activatePatient(
      activationCode: String,
      patientId: String
   ): Token {
      val authHeader = getAuthorizationHeader()
      return cadenceService.activatePatient(
         authHeader,
         buildPasswordParams(activationCode, patientId)
      )
   }

   suspend fun updatePatient(patientTz: String): PatientInfo {
      // Only the patientTZ key is sent, so no other patient field is touched by this call.
      return cadenceService.updatePatient(mapOf("patientTZ" to patientTz))
   }

   /**
    * The service result is not returned, so success is signalled only by the absence of an
    * exception.
    */
   suspend fun changePassword(patientId: String, currentPassword: String, newPassword: String) {
      val bodyParams = mapOf(
         "login" to patientId,
         "oldPassword" to currentPassword,
         "password" to newPassword
      )
      cadenceService.changePassword(bodyParams)
   }

   /**
    * Optional fields left null stay null in the body. savedDateString is epoch milliseconds passed
    * through formatMillis. The timeStamp default is evaluated on each call, so lastSynced reflects
    * the moment of the call unless a caller supplies a value.
    */
   suspend fun updateTaskFields(
      patientId: String,
      taskId: String,
      taskType: TaskType,
      savedTaskStatus: TaskStatus? = null,
      savedDateString: Long? = null,
      timeStamp: Long = DateFormatter.getNowMillis(),
      isPinned: Boolean? = null,
      taskContact: String? = null
   ): Response<Unit> {
      // The trailing Z is a quoted literal in the pattern, so it is printed as the character Z and
      // is not computed from any offset.
      val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

      val taskRequest = TaskUpdateBody(
         status = savedTaskStatus,
         dueDate = savedDateString?.formatMillis(pattern),
         lastSynced = timeStamp.formatMillis(pattern),
         pinned = isPinned,
         candidateTaskType = taskType,
         contactInfo = taskContact
      )

      return cadenceService.updateTask(patientId, taskId, taskRequest)
   }

   suspend fun resetTask(
      patientId: String,
      taskId: String
   ): Response<Unit> {
      val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
      val taskRequest = TaskUpdateBody(
         status = TaskStatus.TODO,
         dueDate = "",
         lastSynced = DateFormatter.getNowMillis().formatMillis(pattern),
         candidateTaskType = TaskType.DATE
      )

      return cadenceService.updateTask(patientId, taskId, taskRequest)
   }

   suspend fun connectFitbitAccount(
      code: String,
      redirectUri: String
   ): HealthAppAccount {
      // getOffset returns the zone's offset in milliseconds at the current instant, including
      // daylight saving. A device on UTC-5 with no daylight saving sends -18000000.
      return cadenceService.connectFitbitAccount(
         FitbitConnectionRequest(
            code = code,
            redirectUri = redirectUri,
            timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
         )
      )
   }

   suspend fun uploadHealthDataList(healthDataList: List<HealthAppData>): List<HealthAppData> {
      return cadenceService.uploadHealthDataList(healthDataList)
   }

   suspend fun contactMe(taskId: String?, contactInfo: String) {
      // The task id may be null. The contact info is given to the service twice, once as its own
      // argument and once inside the body.
      val body = TaskContactMe(taskId, contactInfo)
      // The service result is discarded, so the caller only learns of failure through an
      // exception.
      cadenceService.contactMe(contactInfo, body)
   }

   suspend fun validateHealthAppToken(code: String): TokenValidationResponse =
      cadenceService.validateHealthAppToken(code)

   suspend fun verifySmsCode(phoneNumber: String, verificationCode: String): PhoneCheckResponse {
      val body = PhoneVerificationRequest(phoneNumber, verificationCode)
      return cadenceService.verifySmsCode(body)
   }

   suspend fun createOrder(patientId: String, body: PatchOrderBody): PatchOrder {
      return cadenceService.createOrder(patientId, body)
   }

   suspend fun disconnectHealthAppAccount(accountId: String): GenericResponse {
      return cadenceService.disconnectHealthAppAccount(accountId)
   }

   suspend fun downloadHealthAppsReport(reportId: String): ResponseBody {
      return cadenceService.downloadHealthAppsReport(reportId)
   }

   suspend fun downloadReport(): ResponseBody = cadenceService.downloadReport()

   /**
    * Builds a password-grant form from the given credentials and sends it to the same token call
    * used by refreshAccessToken.
    */
   suspend fun loginWithPassword(username: String, password: String): Token {
      val params = buildPasswordParams(username, password)
      val authHeader = getAuthorizationHeader()
      return cadenceService.fetchAccessToken(authHeader, params)
   }

   suspend fun getArticle(articleId: String): ArticleResponse {
      return cadenceService.getArticle(articleId)
   }

   suspend fun getAssignees() = cadenceService.getAssignees()

   suspend fun getCareCard(): DigitalCareCardResponse {
      return cadenceService.getCareCard()
   }

   suspend fun getEducationArticles(articleIdList: List<String>): List<ArticleResponse> {
      return cadenceService.getEducationArticles(articleIdList)
   }

   suspend fun getHealthAppAccounts(): List<HealthAppAccount> {
      return cadenceService.getHealthAppAccounts()
   }

   suspend fun getLastOrder(patientId: String): LastOrderResponse {
      return cadenceService.getLastOrder(patientId)
   }

   suspend fun getLearnArticles(): LearnArticles {
      // Today's date is produced through DateFormatter and formatMillis, not LocalDate as in
      // getTrialStage, so both are day strings built by different helpers.
      val today = DateFormatter.getNowMillis().formatMillis("yyyy-MM-dd")
      return cadenceService.getLearnArticles(today)
   }

   suspend fun getLocation(locationId: String): LocationResponse {
      return cadenceService.getLocation(locationId)
   }

   suspend fun getMedicalDeviceId(patientId: String): MedicalDevicesResponse {
      return cadenceService.getMedicalDeviceId(patientId)
   }

   suspend fun getPatientCarePhone(): String {
      // Goes through this wrapper's own getPatientSafetyCard. Each call fetches the whole card
      // over the network just to read footerPhone, and nothing is cached.
      val safetyCard = getPatientSafetyCard()
      return safetyCard.footerPhone
   }

   suspend fun getPatientEducationTeamInfo(): PatientEducationTeamInfo {
      return cadenceService.getPatientEducationTeamInfo()
   }

   suspend fun getPatient(): PatientInfo = cadenceService.getPatient()

   /**
    * Builds the OAuth2 password-grant form.
    */
   private fun buildPasswordParams(
      username: String,
      password: String
   ): Map<String, String> {
      // Shared by loginWithPassword and activatePatient, so a change to these keys affects both
      // flows.
      return mapOf(
         "grant_type" to "password",
         "username" to username,
         "password" to password
      )
   }

   private fun getAuthorizationHeader(): String {
      // Base64-encoded client credentials for the token endpoint
      return Base64.encodeToString(
         "CLIENT_ID:CLIENT_SECRET".toByteArray(),
         Base64.NO_WRAP
      )
   }
}
