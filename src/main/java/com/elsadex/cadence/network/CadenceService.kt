/*
 * Declares the Retrofit endpoints of the cadence-service backend, each suspend method turning one
 * HTTP call into a typed result decoded by the client's converter. For methods that return a
 * decoded type or Unit, a non-2xx status surfaces as an HttpException rather than a value, while
 * methods returning Response<Unit> hand the status back for the caller to check. Some calls carry
 * the fixed request headers No-Authentication or Localization; this interface only attaches them
 * and never reads them. Token calls send form fields, most others send converted bodies, and the
 * Ets device uploads pass prebuilt RequestBody payloads through untouched.
 */
package com.elsadex.cadence.network

import com.elsadex.commonapp.network.model.SalesforceRegisterResponse as AccountInfo
import com.elsadex.common.model.User
import com.elsadex.commonapp.network.model.Token
import com.elsadex.cadence.model.content.ArticleResponse
import com.elsadex.cadence.model.content.Category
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
import com.elsadex.cadence.model.perm.tasks.TaskUpdateBody
import com.elsadex.cadence.model.request.FitbitConnectionRequest
import com.elsadex.commonapp.network.model.request.PhoneRegisterRequest
import com.elsadex.commonapp.network.model.request.PhoneCheckRequest as PhoneVerificationRequest
import com.elsadex.commonapp.network.model.request.SalesforceRegisterRequest
import com.elsadex.cadence.model.request.SetFavoriteRequest
import com.elsadex.commonapp.network.model.request.TrialPeriodRequest
import com.elsadex.common.model.ColdPatientInfo as DigitalCareCard
import com.elsadex.common.model.ColdPatientResponse as DigitalCareCardResponse
import com.elsadex.cadence.model.response.GenericResponse
import com.elsadex.reminder.data.LatestImplantDate as LastImplantDateResponse
import com.elsadex.shortcuts.adhesive_patches.model.Location as LocationResponse
import com.elsadex.connect.model.EducationTeamInfo as PatientEducationTeamInfo
import com.elsadex.cadence.model.response.PermCandidateTasksResponse
import com.elsadex.commonapp.network.model.PhoneCheckResponse
import com.elsadex.commonapp.network.model.PhoneRegisterResponse
import com.elsadex.cadence.model.response.ReminderScheduleResponse
import com.elsadex.commonapp.network.model.StageResponse
import com.elsadex.connect.model.AssigneeInfo
import com.elsadex.cadence.model.response.userinfo.DeviceInfo
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.shortcuts.referenceCard.model.PatientSettings
import com.elsadex.cadence.model.response.wearables.HealthAppData
import com.elsadex.cadence.model.response.wearables.TokenValidationResponse
import com.elsadex.cadence.model.response.wearables.fitbit.HealthAppAccount
import com.elsadex.cadence.model.tracking.UserActivity

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * All paths are relative with no leading slash, so Retrofit resolves each one against the base URL
 * given when the service is created, keeping that base URL's own path prefix.
 */
interface CadenceService {
	@Headers("No-Authentication: true")
	@FormUrlEncoded
	@POST("cadence-service/oauth/token")
	suspend fun fetchAccessToken(
		@Header("User") authorization: String,
		@FieldMap data: Map<String, String>
	): Token

	/**
	 * Same request shape as fetchAccessToken, sent to a different path, and also decoded into a
	 * Token.
	 */
	@Headers("No-Authentication: true")
	@FormUrlEncoded
	@POST("cadence-service/oauth/activate-patient")
	suspend fun activatePatient(
		@Header("User") authorization: String,
		@FieldMap data: Map<String, String>
	): Token

	/**
	 * Retrofit percent-encodes the userId path value, so a slash inside it cannot add an extra
	 * path segment.
	 */
	@GET("cadence-service/user/{userId}/tasks")
	suspend fun getPermCandidateTasks(@Path("userId") userId: String): PermCandidateTasksResponse

	@GET("cadence-service/users/me")
	suspend fun getUser(): User

	@GET("cadence-service/assignees/me")
	suspend fun getAssignees(): List<AssigneeInfo>

	/**
	 * PATCH sends only the converted SetFavoriteRequest for the assignee whose id fills the path.
	 */
	@PATCH("cadence-service/assignees/{id}")
	suspend fun setFavorite(
		@Path("id") id: String,
		@Body request: SetFavoriteRequest
	): GenericResponse

	@GET("cadence-service/devices/me")
	suspend fun getDevices(): List<DeviceInfo>

	@GET("cadence-service/patients/me")
	suspend fun getPatient(): PatientInfo

	/**
	 * Only the keys placed in body are sent, and the updated PatientInfo decoded from the reply is
	 * returned.
	 */
	@PATCH("cadence-service/patients/me")
	suspend fun updatePatient(@Body body: Map<String, String>): PatientInfo

