package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the app's REST backend, which cannot be had here. It keeps accounts, patients and
 * tokens in memory, seeded from seed.json, and serves the endpoints the app's jobs call with the
 * same rules a backend applies: client and bearer checks, password, refresh and activation grants,
 * token expiry, and trial stages worked out from the trial dates. It keeps the activities the
 * patient posts (diary entries, goal, assessment) and what the app uploads from the implant, by
 * patient, and takes the analytics uploads that the app sends to this machine.
 *
 * Started by the tests in-process, or by itself: `mvn -B -q test-compile exec:java@backend`.
 */
class BackendStandIn(seed: String = defaultSeed()) {

    private class Session(val userId: String, val expiresAt: Long)

    private class Failure(val status: Int, val error: String, val description: String) : Exception(description)

    private val gson = Gson()
    private val seedJson = JsonParser().parse(seed).asJsonObject
    private val clientHeader = Base64.getEncoder().encodeToString(seedJson["client"].asString.toByteArray())
    private val lifetimeSeconds = seedJson["tokenLifetimeSeconds"].asLong

    /** By user id: the account fields the app sees, plus password and activation code. */
    private val accounts = ConcurrentHashMap<String, JsonObject>()
    private val patients = ConcurrentHashMap<String, JsonObject>()
    private val accessTokens = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    /** By user id, then by device endpoint (logs, program-list, ...): each body uploaded, in order. */
    private val deviceUploads = ConcurrentHashMap<String, MutableMap<String, MutableList<JsonElement>>>()
    private val uploadConfig = seedJson["uploadConfig"].asJsonObject
    /** By user id: the activities (diary entries, goal, assessment) the patient posted, in order. */
    private val activities = ConcurrentHashMap<String, MutableList<JsonObject>>()

    private var server: HttpServer? = null

    init {
        seedJson["accounts"].asJsonArray.forEach { element ->
            val account = element.asJsonObject.deepCopy()
            val patient = account.remove("patient")?.asJsonObject ?: JsonObject()
            val id = account["id"].asString
            patient.addProperty("userId", id)
            accounts[id] = account
            patients[id] = patient
        }
    }

    fun start(port: Int = PORT): BackendStandIn = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/cadence-service/") { handle(it) }
            // Every analytics request gets status 200 and the fixed body "1" whatever it carries,
            // and nothing of it is kept, whereas the analytics service records the events it is
            // sent.
            createContext("/mixpanel/") { respond(it, 200, "1") }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Ends every access token now, as their lifetime would; refresh tokens stay valid. */
    fun expireAccessTokens() {
        accessTokens.replaceAll { _, session -> Session(session.userId, 0) }
    }

    fun account(login: String): JsonObject? = accounts.values.firstOrNull { it["clientId"]?.asString == login }

    fun patient(userId: String): JsonObject? = patients[userId]

