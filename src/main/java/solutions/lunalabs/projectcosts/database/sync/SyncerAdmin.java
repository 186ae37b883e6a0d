/*
 * Coordinates two-way syncing of projects, expenses and payments between the local DAOs and the
 * server request handlers. Each download asks for records newer than a per-kind, per-user
 * last-sync mark kept in preferences, merges them into local rows by guid, and then raises that
 * mark. Each upload sends the rows the DAO reports as unsynced and writes the server reply back.
 * Every counted request increments a static counter before it is issued and decrements it in
 * whichever callback fires, so isSyncing tells whether any reply is still outstanding; stored
 * changes are announced through the matching contract URI.
 */
package solutions.lunalabs.projectcosts.database.sync;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.List;

import solutions.lunalabs.projectcosts.OverviewActivity;
import solutions.lunalabs.projectcosts.UserInfo;
import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectContract;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.ExpenseDto;
import solutions.lunalabs.projectcosts.model.ExpensesDto;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.PaymentDto;
import solutions.lunalabs.projectcosts.model.PaymentsDto;
import solutions.lunalabs.projectcosts.model.Project;
import solutions.lunalabs.projectcosts.model.ProjectDto;
import solutions.lunalabs.projectcosts.model.ProjectsDto;
import solutions.lunalabs.projectcosts.util.Handy;
import solutions.lunalabs.projectcosts.util.ModelConverter;

public class SyncerAdmin {

    /**
     * Used for the DAOs, the last-sync preferences and the content resolver that receives change
     * notifications.
     */
    private Context context;
    private static final String TAG = "SyncerAdmin";

    /**
     * Static, so the count is shared by all SyncerAdmin instances; isSyncing on one instance also
     * sees requests started by another, such as the one created in each SyncAdapter run.
     */
    private static int syncCount = 0;

    /**
     * Callbacks used only by downloadProject: syncSuccess after the fetched project is stored,
     * syncFail with the Volley error.
     */
    public interface SyncListener {
        public void syncSuccess();
        public void syncFail(Exception e);
    }