	/**
	 * Sends the given User and decodes a User from the reply; this call carries the
	 * No-Authentication header like the token calls.
	 */
	@Headers("No-Authentication: true")
	@POST("cadence-service/register/anonymous")
	suspend fun registerAnonymously(@Body user: User): User

	@POST("cadence-service/link/salesforce/v2")
	suspend fun registerSalesforce(@Body request: SalesforceRegisterRequest): AccountInfo

	@POST("cadence-service/register/phone/start")
	suspend fun registerByPhone(@Body request: PhoneRegisterRequest): PhoneRegisterResponse

	@POST("cadence-service/register/phone/check")
	suspend fun verifySmsCode(@Body request: PhoneVerificationRequest): PhoneCheckResponse

	/**
	 * Returning Response<Unit> means Retrofit does not throw on an error status; the caller must
	 * check isSuccessful, and any reply body is discarded.
	 */
	@PATCH("cadence-service/user/{userId}/tasks/{taskId}")
	suspend fun updateTask(
		@Path("userId") userId: String,
		@Path("taskId") taskId: String,
		@Body body: TaskUpdateBody
	): Response<Unit>

	/**
	 * The id goes out as the sfid query parameter, URL-encoded by Retrofit.
	 */
	@GET("cadence-service/salesforce/peek/patient")
	suspend fun getSalesforcePatientInfo(@Query("sfid") id: String): PatientInfo

	@GET("cadence-service/patients/{userId}/patch-orders/latest")
	suspend fun getLastOrder(@Path("userId") userId: String): LastOrderResponse

	@POST("cadence-service/patients/{patientId}/patch-orders")
	suspend fun createOrder(
		@Path("patientId") patientId: String,
		@Body body: PatchOrderBody
	): PatchOrder

	@GET("cadence-service/patients/{userId}/salesforce-address")
	suspend fun getSalesForceAddress(@Path("userId") userId: String): ShippingAddress

	/**
	 * The zip code fills the path segment as given; no format check happens here.
	 */
	@GET("cadence-service/location/by-zip/{zip}")
	suspend fun getLocation(@Path("zip") zipCode: String): LocationResponse

	/**
	 * This and the other content reads carry the fixed Localization header.
	 */
	@GET("cadence-service/content/{contentId}")
	@Headers("Localization: true")
	suspend fun getArticle(@Path("contentId") articleId: String): ArticleResponse

	@GET("cadence-service/content/by-key")
	@Headers("Localization: true")
	suspend fun getArticleByKey(@Query("contentKey") articleKey: String): ArticleResponse

	@GET("cadence-service/content")
	@Headers("Localization: true")
	suspend fun getCategoryArticles(@Query("categoryId") categoryId: String): List<ArticleResponse>

	/**
	 * Uses POST with a list of strings as the body instead of a query, and unlike the nearby
	 * content reads it carries no Localization header.
	 */
	@POST("cadence-service/content")
	suspend fun getEducationArticles(@Body body: List<String>): List<ArticleResponse>

	@GET("cadence-service/content/by-category")
	@Headers("Localization: true")
	suspend fun getArticles(@Query("category") category: String): List<ArticleResponse>

	@GET("cadence-service/content/category")
	@Headers("Localization: true")
	suspend fun getCategories(): List<Category>

	/**
	 * The date is sent as a plain query string, so its format is entirely up to the caller.
	 */
	@GET("cadence-service/learn/main/v2")
	@Headers("Localization: true")
	suspend fun getLearnArticles(@Query("date") date: String): LearnArticles

	@GET("cadence-service/content/search")
	@Headers("Localization: true")
	suspend fun search(@Query("q") query: String): ContentList

	@GET("cadence-service/patients/{id}/implants/latest")
	suspend fun getLatestImplantDate(@Path("id") id: String): LastImplantDateResponse

	@GET("cadence-service/patients/me/trial-stage/v2")
	suspend fun getTrialStage(@Query("date") date: String): StageResponse

	@POST("cadence-service/patients/me/trial-period")
	suspend fun setTrialPeriod(@Body request: TrialPeriodRequest): PatientInfo

	@GET("cadence-service/public/education-team-info")
	suspend fun getPatientEducationTeamInfo(): PatientEducationTeamInfo

	/**
	 * With no declared return type the method returns Unit: the body is ignored, and an error
	 * status still throws.
	 */
	@POST("cadence-service/user/{userId}/tasks/contact-me")
	suspend fun contactMe(@Path("userId") userId: String, @Body body: TaskContactMe)

	@GET("cadence-service/static/perm/preprocedure/notificationschedule")
	suspend fun getReminderSchedule(): List<ReminderScheduleResponse>

	@GET("cadence-service/static/medical-card/airport-security")
	suspend fun getPatientTravelCard(): PatientTravelCard