    fun deviceUploads(userId: String, endpoint: String): List<JsonElement> =
        deviceUploads[userId]?.let { synchronized(it) { it[endpoint]?.toList() } }.orEmpty()

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.removePrefix("/cadence-service/")
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val result: Any = screensRoute(exchange.requestMethod, path, exchange, body) ?: learnRoute(exchange.requestMethod, path, exchange)
                ?: careTeam(exchange.requestMethod, path, exchange) ?: permRoute(exchange.requestMethod, path, exchange, body)
                ?: route(exchange.requestMethod, path, exchange, body)
            if (result is ByteArray) respond(exchange, 200, result, "application/pdf") else respond(exchange, 200, gson.toJson(result))
        } catch (failure: Failure) {
            val error = JsonObject().apply {
                addProperty("error", failure.error)
                addProperty("description", failure.description)
            }
            respond(exchange, failure.status, gson.toJson(error))
        } catch (e: Exception) {
            respond(exchange, 400, gson.toJson(JsonObject().apply {
                addProperty("error", "bad_request")
                addProperty("description", e.toString())
            }))
        }
    }

    private fun route(method: String, path: String, exchange: HttpExchange, body: String): Any = when ("$method $path") {
        "POST oauth/token" -> {
            checkClient(exchange)
            val form = form(body)
            when (form["grant_type"]) {
                "password" -> issueToken(login(form["username"], form["password"]))
                "refresh_token" -> {
                    val userId = refreshTokens.remove(form["refresh_token"] ?: "")
                        ?: throw Failure(400, "invalid_grant", "Invalid refresh token")
                    issueToken(userId)
                }
                else -> throw Failure(400, "unsupported_grant_type", "Unsupported grant type")
            }
        }
        "POST oauth/activate-patient" -> {
            checkClient(exchange)
            val form = form(body)
            val account = accounts.values.firstOrNull {
                it["activationCode"]?.asString == form["username"] && patients[it["id"].asString]?.get("pid")?.asString == form["password"]
            } ?: throw Failure(400, "invalid_grant", "Invalid activation code")
            account.addProperty("activated", true)
            issueToken(account["id"].asString)
        }
        "POST register/anonymous" -> {
            val request = JsonParser().parse(body).asJsonObject
            val login = request["clientId"]?.asString ?: throw Failure(400, "invalid_request", "A login is needed")
            if (account(login) != null) throw Failure(409, "conflict", "An account with this login exists")
            val id = "u-" + UUID.randomUUID()
            accounts[id] = JsonObject().apply {
                addProperty("id", id)
                addProperty("clientId", login)
                addProperty("password", request["password"]?.asString ?: "")
                addProperty("createdTimeStamp", System.currentTimeMillis())
            }
            patients[id] = JsonObject().apply {
                addProperty("userId", id)
                addProperty("stage", "ColdInstall")
            }
            publicUser(accounts.getValue(id))
        }
        "GET users/me" -> publicUser(accounts.getValue(authorize(exchange)))
        "POST users/me/change-password" -> {
            val userId = authorize(exchange)
            val request = JsonParser().parse(body).asJsonObject
            val account = accounts.getValue(userId)
            if (request["oldPassword"]?.asString != account["password"].asString) {
                throw Failure(400, "invalid_password", "The current password does not match")
            }
            account.addProperty("password", request["password"].asString)
            JsonObject()
        }
        "GET patients/me" -> patientInfo(authorize(exchange))
        "PATCH patients/me" -> {
            val userId = authorize(exchange)
            JsonParser().parse(body).asJsonObject.entrySet().forEach { (key, value) -> patients.getValue(userId).add(key, value) }
            patientInfo(userId)
        }
        "GET patients/me/settings" -> patients.getValue(authorize(exchange))["settings"] ?: JsonObject()
        "POST users/me/activities/create" -> addActivities(authorize(exchange), listOf(JsonParser().parse(body))).single()
        "POST users/me/activities/create-list" -> addActivities(authorize(exchange), JsonParser().parse(body).asJsonArray.toList())
        "GET users/me/activities/get-list" -> activities(authorize(exchange))
        "GET patients/me/trial-stage/v2" -> {
            val userId = authorize(exchange)
            val date = query(exchange)["date"]?.let { LocalDate.parse(it) } ?: LocalDate.now()
            JsonObject().apply { addProperty("stage", stageOn(patients.getValue(userId), date)) }
        }
        "POST patients/me/trial-period" -> {
            val userId = authorize(exchange)
            val request = JsonParser().parse(body).asJsonObject
            val patient = patients.getValue(userId)
            val zone = request["zoneId"]?.takeUnless { it.isJsonNull }?.asString ?: patient["patientTZ"]?.asString ?: "UTC"
            request["trialStartTimestamp"]?.takeUnless { it.isJsonNull }?.let {
                patient.addProperty("trialStart", it.asLong)
                patient.addProperty("trialStartTZ", zone)
            }
            request["trialEndTimestamp"]?.takeUnless { it.isJsonNull }?.let {
                patient.addProperty("trialEnd", it.asLong)
                patient.addProperty("trialEndTZ", zone)
            }
            patientInfo(userId)
        }
        "POST accept-tos-2", "POST accept-privacy-policy-2" -> {
            accounts.getValue(authorize(exchange)).addProperty(path, System.currentTimeMillis())
            JsonObject()
        }
        "GET devices/config" -> {
            authorize(exchange)
            uploadConfig
        }
        "POST devices/logs", "POST devices/program-list", "POST devices/schedule-list", "POST devices/leads-static",
        "POST devices/leads-dynamic", "POST devices/stimulator-properties" -> {
            val uploads = deviceUploads.getOrPut(authorize(exchange)) { mutableMapOf() }
            val data = JsonParser().parse(body)
            synchronized(uploads) { uploads.getOrPut(path.removePrefix("devices/")) { mutableListOf() }.add(data) }
            JsonObject()
        }
        "GET reports/me/final-report/pdf" -> reportPdf("Trial report", authorize(exchange))
        else -> {
            val wearable = Regex("reports/([^/]+)/wearable/pdf").matchEntire(path)
            if (method != "GET" || wearable == null) throw Failure(404, "not_found", "No endpoint $method /$path")
            val patientId = wearable.groupValues[1]
            if (patientId != authorize(exchange)) throw Failure(404, "not_found", "No patient $patientId")
            reportPdf("Health data report", patientId, "Health app data: none received")
        }
    }

    // Phone self-activation, the zip lookup of the shipping address, and the medical device cards.

    private class SmsCode(val phone: String, val code: String, val expiresAt: Long, var attempts: Int = 0)

    /** By user id: the last code texted (kept here, as no SMS goes out) and how many were asked for. */
    private val smsCodes = ConcurrentHashMap<String, SmsCode>()
    private val smsRequests = ConcurrentHashMap<String, Int>()

    /** The code last sent to [phone] (digits only), as the patient would read it in the SMS. */
    fun sentCode(phone: String): String? = smsCodes.values.lastOrNull { it.phone == phone }?.code

    private fun screensRoute(method: String, path: String, exchange: HttpExchange, body: String): Any? = when {
        method == "POST" && path == "register/phone/start" -> {
            val userId = authorize(exchange)
            val phone = JsonParser().parse(body).asJsonObject["phone"]?.asString.orEmpty()
            if (!phone.matches(Regex("[0-9]{10}"))) throw Failure(400, "invalid_phone", "A 10-digit phone number is needed")
            val requests = smsRequests.merge(userId, 1, Int::plus)!!
            val status = when {
                requests > MAX_SMS_REQUESTS -> "MaxRequestsReached"
                accounts.values.any { it["phone"]?.asString == phone && it["id"].asString != userId } -> "MultiplePhones"
                else -> {
                    val code = (100_000 + java.security.SecureRandom().nextInt(900_000)).toString()
                    smsCodes[userId] = SmsCode(phone, code, System.currentTimeMillis() + SMS_CODE_LIFETIME_MS)
                    "OK"
                }
            }
            JsonObject().apply { addProperty("status", status) }
        }
        method == "POST" && path == "register/phone/check" -> {
            val userId = authorize(exchange)
            val request = JsonParser().parse(body).asJsonObject
            val sent = smsCodes[userId]?.takeIf { it.phone == request["phone"]?.asString }
            val status = when {
                sent == null -> "CodeInvalid"
                sent.expiresAt < System.currentTimeMillis() -> "CodeExpired"
                sent.attempts >= MAX_CODE_ATTEMPTS -> "MaxAttemptsReached"
                sent.code != request["code"]?.asString -> "CodeInvalid".also { sent.attempts++ }
                else -> activateByPhone(userId, sent.phone).also { smsCodes.remove(userId) }
            }
            JsonObject().apply { addProperty("status", status) }
        }
        method == "GET" && path.startsWith("location/by-zip/") -> {
            val zip = path.removePrefix("location/by-zip/")
            seedJson["locations"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["zipCode"].asString == zip }
                ?: throw Failure(404, "not_found", "No location for zip $zip")
        }
        method == "GET" && path == "static/medical-card/mr-conditional" -> {
            authorize(exchange)
            seedJson["mriCard"]
        }
        method == "GET" && path.startsWith("medical-card/") -> {
            val patientId = path.removePrefix("medical-card/")
            if (patientId != authorize(exchange)) throw Failure(404, "not_found", "No patient $patientId")
            val pid = patients.getValue(patientId)["pid"]?.asString
            seedJson["medicalCards"].asJsonArray.firstOrNull { it.asJsonObject["pid"].asString == pid }
                ?: throw Failure(404, "not_found", "No medical devices for $patientId")
        }
        else -> null
    }

    /**
     * The verified phone joins the account; the clinic's patient with that phone, if one, becomes
     * the account's patient. A phone that no clinic has leaves the account a cold install.
     */
    private fun activateByPhone(userId: String, phone: String): String {
        val matches = seedJson["phonePatients"].asJsonArray.map { it.asJsonObject }.filter { it["phone"].asString == phone }
        if (matches.size > 1) return "MultiplePatients"
        val account = accounts.getValue(userId)
        account.addProperty("phone", phone)
        matches.singleOrNull()?.deepCopy()?.let { record ->
            record.remove("phone")
            listOf("firstName", "lastName").forEach { key -> record[key]?.let { account.add(key, it) } }
            record.remove("lastName")
            record.addProperty("userId", userId)
            patients[userId] = record
        }
        return "Valid"
    }

    /**
     * The care team: the patient's assignees from the seed (the attending representative among
     * them), and the education team, which is the same for every patient and public.
     */
    private fun careTeam(method: String, path: String, exchange: HttpExchange): Any? = when ("$method $path") {
        "GET assignees/me" -> patients.getValue(authorize(exchange))["assignees"] ?: JsonArray()
        "GET public/education-team-info" -> seedJson["educationTeam"]
        else -> null
    }

    // The implant candidate's journey: each patient's tasks (seeded with their account), the
    // education articles by content key, the reminder schedule before a procedure, and the
    // messages sent to the representative.
    private val permTasks = ConcurrentHashMap<String, MutableList<JsonObject>>().apply {
        seedJson["accounts"].asJsonArray.forEach { account ->
            account.asJsonObject["tasks"]?.let { tasks -> put(account.asJsonObject["id"].asString, tasks.asJsonArray.map { it.asJsonObject.deepCopy() }.toMutableList()) }
        }
    }
    private val repMessages = ConcurrentHashMap<String, MutableList<JsonObject>>()

    fun permTask(userId: String, taskId: String): JsonObject? = permTasks[userId]?.firstOrNull { it["id"].asString == taskId }

    fun repMessages(userId: String): List<JsonObject> = repMessages[userId]?.let { synchronized(it) { it.toList() } }.orEmpty()

    /** The journey's endpoints, or null for a path that is none of them. */
    private fun permRoute(method: String, path: String, exchange: HttpExchange, body: String): Any? {
        if ("$method $path" == "GET static/perm/preprocedure/notificationschedule") {
            authorize(exchange)
            return seedJson["reminderSchedule"] ?: JsonArray()
        }
        if ("$method $path" == "POST content") {
            authorize(exchange)
            return JsonParser().parse(body).asJsonArray.map { key ->
                JsonObject().apply { add("cmsContent", articles.values.firstOrNull { it.asJsonObject["contentKey"]?.asString == key.asString }
                    ?: throw Failure(404, "not_found", "No content $key")) }
            }
        }
        val match = Regex("user/([^/]+)/tasks(/[^/]+)?").matchEntire(path) ?: return null
        val userId = match.groupValues[1]
        if (userId != authorize(exchange)) throw Failure(403, "forbidden", "Not this patient's tasks")
        val tasks = permTasks.getOrPut(userId) { mutableListOf() }
        val taskId = match.groupValues[2].removePrefix("/")
        return synchronized(tasks) {
            when {
                method == "GET" && taskId.isEmpty() -> JsonObject().apply {
                    add("toDo", JsonArray().apply { tasks.filter { it["status"].asString == "TODO" }.forEach { add(it) } })
                    add("done", JsonArray().apply { tasks.filter { it["status"].asString == "DONE" }.forEach { add(it) } })
                    // The procedure is on the date given to the date task.
                    tasks.firstOrNull { it["type"].asString == "DATE" }?.get("date")?.let { add("patientProcedureDate", it) }
                    addProperty("overallProgress", if (tasks.isEmpty()) 0.0 else tasks.count { it["status"].asString == "DONE" } * 100.0 / tasks.size)
                }
                method == "POST" && taskId == "contact-me" -> {
                    val message = JsonParser().parse(body).asJsonObject.apply { addProperty("receivedAt", System.currentTimeMillis()) }
                    repMessages.getOrPut(userId) { mutableListOf() }.let { synchronized(it) { it.add(message) } }
                    JsonObject()
                }
                method == "PATCH" && taskId.isNotEmpty() -> {
                    val task = tasks.firstOrNull { it["id"].asString == taskId } ?: throw Failure(404, "not_found", "No task $taskId")
                    val update = JsonParser().parse(body).asJsonObject
                    fun given(key: String) = update[key]?.takeUnless { it.isJsonNull }
                    given("status")?.let { task.add("status", it) }
                    // An empty due date is the reset: the task has no date again.
                    given("dueDate")?.let { if (it.asString.isEmpty()) task.remove("date") else task.add("date", it) }
                    given("pinned")?.let { task.add("requestCallback", it) }
                    given("contactInfo")?.let { task.add("note", it) }
                    task.add("taskUpdatedDate", update["lastSynced"])
                    JsonObject()
                }
                else -> throw Failure(404, "not_found", "No endpoint $method /$path")
            }
        }
    }

    /** The patient's report: their name and trial dates, as a one-page PDF. */
    private fun reportPdf(title: String, userId: String, vararg more: String): ByteArray {
        val account = accounts.getValue(userId)
        val patient = patients.getValue(userId)
        val name = listOfNotNull(account["firstName"]?.asString, account["lastName"]?.asString).joinToString(" ")
        fun date(key: String) = patient[key]?.asLong?.let {
            Instant.ofEpochMilli(it).atZone(ZoneId.of(patient[key + "TZ"]?.asString ?: "UTC")).toLocalDate().toString()
        } ?: "not set"
        return pdf(listOf(title, "Patient: ${name.ifEmpty { account["clientId"].asString }}",
            "Trial start: ${date("trialStart")}", "Trial end: ${date("trialEnd")}") + more)
    }

    /** A valid one-page PDF (US Letter, Helvetica) of text lines, the first as a heading. */
    private fun pdf(lines: List<String>): ByteArray {
        val text = lines.mapIndexed { i, line ->
            val escaped = line.map { if (it.code > 126) '?' else it }.joinToString("").replace(Regex("[\\\\()]")) { "\\" + it.value }
            "BT /F1 ${if (i == 0) 20 else 12} Tf 72 ${720 - 28 * i} Td ($escaped) Tj ET"
        }.joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    fun activities(userId: String): List<JsonObject> = activities[userId]?.let { synchronized(it) { it.toList() } }.orEmpty()

    /** Each activity is kept with a new id, its patient and when it was received. */
    private fun addActivities(userId: String, posted: List<JsonElement>): List<JsonObject> {
        val added = posted.map { element ->
            element.asJsonObject.deepCopy().apply {
                addProperty("id", UUID.randomUUID().toString())
                addProperty("userId", userId)
                if (this["activityTimestamp"] == null) addProperty("activityTimestamp", System.currentTimeMillis())
            }
        }
        val list = activities.getOrPut(userId) { mutableListOf() }
        synchronized(list) { list.addAll(added) }
        return added
    }

    private fun checkClient(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("User") != clientHeader) throw Failure(401, "invalid_client", "Unknown client")
    }

    private fun login(login: String?, password: String?): String {
        val account = account(login ?: "")
        if (account == null || account["password"].asString != password) throw Failure(400, "invalid_grant", "Bad credentials")
        return account["id"].asString
    }

    private fun issueToken(userId: String): JsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = Session(userId, System.currentTimeMillis() + lifetimeSeconds * 1000)
        refreshTokens[refresh] = userId
        return JsonObject().apply {
            addProperty("access_token", access)
            addProperty("token_type", "bearer")
            addProperty("refresh_token", refresh)
            addProperty("expires_in", lifetimeSeconds)
            addProperty("scope", "patient")
        }
    }

    private fun authorize(exchange: HttpExchange): String {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val session = token?.let { accessTokens[it] }
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw Failure(401, "invalid_token", "Access token expired or unknown")
        }
        return session.userId
    }

    private fun publicUser(account: JsonObject) = JsonObject().apply {
        listOf("id", "createdTimeStamp", "firstName", "lastName", "emailId", "clientId").forEach { key ->
            account[key]?.let { add(key, it) }
        }
    }

    private fun patientInfo(userId: String) = patients.getValue(userId).deepCopy().apply { remove("stage"); remove("settings") }

    /** Before the trial it is the stored stage; from its first day to its last, in trial; then complete. */
    private fun stageOn(patient: JsonObject, date: LocalDate): String {
        val start = patient["trialStart"]?.asLong ?: return patient["stage"].asString
        val end = patient["trialEnd"]?.asLong ?: return patient["stage"].asString
        fun day(millis: Long, zone: String?) = Instant.ofEpochMilli(millis).atZone(ZoneId.of(zone ?: "UTC")).toLocalDate()
        return when {
            date.isBefore(day(start, patient["trialStartTZ"]?.asString)) -> patient["stage"].asString
            date.isAfter(day(end, patient["trialEndTZ"]?.asString)) -> "TrialComplete"
            else -> "InTrial"
        }
    }

    private fun form(body: String): Map<String, String> = decodePairs(body)

    private fun query(exchange: HttpExchange): Map<String, String> = decodePairs(exchange.requestURI.rawQuery ?: "")

    private fun decodePairs(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val (key, value) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    private fun respond(exchange: HttpExchange, status: Int, text: String) = respond(exchange, status, text.toByteArray(), "application/json")

    private fun respond(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    // The learn part: the seed's articles, by id, as the learn tab's sections, its search and its article screen get them.
    private val learn = seedJson["learn"].asJsonObject
    private val articles = learn["articles"].asJsonArray.associateBy { it.asJsonObject["id"].asString }

    /** The ids of a learn list (forYou, testimonials), which the tests may change. */
    fun learn(key: String): JsonArray = learn[key].asJsonArray

    /** The learn endpoints' answers, or null for a path of another part. */
    private fun learnRoute(method: String, path: String, exchange: HttpExchange): Any? {
        if (method != "GET" || !(path.startsWith("learn/") || path.startsWith("content/"))) return null
        authorize(exchange)
        fun items(list: List<JsonElement>) = JsonObject().apply { add("items", JsonArray().apply { list.forEach { add(it) } }) }
        fun byIds(key: String) = items(learn[key].asJsonArray.map { articles.getValue(it.asString) })
        return when (path) {
            "learn/main/v2" -> JsonObject().apply {
                add("forYouSection", byIds("forYou"))
                add("videoTestimonialsSection", byIds("testimonials"))
                add("categoriesSection", items(learn["categories"].asJsonArray.map { name ->
                    items(articles.values.filter { it.asJsonObject["category"] == name }).apply {
                        add("category", JsonObject().apply { add("name", name) })
                    }
                }))
            }
            // An article matches when each word of the query is in its title, category or text.
            "content/search" -> {
                val words = query(exchange)["q"].orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
                items(articles.values.filter { article ->
                    val text = listOf("title", "category", "description").joinToString(" ") { article.asJsonObject[it]?.asString.orEmpty() }.lowercase()
                    words.isNotEmpty() && words.all { it in text }
                })
            }
            else -> JsonObject().apply {
                add("cmsContent", articles[path.removePrefix("content/")] ?: throw Failure(404, "not_found", "No content /$path"))
            }
        }
    }

    companion object {
        /** The port that the app's base_api_endpoint names. */
        const val PORT = 8089

        const val MAX_SMS_REQUESTS = 5
        const val MAX_CODE_ATTEMPTS = 3
        const val SMS_CODE_LIFETIME_MS = 10 * 60_000L

        /** The seed beside this file; both the tests and exec:java run from the project folder. */
        fun defaultSeed(): String = File("stubs/host/backend/seed.json").readText()

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: PORT
            BackendStandIn().start(port)
            println("Backend stand-in serving http://localhost:$port/")
        }
    }
}