    public SyncerAdmin(Context context) {
        this.context = context;

        // The Volley queue is kept in a static field on OverviewActivity and is created here only
        // while that field is still null, so later instances reuse the same queue.
        if (OverviewActivity.requestQueue == null) {
            OverviewActivity.requestQueue = Volley.newRequestQueue(context);
            OverviewActivity.requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                }
            });
        }
    }

    /**
     * Issues the three downloads and then the three uploads. The order of issuing is fixed, but
     * each result is handled in its listener callback when it arrives, so the downloads are not
     * necessarily merged before the uploads are sent.
     */
    public void performSync() {
        downloadProjects();
        downloadExpenses();
        downloadPayments();
        uploadProjects();
        uploadExpenses();
        uploadPayments();
    }

    /**
     * Same download-then-upload pairing as performSync, limited to one kind; syncExpenses and
     * syncPayments follow the same pattern.
     */
    public void syncProjects() {
        downloadProjects();
        uploadProjects();
    }

    public void syncExpenses() {
        downloadExpenses();
        uploadExpenses();
    }

    public void syncPayments() {
        downloadPayments();
        uploadPayments();
    }

    /**
     * Fetches one project by guid and writes it through ProjectDao.update. This request does not
     * touch syncCount, so isSyncing ignores it. A null response calls neither syncSuccess nor
     * syncFail, so a caller waiting on the listener gets no callback in that case.
     */
    public void downloadProject(String guid, SyncListener syncListener) {

        ProjectDownloadSync projectDownloadSync = new ProjectDownloadSync(null, new ProjectCostsRequestHandler.RequestListener<ProjectDto>() {
            @Override
            public void requestErrorHandled(VolleyError error) {
                Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                // The listener is optional; with null the error is only logged.
                if (syncListener != null)
                    syncListener.syncFail(error);
            }

            @Override
            public void success(ProjectDto responseDto) {
                if (responseDto != null) {
                    ProjectDao projDao = new ProjectDao(context);

                    Project project = ModelConverter.convert(responseDto);
                    projDao.update(project);
                    if (syncListener != null)
                        syncListener.syncSuccess();
                }
            }
        });
        projectDownloadSync.issueRequest(guid);
    }

    /**
     * Requests every project changed since the stored projects mark and merges the reply into the
     * local table.
     */
    private void downloadProjects() {
        ProjectListSync projectListSync = new ProjectListSync(null,
                new ProjectCostsRequestHandler.RequestListener<ProjectsDto>() {
                    @Override
                    public void requestErrorHandled(VolleyError error) {
                        removeSync();
                        Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                    }

                    @Override
                    public void success(ProjectsDto responseDto) {
                        // Decremented first, so the counter drops even if the merge below throws.
                        removeSync();
                        ProjectDao projDao = new ProjectDao(context);
                        if (responseDto != null && responseDto.getProjectDtos() != null) {
                            // Starts from the stored mark and keeps the highest server insert time
                            // received. For example, stored 1000 and received times 1200 and 1100
                            // leave lastSync at 1200; projects with a null time leave it
                            // unchanged.
                            long lastSync = getLastSync("projects");
                            for (ProjectDto projectDto : responseDto.getProjectDtos()) {
                                Project project = ModelConverter.convert(projectDto);
                                if (project.getSrvInsTime() != null &&
                                        project.getSrvInsTime() > lastSync)
                                    lastSync = project.getSrvInsTime();
                                // Matching by guid lets a project the server already sent be
                                // overwritten in place; when none exists, a new Project is filled
                                // by copy and then passed to update.
                                Project existingProject = projDao.findByGuid(project.getGuid());
                                if (existingProject == null)
                                    existingProject = new Project();
                                ModelConverter.copy(project, existingProject);
                                // Downloaded projects are marked as not edited; the expense and
                                // payment downloads do not reset this flag.
                                existingProject.setEdited(false);
                                projDao.update(existingProject);
                            }
                            // Stored only if larger than the current mark, so an empty or older
                            // batch never moves it backwards.
                            validateLastSync("projects", lastSync);

                            // Observers of the project URI are told to reload only when a non-null
                            // list was processed.
                            context.getContentResolver().notifyChange(ProjectContract.Project.CONTENT_URI, null);
                        }
                    }
                });
        // Counted before issuing, so isSyncing is already true while the request is in flight.
        addSync();
        // The stored mark becomes the lastSync query parameter of the GET.
        projectListSync.issueRequest( getLastSync("projects"));
    }

    /**
     * Same flow as downloadProjects, applied to expenses and the "expenses" mark, without
     * resetting the edited flag.
     */
    private void downloadExpenses() {
        ExpenseListSync expenseListSync = new ExpenseListSync(null,
                new ProjectCostsRequestHandler.RequestListener<ExpensesDto>() {
                    @Override
                    public void requestErrorHandled(VolleyError error) {
                        removeSync();
                        Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                    }

                    @Override
                    public void success(ExpensesDto responseDto) {
                        removeSync();
                        ExpenseDao expDao = new ExpenseDao(context);
                        if (responseDto != null && responseDto.getExpenseDtos() != null) {
                            long lastSync = getLastSync("expenses");
                            for (ExpenseDto expenseDto : responseDto.getExpenseDtos()) {
                                Expense expense = ModelConverter.convert(expenseDto);
                                if (expense.getSrvInsTime() != null &&
                                        expense.getSrvInsTime() > lastSync)
                                    lastSync = expense.getSrvInsTime();
                                Expense existingExpense = expDao.findByGuid(expense.getGuid());
                                if (existingExpense == null)
                                    existingExpense = new Expense();
                                ModelConverter.copy(expense, existingExpense);
                                expDao.update(existingExpense);
                            }
                            validateLastSync("expenses", lastSync);
                            context.getContentResolver().notifyChange(ProjectContract.Expense.CONTENT_URI, null);
                        }
                    }
                });
        addSync();
        expenseListSync.issueRequest(getLastSync("expenses"));
    }

    /**
     * Same flow as downloadProjects, applied to payments and the "payments" mark, without
     * resetting the edited flag.
     */
    private void downloadPayments() {
        PaymentListSync paymentListSync = new PaymentListSync(null,
                new ProjectCostsRequestHandler.RequestListener<PaymentsDto>() {
                    @Override
                    public void requestErrorHandled(VolleyError error) {
                        removeSync();
                        Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                    }

                    @Override
                    public void success(PaymentsDto responseDto) {
                        removeSync();
                        PaymentDao payDao = new PaymentDao(context);
                        if (responseDto != null && responseDto.getPaymentDtos() != null) {
                            long lastSync = getLastSync("payments");
                            for (PaymentDto paymentDto : responseDto.getPaymentDtos()) {
                                Payment payment = ModelConverter.convert(paymentDto);
                                if (payment.getSrvInsTime() != null &&
                                        payment.getSrvInsTime() > lastSync)
                                    lastSync = payment.getSrvInsTime();
                                Payment existingPayment = payDao.findByGuid(payment.getGuid());
                                if (existingPayment == null)
                                    existingPayment = new Payment();
                                ModelConverter.copy(payment, existingPayment);
                                payDao.update(existingPayment);
                            }
                            validateLastSync("payments", lastSync);
                            context.getContentResolver().notifyChange(ProjectContract.Payment.CONTENT_URI, null);
                        }
                    }
                });
        addSync();
        paymentListSync.issueRequest(getLastSync("payments"));
    }

    /**
     * Sends each project the DAO reports as unsynced, tagged with the current app user. A separate
     * listener is built for each project, so its success callback can still reach that project's
     * local id through p.
     */
    private void uploadProjects() {
        ProjectDao projDao = new ProjectDao(context);
        List<Project> projectList = projDao.findUnsynced();
        for (Project p : projectList) {
            ProjectDto dto = ModelConverter.convert(p);
            dto.setAppuser(UserInfo.getInstance().appuser);
            ProjectCostsRequestHandler.RequestListener requestListener = new ProjectCostsRequestHandler.RequestListener<ProjectDto>() {
                @Override
                public void requestErrorHandled(VolleyError error) {
                    removeSync();
                    Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                }

                @Override
                public void success(ProjectDto responseDto) {
                    removeSync();
                    try {
                        Project responseProject = ModelConverter.convert(responseDto);
                        responseProject.setEdited(false);
                        // The converted reply gets the id of the uploaded local row, so update is
                        // given the same row that findUnsynced returned.
                        responseProject.setId(p.getId());
                        projDao.update(responseProject);
                        // Raising the projects mark to the server insert time of the reply means
                        // the next download sends a lastSync at least that large.
                        validateLastSync("projects", responseProject.getSrvInsTime());
                        context.getContentResolver().notifyChange(ProjectContract.Project.CONTENT_URI, null);
                    } catch (Exception e) {
                        Log.e(TAG, "requestErrorHandled: " + e.getLocalizedMessage(), e);
                    }
                }
            };
            ProjectSync projectSync = new ProjectSync(dto, requestListener);
            // One count per project, balanced by whichever of its two callbacks fires.
            addSync();
            // projects already known to the server are updated, new ones are created
            if (p.getSrvInsTime() > 0)
                projectSync.issueRequest(Request.Method.PUT, p.getGuid());
            else
                projectSync.issueRequest(Request.Method.POST, "");
        }
    }

    /**
     * Posts every unsynced expense. There is no PUT branch, the local id is not copied onto the
     * reply, and the expenses mark is not raised, unlike the project and payment uploads.
     */
    private void uploadExpenses() {
        ExpenseDao expDao = new ExpenseDao(context);
        List<Expense> expenseList = expDao.findUnsynced();
        for (Expense expense : expenseList) {
            ExpenseDto dto = ModelConverter.convert(expense);
            ProjectCostsRequestHandler.RequestListener requestListener = new ProjectCostsRequestHandler.RequestListener<ExpenseDto>() {
                @Override
                public void requestErrorHandled(VolleyError error) {
                    removeSync();
                    Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                }

                @Override
                public void success(ExpenseDto responseDto) {
                    removeSync();
                    try {
                        Expense responseExpense = ModelConverter.convert(responseDto);
                        responseExpense.setEdited(false);
                        expDao.update(responseExpense);
                        context.getContentResolver().notifyChange(ProjectContract.Expense.CONTENT_URI, null);
                    } catch (Exception e) {
                        Log.e(TAG, "requestErrorHandled: " + e.getLocalizedMessage(), e);
                    }
                }
            };
            // Each expense gets its own request handler and listener, and so its own counted
            // request.
            ExpenseSync expenseSync = new ExpenseSync(dto, requestListener);
            addSync();
            expenseSync.issueRequest(Request.Method.POST, "");
        }
    }

    /**
     * Posts each unsynced payment and stores the reply under the local payment's id, raising the
     * payments mark the same way project uploads do. Payments always use POST.
     */
    private void uploadPayments() {
        PaymentDao payDao = new PaymentDao(context);
        List<Payment> paymentList = payDao.findUnsynced();
        for (Payment p : paymentList) {
            PaymentDto dto = ModelConverter.convert(p);
            ProjectCostsRequestHandler.RequestListener requestListener = new ProjectCostsRequestHandler.RequestListener<PaymentDto>() {
                @Override
                public void requestErrorHandled(VolleyError error) {
                    removeSync();
                    Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                }

                @Override
                public void success(PaymentDto responseDto) {
                    removeSync();
                    try {
                        Payment responsePayment = ModelConverter.convert(responseDto);
                        responsePayment.setEdited(false);
                        responsePayment.setId(p.getId());
                        payDao.update(responsePayment);
                        validateLastSync("payments", responsePayment.getSrvInsTime());
                        context.getContentResolver().notifyChange(ProjectContract.Payment.CONTENT_URI, null);
                    } catch (Exception e) {
                        Log.e(TAG, "requestErrorHandled: " + e.getLocalizedMessage(), e);
                    }
                }
            };
            PaymentSync paymentSync = new PaymentSync(dto, requestListener);
            addSync();
            paymentSync.issueRequest(Request.Method.POST, "");
        }
    }

    /**
     * Asks the server to delete the project with this guid and, on success, only notifies
     * observers of the project URI; no local row is removed here.
     */
    public void deleteProject(String guid) {
        ProjectDeleteSync projectDeleteSync = new ProjectDeleteSync(null,
                new ProjectCostsRequestHandler.RequestListener<ProjectsDto>() {
                    @Override
                    public void requestErrorHandled(VolleyError error) {
                        removeSync();
                        Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                    }

                    @Override
                    public void success(ProjectsDto responseDto) {
                        removeSync();
                        context.getContentResolver().notifyChange(ProjectContract.Project.CONTENT_URI, null);
                    }
                });
        addSync();
        projectDeleteSync.issueRequest(guid);
    }

    /**
     * Server-side delete of one expense by guid; success only notifies observers of the expense
     * URI.
     */
    public void deleteExpense(String guid) {
        ExpenseDeleteSync expenseDeleteSync = new ExpenseDeleteSync(null,
                new ProjectCostsRequestHandler.RequestListener<ExpenseDto>() {
                    @Override
                    public void requestErrorHandled(VolleyError error) {
                        removeSync();
                        Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                    }

                    @Override
                    public void success(ExpenseDto responseDto) {
                        removeSync();
                        context.getContentResolver().notifyChange(ProjectContract.Expense.CONTENT_URI, null);
                    }
                });
        addSync();
        expenseDeleteSync.issueRequest(guid);
    }

    /**
     * Server-side delete of one payment by guid; success only notifies observers of the payment
     * URI.
     */
    public void deletePayment(String guid) {
        PaymentDeleteSync paymentDeleteSync = new PaymentDeleteSync(null,
                new ProjectCostsRequestHandler.RequestListener<PaymentDto>() {
                    @Override
                    public void requestErrorHandled(VolleyError error) {
                        removeSync();
                        Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                    }

                    @Override
                    public void success(PaymentDto responseDto) {
                        removeSync();
                        context.getContentResolver().notifyChange(ProjectContract.Payment.CONTENT_URI, null);
                    }
                });
        addSync();
        paymentDeleteSync.issueRequest(guid);
    }

    private long getLastSync(String kind) {
        // The key has the form lastSync_<kind>_<appuser>, e.g. lastSync_projects_u1, so each user
        // and kind keep a separate mark. What comes back for a key that was never set depends on
        // Handy.getLongPreference.
        return Handy.getLongPreference(context, SyncAdapter.LAST_SYNC + "_" + kind + "_" + UserInfo.getInstance().appuser);
    }

    /**
     * The stored mark can only rise. With 1200 stored, a candidate of 1100 leaves 1200, while a
     * candidate of 1300 replaces it.
     */
    private void validateLastSync(String kind, long lastSyncCandidate) {
        long lastSync = Handy.getLongPreference(context, SyncAdapter.LAST_SYNC + "_" + kind + "_" + UserInfo.getInstance().appuser);
        if (lastSync < lastSyncCandidate)
            Handy.setPreferenceNow(context, SyncAdapter.LAST_SYNC + "_" + kind + "_" + UserInfo.getInstance().appuser, lastSyncCandidate);
    }

    /**
     * Called once right before each counted request is issued.
     */
    private void addSync() {
        syncCount++;
    }

    /**
     * Called at the start of both listener paths of each counted request.
     */
    private void removeSync() {
        syncCount--;
    }

    /**
     * For example, performSync with two unsynced projects and nothing else pending raises the
     * count to 5 (three downloads and two uploads). It reads false again only after all five
     * callbacks have run; downloadProject is never counted.
     */
    public boolean isSyncing() {
        return syncCount != 0;
    }
}