	@GET("cadence-service/static/medical-card/mr-conditional")
	suspend fun getPatientSafetyCard(): PatientSafetyCard

	@GET("cadence-service/static/medical-card/reference-card")
	suspend fun getReferenceCard(): ReferenceCard

	@GET("cadence-service/medical-card/{patientId}")
	suspend fun getMedicalDeviceId(@Path("patientId") patientId: String): MedicalDevicesResponse

	@GET("cadence-service/patients/me/settings")
	suspend fun getPatientSettings(): PatientSettings

	@GET("cadence-service/cold-patients/me")
	suspend fun getCareCard(): DigitalCareCardResponse

	/**
	 * The converter must decode every value as an Int, so a non-integer value in the reply fails
	 * the call.
	 */
	@GET("cadence-service/devices/config")
	suspend fun getTherapyUploadConfig(): Map<String, Int>

	@POST("cadence-service/cold-patients/me")
	suspend fun submitCareCard(@Body body: Map<String, String>): DigitalCareCard

	/**
	 * A RequestBody skips the converter and is sent exactly as built, including its content type;
	 * the other Ets upload methods below work the same way and return Response<Unit>.
	 */
	@POST("cadence-service/devices/logs")
	suspend fun submitEtsLogs(@Body body: RequestBody): Response<Unit>

	@POST("cadence-service/devices/program-list")
	suspend fun submitEtsPrograms(@Body body: RequestBody): Response<Unit>

	@POST("cadence-service/devices/schedule-list")
	suspend fun submitEtsProgramSchedules(@Body body: RequestBody): Response<Unit>

	@POST("cadence-service/devices/leads-static")
	suspend fun submitEtsStaticLeads(@Body body: RequestBody): Response<Unit>

	@POST("cadence-service/devices/leads-dynamic")
	suspend fun submitEtsDynamicLeads(@Body body: RequestBody): Response<Unit>

	@POST("cadence-service/devices/stimulator-properties")
	suspend fun submitEtsProperties(@Body body: RequestBody): Response<Unit>

	/**
	 * Sends one activity and decodes the stored activity from the reply.
	 */
	@POST("cadence-service/users/me/activities/create")
	suspend fun submitUserActivity(@Body activity: UserActivity): UserActivity

	/**
	 * Batch form of submitUserActivity: the whole list goes in one request, and a list comes back.
	 */
	@POST("cadence-service/users/me/activities/create-list")
	suspend fun submitUserActivities(@Body activities: List<UserActivity>): List<UserActivity>

	@GET("cadence-service/users/me/activities/get-list")
	suspend fun getUserActivities(): List<UserActivity>

	@GET("cadence-service/users/me/wearable/accounts")
	suspend fun getHealthAppAccounts(): List<HealthAppAccount>

	@POST("cadence-service/users/me/wearable/fitbit")
	suspend fun connectFitbitAccount(
		@Body request: FitbitConnectionRequest
	): HealthAppAccount

	/**
	 * POST with no body; only the account id in the path chooses which token is checked.
	 */
	@POST("cadence-service/users/me/wearable/accounts/{id}/validate-token")
	suspend fun validateHealthAppToken(@Path("id") id: String): TokenValidationResponse

	/**
	 * Single-item upload; uploadHealthDataList sends a whole list in one request.
	 */
	@POST("cadence-service/users/me/wearable/activities")
	suspend fun uploadHealthData(@Body data: HealthAppData): HealthAppData

	@POST("cadence-service/users/me/wearable/activity-collections")
	suspend fun uploadHealthDataList(@Body data: List<HealthAppData>): List<HealthAppData>

	/**
	 * DELETE names the account only by the percent-encoded id in the path.
	 */
	@DELETE("cadence-service/users/me/wearable/accounts/{id}")
	suspend fun disconnectHealthAppAccount(@Path("id") id: String): GenericResponse

	/**
	 * Like acceptPrivacyPolicyTwo below, a POST with no body whose reply is decoded into
	 * GenericResponse.
	 */
	@POST("cadence-service/accept-tos-2")
	suspend fun acceptTermsOfServiceTwo(): GenericResponse

	@POST("cadence-service/accept-privacy-policy-2")
	suspend fun acceptPrivacyPolicyTwo(): GenericResponse

	/**
	 * The map is sent as the converted body; nothing is decoded from the reply, and an error
	 * status throws.
	 */
	@POST("cadence-service/users/me/change-password")
	suspend fun changePassword(@Body body: Map<String, String>)

	@GET("cadence-service/reports/me/final-report/pdf")
	suspend fun downloadReport(): ResponseBody

	/**
	 * Same raw download as downloadReport, but for the patient whose id fills the path.
	 */
	@GET("cadence-service/reports/{patientId}/wearable/pdf")
	suspend fun downloadHealthAppsReport(@Path("patientId") patientId: String): ResponseBody
}
