/*
 * Robolectric tests of the CSV and PDF exports started from the project screen. Each test builds a
 * project named Cabin with two expenses and three payments, taps export, picks a type in the
 * WhichExportType dialog, and reads the result from the activity's external files directory. With
 * write permission granted, the activity must start a chooser that wraps an ACTION_VIEW intent for
 * the file's content URI. Without permission, it must only request the permission.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solutions.lunalabs.projectcosts.Ui.click;
import static solutions.lunalabs.projectcosts.Ui.dialog;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.opencsv.CSVReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Project;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Roof gets payments of 100 and 50, and Floor gets 25, so the total paid is 175.
     */
    private static Project projectWithPayments() {
        Project project = Ui.project("Cabin", 1_700_000_000_000L);
        Expense roof = Ui.expense(project, "Roof", 300);
        Ui.payment(roof, 100);
        Ui.payment(roof, 50);
        Ui.payment(Ui.expense(project, "Floor", 200), 25);
        return project;
    }

    /**
     * choice is the radio id clicked in the dialog. granted decides whether write permission is
     * given before the export.
     */
    private static File export(Project project, int choice, boolean granted) throws Exception {
        // FileProvider keeps the roots it resolved in a static cache; each test has its own files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection needs access before the cache map can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Permission is granted on the application shadow before the activity opens, so the export
        // sees it as already held.
        if (granted) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectActivity activity = ProjectScreenTest.open(project);
        activity.findViewById(R.id.act_project_export).performClick();
        click(dialog(activity, "WhichExportType"), choice);
        // The expected file name is the project name plus .csv or .pdf.
        File file = new File(activity.getExternalFilesDir(null), "Cabin" + (choice == R.id.which_export_csv ? ".csv" : ".pdf"));
        if (granted) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // The chooser carries the real view intent in EXTRA_INTENT.
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The URI uses the provider authority and the exports path, followed by the file name.
            assertEquals(Uri.parse("content://solutions.lunalabs.projectcosts.provider/exports/" + file.getName()), view.getData());
        } else {
            // Without the grant, the only expected effect is one request for
            // WRITE_EXTERNAL_STORAGE.
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        }
        return file;
    }

    @Test
    public void csvHasProjectExpenseAndPaymentRows() throws Exception {
        File file = export(projectWithPayments(), R.id.which_export_csv, true);
        List<String[]> rows;
        try (CSVReader reader = new CSVReader(new FileReader(file))) {
            rows = reader.readAll();
        }
        // Six rows: one for the project, two for the expenses and three for the payments.
        assertEquals(6, rows.size());
        // The file starts with a Unicode byte order mark, which CSVReader leaves at the front of
        // the first cell.
        assertEquals("\uFEFFCabin", rows.get(0)[0]);
        // 500.00 is 300 + 200, the values passed for Roof and Floor, formatted to two decimals.
        assertEquals("500.00", rows.get(0)[5]);
        int expenseRows = 0;
        double paid = 0;
        for (String[] row : rows.subList(1, rows.size())) {
            // Payment rows leave the first cell empty. Expense rows have a name there and the
            // group Wood in column 1.
            if (row[0].isEmpty()) {
                paid += Double.parseDouble(row[5]);
            } else {
                expenseRows++;
                assertEquals("Wood", row[1]);
            }
        }
        assertEquals(2, expenseRows);
        // 100 + 50 + 25 = 175, with zero tolerance.
        assertEquals(175.0, paid, 0);
        // Each expense row is followed by its payments. The row after the first expense row is
        // 100.00 if Roof comes first, or 25.00 if Floor does.
        assertEquals("Roof".equals(rows.get(1)[0]) ? "100.00" : "25.00", rows.get(2)[5]);
    }

    @Test
    public void pdfHoldsProjectExpensesAndPaymentTotal() throws Exception {
        File file = export(projectWithPayments(), R.id.which_export_pdf, true);
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs up to and including the page count.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page));
        }
        reader.close();
        assertTrue(text.toString(), text.toString().contains("Cabin"));
        assertTrue(text.toString().contains("Roof") && text.toString().contains("Floor"));
        // The PDF shows the total paid, 175.00, as text.
        assertTrue(text.toString().contains("175.00"));
    }

    @Test
    public void withoutPermissionOnlyAsksAndWritesNothing() throws Exception {
        File csv = export(projectWithPayments(), R.id.which_export_csv, false);
        // Denied permission means no CSV file appears at the expected path.
        assertFalse(csv.exists());
    }
}
