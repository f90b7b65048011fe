/*
 * Drives the task screen of the perm candidate journey. fetchTasks stores the service response in
 * _response, and the list items and procedure date are both derived from it with
 * Transformations.map. When the procedure date first appears or changes, reminders are scheduled
 * for the pre-procedure guidelines task. Education articles load the first time computeProgress
 * meets an education task; getArticles then sets _response again so the items are rebuilt with the
 * read counts. Each service action runs through launchWithCallback with _isLoading and _error,
 * then fires an event for the screen to act on.
 */
package com.elsadex.cadence.viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import app.cadence.service.CadenceServiceWrapper
import app.extensions.addReadArticle
import app.extensions.launchWithCallback
import app.extensions.patientId
import app.extensions.trigger

import com.elsadex.cadence.R
import com.elsadex.cadence.model.ReminderSchedule
import com.elsadex.cadence.model.content.Article
import com.elsadex.cadence.model.content.ArticleDetails
import com.elsadex.cadence.model.perm.tasks.SpecificType
import com.elsadex.cadence.model.perm.tasks.getSpecificType
import com.elsadex.cadence.model.perm.tasks.TaskStatus
import com.elsadex.cadence.model.perm.tasks.TaskType
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.model.response.PermCandidateTasksResponse
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.ReminderScheduler
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SingleLiveEvent
import com.elsadex.cadence.util.readArticles

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

class PermTasksViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val sharedPrefs: SharedPrefs,
    private val reminderScheduler: ReminderScheduler,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    /**
     * _isLoading and _error are passed to every launchWithCallback call in this class, so loading
     * state and failures from all service actions reach the same two observers.
     */
    private val _isLoading = SingleLiveEvent<Boolean>()
    val isLoading: LiveData<Boolean>
        get() = _isLoading
    private val _error = SingleLiveEvent<Throwable>()
    val error: LiveData<Throwable>
        get() = _error

    private val _name = MutableLiveData<String>()
    val name: LiveData<String>
        get() = _name
    private val _permCandidateJourneyStarted = MutableLiveData<Boolean>()
    val permCandidateJourneyStarted: LiveData<Boolean>
        get() = _permCandidateJourneyStarted

    /**
     * This is the single source for items and procedureDate. Setting it again, even to the same
     * object, re-runs both maps, and getArticles depends on that.
     */
    private val _response = MutableLiveData<PermCandidateTasksResponse>()
    private val _items = Transformations.map(_response) { it.toListItems() }
    val items: LiveData<List<ListItem>>
        get() = _items
    /**
     * A null procedure date becomes an empty string, which the observer in init treats as no date,
     * so no reminders are scheduled.
     */
    private val _procedureDate = Transformations.map(_response) { response -> response.patientProcedureDate ?: "" }
    val procedureDate: LiveData<String>
        get() = _procedureDate

    private val _showTask = SingleLiveEvent<UserTask>()
    val showTask: LiveData<UserTask>
        get() = _showTask
    private val _showConfirmation = SingleLiveEvent<Unit>()
    val showConfirmation: LiveData<Unit>
        get() = _showConfirmation
    private val _showNotYetDone = SingleLiveEvent<Unit>()
    val showNotYetDone: LiveData<Unit>
        get() = _showNotYetDone
    private val _showChangeDate = SingleLiveEvent<Unit>()
    val showChangeDate: LiveData<Unit>
        get() = _showChangeDate
    private val _showArticle = SingleLiveEvent<ArticleDetails>()
    val showArticle: LiveData<ArticleDetails>
        get() = _showArticle
    private val _educationArticles = SingleLiveEvent<List<ArticleDetails>>()
    val educationArticles: LiveData<List<ArticleDetails>>
        get() = _educationArticles
    private val _showEducationConfirmation = SingleLiveEvent<UserTask>()
    val showEducationConfirmation: LiveData<UserTask>
        get() = _showEducationConfirmation
    private val _backToTask = SingleLiveEvent<Unit>()
    val backToTask: LiveData<Unit>
        get() = _backToTask
    private val _contactRepComplete = SingleLiveEvent<Unit>()
    val contactRepComplete: LiveData<Unit>
        get() = _contactRepComplete
    private val _contactRepRequested = SingleLiveEvent<Unit>()
    val contactRepRequested: LiveData<Unit>
        get() = _contactRepRequested

    /**
     * toListItems sets the row order: an optional progress header with the to-do tasks, an
     * optional done title with the done tasks, then EndItem.
     */
    sealed class ListItem {
        data class TitleWithProgress(val title: Int, val progress: Int) : ListItem()
        data class Title(val title: Int) : ListItem()
        /**
         * date is in epoch millis. articlesRead and articlesTotal are set only for an education
         * task that is still to do and already has some progress.
         */
        data class Task(
            val id: String,
            val title: String,
            val date: Long? = null,
            @StringRes val descriptionRes: Int? = null,
            val status: TaskStatus,
            val progress: Int = 0,
            val articlesRead: Int? = null,
            val articlesTotal: Int? = null
        ) : ListItem()

        object EndItem : ListItem()
    }

    init {
        _permCandidateJourneyStarted.postValue(sharedPrefs.isPermCandidateJourney())
        _name.postValue(sharedPrefs.getPatientInfo()?.firstName)

        // distinctUntilChanged means a refetch that returns the same date does not schedule the
        // reminders again.
        Transformations.distinctUntilChanged(procedureDate).observeForever { procedureDate ->
            if (procedureDate.isNotBlank()) {
                scheduleReminders(procedureDate)
            }
        }
    }

    private fun scheduleReminders(procedureDate: String) = launchWithCallback(_isLoading, _error) {
        val task = _response.value?.let { it.toDo + it.done }?.find { task ->
            task.getSpecificType() == SpecificType.PRE_PROCEDURE_GUIDELINES
        } ?: return@launchWithCallback
        val reminderSchedules = cadenceService.getReminderSchedule()
        val reminders = reminderSchedules.map {
            ReminderSchedule(
                DateFormatter.parseDate(procedureDate)
                    .plusDays(it.dateDifference.toLong())
                    .atTime(LocalTime.ofSecondOfDay(it.milliSecondsfrommidnight / 1000))
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli(),
                procedureDate,
                it.dateDifference
            )
        }

        reminders.forEach { reminder ->
            reminderScheduler.scheduleReminder(reminder, task)
        }
    }

    /**
     * Builds the base row, then sets a description or date from the status, then applies the
     * education override.
     */
    private fun UserTask.toTaskItem(): ListItem.Task = ListItem.Task(
        id = id,
        title = title,
        status = status,
        progress = computeProgress()
    ).let { taskItem ->
        when (status) {
            TaskStatus.TODO -> taskItem.copy(
                descriptionRes = when (getSpecificType()) {
                    SpecificType.PRE_PROCEDURE_GUIDELINES -> R.string.pending_submission
                    SpecificType.INSURANCE_APPROVAL -> R.string.lbl_not_yet_scheduled
                    else -> R.string.not_started
                }
            )
            TaskStatus.DONE -> {
                when {
                    // An explicit task date takes priority. Insurance approval falls back to
                    // taskUpdatedDate; if that is null, the row has neither a date nor a
                    // description.
                    date != null -> taskItem.copy(date = date!!.time)
                    getSpecificType() == SpecificType.INSURANCE_APPROVAL -> {
                        taskItem.copy(date = taskUpdatedDate?.time)
                    }
                    else -> taskItem.copy(descriptionRes = R.string.lbl_complete)
                }
            }
        }
    }.let { taskItem ->
        if (getSpecificType() == SpecificType.REVIEW_EDUCATION
            && taskItem.status == TaskStatus.TODO
            && taskItem.progress > 0) {
            _educationArticles.value?.let { articles ->
                taskItem.copy(
                    descriptionRes = R.string.lbl_articles_reviewed,
                    articlesRead = articles.count { it.article.isRead },
                    articlesTotal = articles.size
                )
            } ?: taskItem
        } else taskItem
    }

    private fun PermCandidateTasksResponse.toListItems(): List<ListItem> = mutableListOf<ListItem>().apply {
        // Destructuring takes the response's first four components in order: to-do tasks, done
        // tasks, an ignored third value, and overall progress.
        val (listToDo, listDone, _, overallProgress) = this@toListItems

        // Empty sections are skipped. With no to-do tasks and three done tasks, the list is the
        // done title, three task rows, then EndItem.
        if (listToDo.isNotEmpty()) {
            add(
                ListItem.TitleWithProgress(
                    title = R.string.progress,
                    progress = overallProgress.toInt()
                )
            )
            addAll(listToDo.map { task -> task.toTaskItem() })
        }
        if (listDone.isNotEmpty()) {
            add(ListItem.Title(title = R.string.lbl_done))
            addAll(listDone.map { task -> task.toTaskItem() })
        }
        add(ListItem.EndItem)
    }

    /**
     * A read count of 3 out of 4 gives 300 / 4 = 75. An empty article list gives NaN, and
     * NaN.toInt() is 0.
     */
    private fun UserTask.computeProgress(): Int = when {
        status == TaskStatus.DONE -> 100
        getSpecificType() == SpecificType.REVIEW_EDUCATION -> {
            // getArticles only starts a coroutine, so on this pass the list can still be unset and
            // progress reads 0 until getArticles maps the response again.
            _educationArticles.value ?: getArticles(this)
            _educationArticles.value?.let { articles ->
                (articles.count { it.article.isRead } * 100f / articles.size).toInt()
            } ?: 0
        }
        else -> 0
    }

    /**
     * This reads SharedPrefs on each access, so it reflects addReadArticle at once. The isRead
     * field of ArticleDetails, by contrast, is a copy set when the list was built.
     */
    val Article.isRead: Boolean
        get() = sharedPrefs.readArticles.contains(this.id)

    private fun findTaskById(list: List<UserTask>, id: String) = list.find { task -> task.id == id }

    /**
     * With no stored patient id, every service call in this class is sent an empty string.
     */
    private val userId: String
        get() = sharedPrefs.patientId() ?: ""

    fun onTaskClicked(id: String) = launchWithCallback(_isLoading, _error) {
        _response.value?.let { response ->
            findTaskById(response.toDo, id)?.let(_showTask::setValue)
                ?: findTaskById(response.done, id)?.let(_showTask::setValue)
        }
    }

    fun fetchTasks() = launchWithCallback(_isLoading, _error) {
        // Setting this rebuilds the items and the procedure date, which in turn can schedule
        // reminders.
        _response.value = cadenceService.getPermCandidateTasks(userId)
    }

    fun updateTaskStatus(
        taskId: String,
        type: TaskType,
        status: TaskStatus? = null,
        date: Long? = null,
        requestCallback: Boolean? = null,
        note: String? = null
    ) = launchWithCallback(_isLoading, _error) {
        cadenceService.updateTaskFields(
            patientId = userId,
            taskId = taskId,
            taskType = type,
            savedTaskStatus = status,
            savedDateString = date,
            isPinned = requestCallback,
            taskContact = note
        )

        // With a null status only the given fields are saved, and the screen gets no event.
        when (status) {
            TaskStatus.TODO -> _backToTask.trigger()
            TaskStatus.DONE -> _showConfirmation.trigger()
            null -> Unit
        }
    }

    fun refreshJourneyStarted() {
        // The journey is enabled first and then read back, so the LiveData shows what SharedPrefs
        // reports.
        sharedPrefs.enablePermCandidateJourney()
        _permCandidateJourneyStarted.value = sharedPrefs.isPermCandidateJourney()
    }

    fun clearTaskDate(taskId: String, type: TaskType) = launchWithCallback(_isLoading, _error) {
        // _showNotYetDone fires only if resetTask returns without throwing.
        cadenceService.resetTask(userId, taskId)
        _showNotYetDone.trigger()
    }

    fun getArticles(task: UserTask) = launchWithCallback(_isLoading, _error) {
        // error() throws IllegalStateException when the task has no content keys, so no articles
        // are requested.
        val contentKeys = task.contentKeys ?: error("Missing content keys")
        val articles = cadenceService.getEducationArticles(contentKeys).map { it.cmsContent }
        val readArticles = sharedPrefs.readArticles
        val unreadArticles = articles.filterNot { readArticles.contains(it.id) }
        // hasNext is true on every article when more than one is unread. For example, with 3
        // articles and 1 read, 2 are unread, so hasNext is true.
        _educationArticles.value = articles.map { article ->
            ArticleDetails(
                article,
                isRead = readArticles.contains(article.id),
                hasNext = unreadArticles.size > 1
            )
        }
        // The list items' education progress reads these articles, so the response is mapped again.
        _response.value?.let { _response.value = it }
    }

    fun onArticleClicked(article: ArticleDetails) {
        _showArticle.value = article
    }

    fun onArticleRead(article: Article, task: UserTask) = launchWithCallback(_isLoading, _error) {
        // If the articles are not loaded, nothing happens, and the read id is not stored either.
        _educationArticles.value?.let { articles ->
            sharedPrefs.addReadArticle(article.id)
            // Counted from the stored read ids, which already include this article
            var unread = articles.filterNot { it.article.isRead }
            // The matching article is marked read, hasNext is set from the unread count, and then
            // unread is counted again from the updated list.
            _educationArticles.value = articles.map { existingArticle ->
                if (existingArticle.article == article) existingArticle.copy(isRead = true) else existingArticle
            }.map { existingArticle ->
                existingArticle.copy(hasNext = unread.size > 1)
            }.also { updatedArticles ->
                unread = updatedArticles.filterNot { it.article.isRead }
            }

            // For example, reading the last of 3 articles leaves none unread, so hasNext becomes
            // false and a to-do task is marked DONE on the service.
            if (task.status == TaskStatus.TODO && unread.isEmpty()) {
                cadenceService.updateTaskFields(patientId = userId, taskId = task.id, taskType = task.type, savedTaskStatus = TaskStatus.DONE)
            }
        }
    }

    fun onNextArticleClicked(article: Article, task: UserTask) = launchWithCallback(_isLoading, _error) {
        // Other tasks step to the first unread article, using the stored isRead fields rather than
        // SharedPrefs, or show the confirmation once none are unread. The guidelines task is
        // instead marked DONE straight away.
        if (task.getSpecificType() != SpecificType.PRE_PROCEDURE_GUIDELINES) {
            _educationArticles.value?.let { articles ->
                articles.filterNot(ArticleDetails::isRead).firstOrNull()?.let {
                    _showArticle.value = it
                } ?: run {
                    _showEducationConfirmation.value = task
                }
            }
        } else {
            cadenceService.updateTaskFields(patientId = userId, taskId = task.id, taskType = task.type, savedTaskStatus = TaskStatus.DONE)
            // The confirmation is shown only after updateTaskFields returns without throwing.
            _showEducationConfirmation.value = task
        }
    }

    fun onNotYetDoneClicked() {
        _showNotYetDone.trigger()
    }

    fun onChangeDateRequested() {
        _showChangeDate.trigger()
    }

    fun onContactRepRequested() {
        _contactRepRequested.trigger()
    }

    fun onContactRepSendMessage(message: String?) {
        // The message is passed to contactMe even when it is null. The completion event fires only
        // after contactMe returns.
        launchWithCallback(_isLoading, _error) {
            cadenceService.contactMe(message, userId)
            _contactRepComplete.trigger()
        }
    }
}
