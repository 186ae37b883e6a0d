/*
 * Shows one project's expenses and totals, and lets the user add or edit expenses, open an
 * expense's payments, manage groups, or export the project. onCreate loads the project by the
 * PROJECT_ID extra and wires the views. onResume reloads the expense list from the content
 * provider by the PROJECT_GUID extra and recomputes the totals; onPause drops the cursor again.
 * The edit and export dialogs share the dialogLock flag, so only one of them can be open at a
 * time. Both exports write a file into the app's external files directory and offer it to a viewer
 * app through a chooser.
 */
package solutions.lunalabs.projectcosts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.adapters.ExpenseAdapter;
import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectContract;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;
import solutions.lunalabs.projectcosts.util.HeaderFooterPageEvent;

public class ProjectActivity extends AbstractProjectActivity {

    /**
     * Request code for the storage permission prompt in checkAndRequestPermissions; the export
     * that triggered the prompt returns without writing anything.
     */
    private static int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;

    /**
     * Intent extra key for the project's numeric id; only onCreate reads it, to load the Project.
     */
    public static final String PROJECT_ID = "CurrentProjectId";
    /**
     * Intent extra key for the project guid; loadData and updateValues read this extra rather than
     * currentProjectGuid, so callers must supply both extras.
     */
    public static final String PROJECT_GUID = "CurrentProjectGuid";
    private ExpenseAdapter adapter;
    private Long currentProjectId;
    private String currentProjectGuid;
    /**
     * Total of all payments on the project's expenses, set by updateValues; the PDF header prints
     * this value as the sum, so it reflects the last load.
     */
    private double sumPayments;
    /**
     * Together with stillOpen and paidSoFar, filled by updateValues each time the data is loaded.
     */
    private TextView summary;
    private TextView stillOpen;
    private TextView paidSoFar;
    /**
     * Set when the edit or export dialog opens and cleared by each listener callback; while it is
     * true, further add, long-press or export taps are ignored, so a double tap cannot stack two
     * dialogs.
     */
    private boolean dialogLock = false;
    private static final Logger logger = LoggerFactory.getLogger(ProjectActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        // Without a PROJECT_ID extra the activity shows a toast and finishes, leaving adapter
        // null; so does a PROJECT_ID whose project no longer exists, without the toast.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(PROJECT_ID)) {
            // currentProjectId and currentProjectGuid are taken from the loaded row, not from the
            // extras.
            ProjectDao projectDao = new ProjectDao(this);
           Project current = projectDao.findById(getIntent().getExtras().getLong(PROJECT_ID));

            if (current != null) {
                currentProjectId = current.getId();
                currentProjectGuid = current.getGuid();
            } else {
                // The project is gone, for example deleted or synced away: nothing to show.
                finish();
                // Returning here keeps the view setup below from running on a null project.
                return;
            }

            TextView title = findViewById(R.id.act_project_title);
            title.setText(current.getName());

            TextView desc = findViewById(R.id.act_project_desc);
            desc.setText(current.getNotes());

            TextView expected = findViewById(R.id.act_project_expected);
            expected.setText(FormattingUtil.formatMoney(current.getExpectedCost()));

            summary = findViewById(R.id.act_project_sum);
            stillOpen = findViewById(R.id.act_project_still_open);
            paidSoFar = findViewById(R.id.act_project_paid_so_far);

            ListView list = findViewById(R.id.act_project_exp_list);

                // The adapter starts without a cursor; loadData in onResume supplies one.
                adapter = new ExpenseAdapter(this, null);
                // A short tap opens the expense's payments; a long press opens the edit dialog for
                // that expense.
                adapter.setClickListener((expenseId, guid) -> showPayments(expenseId, guid));
                adapter.setLongClickListener((expenseId, guid) -> {
                    openDialog(expenseId, guid, currentProjectId, currentProjectGuid);
                });

                list.setAdapter(adapter);

                View add = findViewById(R.id.act_project_add_expense);
                add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A null id and guid mean a new expense, so openDialog leaves the expense
                        // keys out of the arguments.
                        openDialog(null, null, currentProjectId, currentProjectGuid);
                    }
                });

                View settings = findViewById(R.id.act_project_settings);
                settings.setOnClickListener(v -> {
                    // Does the same as the groups menu item.
                    openGroupsOveriview(currentProjectId);
                });

                View export = findViewById(R.id.act_project_export);
                export.setOnClickListener(v -> {
                    askWhichExportType();
                });
        } else {
            Toast.makeText(this, "Project ID should be set!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.project, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the groups item is handled here; every item, this one included, is still passed to
        // the superclass.
        if (item.getItemId() == R.id.menuGroups) openGroupsOveriview(currentProjectId);
        return super.onOptionsItemSelected(item);
    }

    private void openGroupsOveriview(Long projectId) {
        Intent intent = new Intent(getApplicationContext(), ManageGroupsActivity.class);
        intent.putExtra("ProjectId", projectId);
        startActivity(intent);
    }

    /**
     * Opens EditExpenseDialog for an existing expense when id is non-null, or for a new expense in
     * the given project. On save, the listener runs an expense sync, re-queries the list and
     * totals, then clears dialogLock; on dismissal it only clears the lock.
     */
    private void openDialog(Long id, String expenseGuid, Long projectId, String projectGuid){
        if(!dialogLock) {
            dialogLock = true;
            EditExpenseDialog expDialog = new EditExpenseDialog();
            Bundle b = new Bundle();
            // ExpenseId and ExpenseGuid are added only for an existing expense; the project keys
            // are always set.
            if (id != null) {
                b.putLong("ExpenseId", id);
                b.putString("ExpenseGuid", expenseGuid);
            }
            b.putLong("ProjectId", projectId);
            b.putString("ProjectGuid", projectGuid);
            expDialog.setArguments(b);
            expDialog.setListener(new EditExpenseDialog.ExpenseEditedListener() {
                @Override
                public void expenseEdited(Long expenseId) {
                    SyncerAdmin syncer = new SyncerAdmin(ProjectActivity.this);
                    // The sync call comes before loadData, so the re-query runs after it returns,
                    // and the list and totals show the edited row.
                    syncer.syncExpenses();
                    loadData();

                    // The lock is cleared only after the reload.
                    dialogLock = false;
                }

                @Override
                public void dismissed() {
                    dialogLock = false;
                }
            });
            expDialog.show(getSupportFragmentManager(), "AddExpense");
        }
    }

    /**
     * Opens PaymentsActivity for one expense, passing both its id and its guid.
     */
    private void showPayments(Long expenseId, String expenseGuid) {
        Intent intent = new Intent(getApplicationContext(), PaymentsActivity.class);
        intent.putExtra("CurrentExpenseId", expenseId);
        intent.putExtra("CurrentExpenseGuid", expenseGuid);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Releases the cursor while paused; onResume queries a fresh one.
        unloadData();
        super.onPause();
    }

    /**
     * Queries every expense whose project_guid matches the PROJECT_GUID extra, newest first by
     * time_ts, hands the cursor to the adapter and refreshes the totals. Nothing happens when
     * adapter is null, which is the case after onCreate finished early.
     */
    private void loadData(){
        if(adapter != null) {
            Uri uri = ProjectContract.Expense.CONTENT_URI;
            String selection = "project_guid = ?";
            String[] selectionArgs = {getIntent().getExtras().getString(PROJECT_GUID)};
            String sortOrder = "time_ts DESC";
            Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);

            // changeCursor also closes the cursor it replaces, so repeated reloads do not leak
            // cursors.
            adapter.changeCursor(cursor);
            updateValues();
        }
    }

    private void unloadData(){
        if(adapter != null) {
            // Passing null detaches and closes the current cursor.
            adapter.changeCursor(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadData();
        // A server sync is requested on every resume, after the local reload.
        OverviewActivity.syncWithServer();
    }

    /**
     * Sums full_value over the project's expenses and, for each expense, its payments looked up by
     * guid, then shows the total, paid and open amounts. Example: expenses of 300 and 200 with
     * payments of 100 and 50 give a sum of 500, 150 paid and 350 still open. It runs its own query
     * rather than reading the adapter's cursor, and makes one payment lookup per expense row.
     */
    private void updateValues(){
        Uri uri = ProjectContract.Expense.CONTENT_URI;
        String[] projection = {"_id", "guid", "full_value"};
        String selection = "project_guid = ?";
        String[] selectionArgs = {getIntent().getExtras().getString(PROJECT_GUID)};

        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);

        double sumExpenses = 0;
        sumPayments = 0;
        // A null cursor or an empty result leaves both sums at zero, so all three views show zero.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                String guid = cursor.getString(cursor.getColumnIndex("guid"));
                sumExpenses += cursor.getDouble(cursor.getColumnIndex("full_value"));

                PaymentDao paymentDao = new PaymentDao(this);
                sumPayments += paymentDao.sumByExpenseGuid(guid);

            } while(cursor.moveToNext());
        }
        // This cursor is closed here because it is never handed to the adapter.
        if (cursor != null) {
            cursor.close();
        }

        // Negative when payments exceed the expense total.
        double openPayments = sumExpenses - sumPayments;
        summary.setText(FormattingUtil.formatMoney(sumExpenses));
        paidSoFar.setText(FormattingUtil.formatMoney(sumPayments));
        stillOpen.setText(FormattingUtil.formatMoney(openPayments));
    }

    /**
     * Shows WhichExportDialog under the same lock as the edit dialog; each choice clears the lock
     * before its export starts.
     */
    private void askWhichExportType(){
        if(!dialogLock) {
            dialogLock = true;
            WhichExportDialog expDialog = new WhichExportDialog();
            expDialog.setListener(new WhichExportDialog.ExportTypeListener() {
                @Override
                public void csvSelected() {
                    dialogLock = false;
                    generateCsvReport(currentProjectId);
                }

                @Override
                public void pdfSelected() {
                    dialogLock = false;
                    generateReport(currentProjectId);
                }

                @Override
                public void dismissed() {
                    dialogLock = false;
                }
            });
            expDialog.show(getSupportFragmentManager(), "WhichExportType");

        }
    }

    /**
     * Writes a CSV named after the project. The first row holds name, notes, start, end, an empty
     * column and expected cost. Then each expense gets a row of name, group, notes, time,
     * quantity, full value and currency, followed by one row per payment with empty name and group
     * columns. Finally the file is offered to a viewer. It returns without writing when the
     * storage permission is not yet granted; IOExceptions are only logged.
     */
    private void generateCsvReport(long projectId) {

        CSVWriter writer = null;
        try {
            if(!checkAndRequestPermissions()) return;

            ProjectDao projectDao = new ProjectDao(this);
            Project project = projectDao.findById(projectId);

            // The file name is the project name plus ".csv", so exporting the same project again
            // overwrites the earlier file.
            File file = new File( getExternalFilesDir(null), project.getName() + ".csv");
            FileOutputStream fos = new FileOutputStream(file);
            //THIS IS BOM
            fos.write(0xef);
            fos.write(0xbb);
            fos.write(0xbf);
            // The three bytes go straight to the stream before the writer wraps it, so they
            // precede the first row; OutputStreamWriter uses the platform default charset, which
            // on Android is UTF-8.
            writer = new CSVWriter(new OutputStreamWriter(fos));

            final PaymentDao paymentDao = new PaymentDao(this);
            final ExpenseDao expenseDao = new ExpenseDao(this);

            writer.writeNext(new String[]{project.getName(), project.getNotes(),
                    FormattingUtil.dateToString(project.getStartTs()),
                    (project.getEndTs() != null ? FormattingUtil.dateToString(project.getEndTs()) : null),
                    null,
                    FormattingUtil.formatMoney(project.getExpectedCost())
            });

            List<Expense> expenses = expenseDao.findByProjectGuid(project.getGuid());
            if(expenses != null) {
                for (Expense expense : expenses) {
                    // Appending "" turns the quantity into its text form for the row.
                    writer.writeNext(new String[]{expense.getName(),
                            expense.getGroup(),
                            expense.getNotes(),
                            FormattingUtil.dateToString(expense.getTime()),
                            expense.getQuantity() + "",
                            FormattingUtil.formatMoney(expense.getFullValue()),
                            expense.getCurrency()
                    });

                    List<Payment> payments = paymentDao.findByExpenseGuid(expense.getGuid());
                    if(payments != null) {
                        for (Payment payment : payments) {
                            writer.writeNext(new String[]{
                                    null, null,
                                    payment.getNotes(),
                                    FormattingUtil.dateToString(payment.getTimeTs()), null,
                                    FormattingUtil.formatMoney(payment.getAmount()),
                                    payment.getCurrency()
                            });
                        }
                    }

                }
            }

            // The writer is closed before the file is offered, so the viewer reads the complete
            // content.
            writer.close();

            Uri fileUri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fileUri = Uri.fromFile(file);
            } else {
                fileUri = FileProvider.getUriForFile( this, "solutions.lunalabs.projectcosts.provider", file );
            }

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(fileUri, "text/csv");
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Grants the chosen viewer read access to the content Uri.
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = Intent.createChooser(viewIntent, "Open File");

            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                // The toast reuses the noPDFReader string for the CSV case.
                Toast.makeText(this, R.string.noPDFReader, Toast.LENGTH_LONG).show();
            }

        } catch(IOException e) {
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            try {
                writer.close();
            } catch(Exception e) {}
        }
    }

    /**
     * Builds a PDF of the project in this order: the centered title and notes, optional start and
     * end dates, the expected cost and the stored payment sum. Then each expense gets a block with
     * its name, quantity and value, date and notes, and its payments aligned right, framed by
     * separator lines. It ends with the payment total and the difference from the expected cost.
     * Any exception is logged and shown in a toast.
     */
    private void generateReport(long projectId ) {

        // The permission check comes before any file is created.
        if(!checkAndRequestPermissions()) return;

        FileOutputStream out = null;
        try {
            Document document = new Document();
            ProjectDao projectDao = new ProjectDao(this);
            Project project = projectDao.findById(projectId);

            File file = new File(getExternalFilesDir(null), project.getName() + ".pdf");
            out = new FileOutputStream(file);
            // Attaches the header/footer page event to the writer before document.open, so every
            // page gets it.
            PdfWriter.getInstance( document, out).setPageEvent(new HeaderFooterPageEvent());

            document.open();
            document.setPageSize(PageSize.A4);
            document.addCreationDate();
            document.addAuthor("solutions.lunalabs.projectcosts");
            document.addCreator(getString(R.string.app_name));

            BaseColor colorAccent = new BaseColor(0, 153, 204, 255);
            BaseColor red = new BaseColor(0xFF, 0x00, 0x00, 0xFF);
            // Embeds the bundled TrueType font with IDENTITY_H encoding, so any character the font
            // covers can be drawn.
            BaseFont bf = BaseFont.createFont("assets/fonts/ttwpgott.ttf", BaseFont.IDENTITY_H, true);

            LineSeparator ls = new LineSeparator();
            ls.setLineColor(new BaseColor(0,0,0, 0x44));

            Font titleFont = new Font(bf, 20.0f, Font.BOLD, BaseColor.BLACK);
            Font subTitleFont = new Font(bf, 14.0f, Font.NORMAL, BaseColor.BLACK);
            Font normalBlue = new Font(bf, 12.0f, Font.BOLD, colorAccent);
            Font normalRed = new Font(bf, 12.0f, Font.BOLD, red);
            Font smallBlack = new Font(bf, 9.0f, Font.NORMAL, BaseColor.BLACK);
            Font normalBlack = new Font(bf, 12.0f, Font.NORMAL, BaseColor.BLACK);
            // Has the same size, style and color as smallBlack.
            Font smallerBlack = new Font(bf, 9.0f, Font.NORMAL, BaseColor.BLACK);

            Paragraph p = createParagraph(20.0f);
            p.add(new Chunk(project.getName(), titleFont) );
            p.add(Chunk.NEWLINE);
            p.add(Chunk.NEWLINE);
            p.add(new Chunk(project.getNotes(), subTitleFont) );
            p.add(Chunk.NEWLINE);
            p.add(Chunk.NEWLINE);
            p.setAlignment(Element.ALIGN_CENTER);
            document.add(p);

            // A null or 0 date counts as unset, and its line is skipped.
            if(project.getStartTs() != null && project.getStartTs() != 0) {
                p = createParagraph(14.0f);
                String dateField = getString(R.string.startTime) + ": ";
                String timeValue = FormattingUtil.dateToString(project.getStartTs());
                p.add(new Chunk(dateField + timeValue, subTitleFont));
                document.add(p);
            }

            if(project.getEndTs() != null && project.getEndTs() != 0) {
                p = createParagraph(14.0f);
                String dateField = getString(R.string.endTime) + ": ";
                String timeValue = FormattingUtil.dateToString(project.getEndTs());
                p.add(new Chunk(dateField + timeValue, subTitleFont));
                document.add(p);
            }

            p = createParagraph(14.0f);
            String expectedField = getString(R.string.expectedCost) + ": ";
            String expectedValue = FormattingUtil.formatMoney(project.getExpectedCost());
            p.add(new Chunk(expectedField + expectedValue, subTitleFont));
            document.add(p);

            p = createParagraph(14.0f);
            String sumField = getString(R.string.sum) + ": ";
            // sumPayments holds the value last computed by updateValues.
            String sumValue = FormattingUtil.formatMoney(sumPayments);
            p.add(new Chunk(sumField + sumValue, subTitleFont));
            p.add(Chunk.NEWLINE);
            p.add(Chunk.NEWLINE);
            document.add(p);

            final PaymentDao paymentDao = new PaymentDao(this);
            final ExpenseDao expenseDao = new ExpenseDao(this);
            List<Expense> expenses = expenseDao.findByProjectGuid(project.getGuid());
            // paid adds up the payments while the expense blocks are written and feeds the closing
            // sum and difference.
            double paid = 0.0;
            if(expenses != null) {
                for (Expense expense : expenses) {

                    document.add(new Chunk(ls));

                    p = createParagraph();
                    p.add(new Chunk(expense.getName(), normalBlue));
                    document.add(p);

                    p = createParagraph(0);
                    // Example: a quantity of 2 and a value of 50 render as "(2 x)   " followed by
                    // the formatted 50.
                    p.add(new Chunk("(" + expense.getQuantity() + " x)   " + FormattingUtil.formatMoney(expense.getFullValue()), normalBlue));
                    p.add(Chunk.NEWLINE);
                    p.setAlignment(Element.ALIGN_RIGHT);
                    document.add(p);

                    p = createParagraph();
                    p.add(new Chunk(FormattingUtil.dateToString(expense.getTime()) + "   ", smallBlack));
                    p.add(new Chunk(expense.getNotes(), smallBlack));
                    p.add(Chunk.NEWLINE);
                    p.setAlignment(Element.ALIGN_LEFT);
                    document.add(p);

                    List<Payment> payments = paymentDao.findByExpenseGuid(expense.getGuid());
                    if(payments != null) {
                        for (Payment payment : payments) {
                            paid += payment.getAmount();
                            p = createParagraph();
                            p.add(new Chunk(payment.getNotes() + " ", normalBlack));
                            p.add(new Chunk("( " + FormattingUtil.dateToString(payment.getTimeTs()) + " ) ", smallerBlack));
                            p.add(new Chunk(FormattingUtil.formatMoney(payment.getAmount()), normalBlack));
                            p.add(Chunk.NEWLINE);
                            p.setAlignment(Element.ALIGN_RIGHT);
                            document.add(p);
                        }
                    }


                    document.add(new Chunk(ls));
                }
            }

            p = createParagraph();
            p.setAlignment(Element.ALIGN_RIGHT);
            p.add(new Chunk(getString(R.string.sum) + "   ", smallBlack));
            p.add(new Chunk(FormattingUtil.formatMoney(paid), normalBlue));
            document.add(p);

            p = createParagraph();
            p.setAlignment(Element.ALIGN_RIGHT);
            p.add(new Chunk(getString(R.string.diffFromPrediction) + "   ", smallBlack));
            // Example: expected 1000 and paid 1200 give -200, shown in normalRed; 0 or more is
            // shown in normalBlue.
            if( (project.getExpectedCost() - paid) < 0) {
                p.add(new Chunk(FormattingUtil.formatMoney(project.getExpectedCost() - paid), normalRed));
            } else {
                p.add(new Chunk(FormattingUtil.formatMoney(project.getExpectedCost() - paid), normalBlue));
            }
            document.add(p);

            // Closing the document finishes the PDF before its Uri is handed to a viewer.
            document.close();

            Uri fileUri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fileUri = Uri.fromFile(file);
            } else {
                fileUri = FileProvider.getUriForFile( this, "solutions.lunalabs.projectcosts.provider", file );
            }

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(fileUri, "application/pdf");
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent = Intent.createChooser(viewIntent, "Open File");

            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(this, R.string.noPDFReader, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            Toast.makeText(this, getString(R.string.exception) + " - " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        } finally {
            try {
                // Errors while closing the stream are ignored.
                out.close();
            } catch(Exception e) {}
        }
    }

    /**
     * Uses a leading of 10 points.
     */
    private Paragraph createParagraph() {
        return createParagraph(10.0f);
    }

    /**
     * Returns a paragraph with no space before or after; lineSpacing becomes its leading, the
     * distance between baselines.
     */
    private Paragraph createParagraph(float lineSpacing) {
        Paragraph result = new Paragraph();
        result.setSpacingBefore(0.0f);
        result.setSpacingAfter(0.0f);
        result.setLeading(lineSpacing);
        return result;
    }


    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * system request and returns false, and the calling export stops. The list holds at most one
     * permission.
     */
    private  boolean checkAndRequestPermissions() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

}
