/*
 * A dialog fragment that creates or edits a project, with delete and share buttons shown only for
 * an existing one. With a PROJECT_ID argument the project is loaded to prefill name, notes, dates
 * and expected cost. Without one, the start date is today and the end shows the setDate
 * placeholder. OK checks the name, reloads or creates the project, copies the fields into it and
 * saves through ProjectDao.update, then reports through the callback. The start and end text
 * fields hold the date state: the pickers write formatted dates into them, and saving parses them
 * back with FormattingUtil.
 */
package solutions.lunalabs.projectcosts;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.model.Project;

public class EditProjectDialog extends DialogFragment
{

    private static Logger logger = LoggerFactory.getLogger(EditProjectDialog.class);

    /**
     * Argument key; its presence switches the dialog to edit mode and reveals delete and share.
     */
    public static final String PROJECT_ID = "ProjectId";

    private View view;

    /**
     * Optional callback, null-checked before each use and set through setCallback.
     */
    private NewProjectCreatedCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.dialog_edit_project, container);
        final TextView name = view.findViewById(R.id.edit_project_name);
        final TextView notes = view.findViewById(R.id.edit_project_notes);

        final TextView start = view.findViewById(R.id.edit_project_start);
        final TextView end = view.findViewById(R.id.edit_project_end);
        final TextView expectedCost = view.findViewById(R.id.edit_project_expected_cost);
        FormattingUtil.setupNumberInputType(expectedCost);

        Project project = null;
        final Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey(PROJECT_ID))
        {
            final ProjectDao dao = new ProjectDao(getActivity());
            project = dao.findById(bundle.getLong(PROJECT_ID));

            // Delete reloads the project by id, removes it by guid, and reports null to the
            // callback before closing.
            view.findViewById(R.id.edit_project_delete).setOnClickListener(e ->
            {
                Bundle arguments = getArguments();
                if (arguments != null && arguments.containsKey(PROJECT_ID))
                {
                    long projectId = bundle.getLong(PROJECT_ID);
                    Project projectToDelete = dao.findById(projectId);
                    dao.delete(projectToDelete.getGuid());
                }

                if (callback != null)
                {
                    callback.addedProject(null);
                }
                dismiss();
            });

            // Share reloads the project and sends plain text containing its guid through an
            // ACTION_SEND intent.
            view.findViewById(R.id.edit_project_share).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long projectId = bundle.getLong(PROJECT_ID);
                    Project project = dao.findById(projectId);

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/projectcosts?guid=" + project.getGuid());
                    sendIntent.setType("text/plain");

                    startActivity(sendIntent);
                }
            });

            view.findViewById(R.id.edit_project_delete).setVisibility(View.VISIBLE);
            view.findViewById(R.id.edit_project_share).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.edit_project_delete).setVisibility(View.GONE);
            view.findViewById(R.id.edit_project_share).setVisibility(View.GONE);
        }

        view.findViewById(R.id.edit_project_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A blank or whitespace-only name shows a toast and keeps the dialog open; a name
                // that passes is stored untrimmed.
                if (name.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(getActivity(), getString(R.string.nameNotSet), Toast.LENGTH_LONG).show();
                    return;
                }

                final Bundle bundle = getArguments();
                final ProjectDao dao = new ProjectDao(getActivity());

                // In edit mode the stored project replaces this blank one, so fields not set below
                // keep their saved values; a new project gets a random UUID.
                Project project = new Project();
                if (bundle != null && bundle.containsKey(PROJECT_ID))
                {
                    Long projectId = bundle.getLong(PROJECT_ID);
                    project = dao.findById(projectId);
                }
                else
                {
                    project.setGuid(UUID.randomUUID().toString());
                }

                project.setEdited(true);
                project.setName(name.getText().toString());
                // An empty cost field is saved as 0.
                String value = expectedCost.getText().toString();
                if (value.isEmpty())
                {
                    value = "0";
                }

                try
                {
                    // parseMoney reads only the leading number, so "12x" gives 12. Text such as
                    // "abc" throws ParseException, which shows the fixNumberError toast and leaves
                    // the dialog open.
                    double val = FormattingUtil.parseMoney(value);
                    project.setExpectedCost(val);

                    project.setNotes(notes.getText().toString());
                    // getTimestamp yields null for text that doesn't parse as a short date.
                    project.setStartTs(getTimestamp(start.getText()));
                    // The end date stays unset while the field still shows the exact placeholder
                    // text; any other text is parsed as a date.
                    if (end.getText().toString().equals(getString(R.string.setDate)))
                    {
                        project.setEndTs(null);
                    }
                    else
                    {
                        project.setEndTs(getTimestamp(end.getText()));
                    }

                    dao.update(project);

                    if (callback != null)
                    {
                        callback.addedProject(project.getId());
                    }

                    dismiss();
                }
                catch (ParseException e)
                {
                    logger.error(e.getLocalizedMessage(), e);
                    Toast.makeText(getActivity(), R.string.fixNumberError, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Prefills the fields; a missing end date shows the placeholder so that save keeps it
        // null.
        if (project != null)
        {
            name.setText(project.getName());
            notes.setText(project.getNotes());
            if (project.getEndTs() != null)
            {
                end.setText(fromTimestamp(project.getEndTs()));
            }
            else
            {
                end.setText(getString(R.string.setDate));
            }
            // fromTimestamp shows today when the start timestamp is null.
            start.setText(fromTimestamp(project.getStartTs()));
            expectedCost.setText(FormattingUtil.formatMoney(project.getExpectedCost()));
        }
        else
        {
            // A new project starts today and has no end date.
            Long startTs = System.currentTimeMillis();
            start.setText(fromTimestamp(startTs));
            end.setText(getString(R.string.setDate));
        }

        // The picker opens at the date in the field, or at today when the text doesn't parse.
        start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String startDate = start.getText().toString();

                Date date;
                try
                {
                    date = FormattingUtil.stringToDate(startDate);
                }
                catch (ParseException e)
                {
                    logger.error(e.getLocalizedMessage(), e);
                    date = new Date();
                }

                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        // Months are zero-based in both DatePicker and GregorianCalendar, so the
                        // picked value passes straight through.
                        Calendar pickedDay = new GregorianCalendar(year, month, day);
                        start.setText(FormattingUtil.dateToString(pickedDay.getTime()));
                    }
                };

                DatePickerDialog dpd = new DatePickerDialog(getActivity(), dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show();
            }
        });

        // Same as the start picker; the placeholder text fails to parse, so an unset end opens at
        // today.
        end.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String endDate = end.getText().toString();

                Date date;
                try
                {
                    date = FormattingUtil.stringToDate(endDate);
                }
                catch (ParseException e)
                {
                    logger.error(e.getLocalizedMessage(), e);
                    date = new Date();
                }

                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);

                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {
                        Calendar pickedDay = new GregorianCalendar(year, month, day);
                        end.setText(FormattingUtil.dateToString(pickedDay.getTime()));
                    }
                };

                DatePickerDialog dpd = new DatePickerDialog(getActivity(), dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show();
            }
        });

        return view;
    }

    /**
     * Converts short-date text to epoch milliseconds, returning null and logging the text on
     * failure.
     */
    private Long getTimestamp(CharSequence text)
    {
        Long res = null;
        try
        {
            Date time = FormattingUtil.stringToDate(text.toString());
            res = time.getTime();
        }
        catch (Exception e)
        {
            logger.error("Error converting {} to timestamp.", text);
        }

        return res;
    }

    /**
     * Formats a timestamp as a short date, using the current time for null.
     */
    private String fromTimestamp(Long ts)
    {
        if (ts == null)
        {
            ts = System.currentTimeMillis();
        }

        return FormattingUtil.dateToString(new Date(ts));
    }

    public void setCallback(NewProjectCreatedCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Host callback: addedProject receives the saved project's id, or null after a delete.
     */
    public interface NewProjectCreatedCallback
    {
        void addedProject(Long projectId);

        void share(String projectId);
    }
}
