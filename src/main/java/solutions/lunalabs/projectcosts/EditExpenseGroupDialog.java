/*
 * Shows a dialog for creating or editing an expense group of a project. onCreateView requires a
 * project id and, when a group id is passed, prefills the name and notes from the stored group. OK
 * builds a group from the form and saves it for this project, or through updateAllProjects when
 * the all-projects box is ticked. The optional GroupEditedListener then receives the group's id
 * before the dialog closes.
 */
package solutions.lunalabs.projectcosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.database.ExpenseGroupDao;
import solutions.lunalabs.projectcosts.model.ExpenseGroup;

public class EditExpenseGroupDialog extends DialogFragment {
	
	public static final String PROJECT_ID = "ProjectId";
	public static final String EXPENSE_GROUP_ID = "ExpenseGroupId";
	
	private static Logger logger = LoggerFactory.getLogger(EditExpenseGroupDialog.class);

	private GroupEditedListener listener;
	private View view;

	public interface GroupEditedListener {
		void groupEdited(Long expenseGroupId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
		
		ExpenseGroup expenseGroup = null;
		
		// The stored group is fetched only to prefill the fields; the save below builds a new
		// object that takes only the group's id.
		if (args != null && args.containsKey(EXPENSE_GROUP_ID)) {
			Long expenseGroupId = args.getLong(EXPENSE_GROUP_ID);
			ExpenseGroupDao expenseGroupDao = new ExpenseGroupDao(getActivity());
			expenseGroup = expenseGroupDao.findById(expenseGroupId);
		}
		
		// Without a project id onCreateView throws instead of inflating the layout.
		if (args != null && args.containsKey(PROJECT_ID)) {
            final Long projectId = args.getLong(PROJECT_ID);

            this.view = inflater.inflate(R.layout.dialog_edit_expense_group, container);

			this.view.findViewById(R.id.edit_expense_group_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EditText nameET = EditExpenseGroupDialog.this.view.findViewById(R.id.edit_expense_group_name);
					final EditText notesET = EditExpenseGroupDialog.this.view.findViewById(R.id.edit_expense_group_notes);
					final CheckBox allProjectsCheckBox = EditExpenseGroupDialog.this.view.findViewById(R.id.edit_expense_group_all_projects);
					
					// Blank names are refused with a toast, leaving the dialog open.
					if (nameET.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.nameNotSet), Toast.LENGTH_LONG).show();
                        return;
                    }
					
					final Bundle args = getArguments();
					
					Long expenseGroupId = null;
					if (args != null && args.containsKey(EXPENSE_GROUP_ID)) {
						expenseGroupId = args.getLong(EXPENSE_GROUP_ID);
					}
					
					// The id stays null when no group id was passed, which marks the object as a
					// new group for the DAO.
					final ExpenseGroup editedGroup = new ExpenseGroup();
					editedGroup.setId(expenseGroupId);
					editedGroup.setName(nameET.getText().toString().trim());
					editedGroup.setNotes(notesET.getText().toString().trim());
					editedGroup.setProjectId(projectId);
					
					final ExpenseGroupDao expenseGroupDao = new ExpenseGroupDao(getActivity());
					// The checkbox picks the DAO method; either way the listener then receives
					// editedGroup.getId(), which for a new group is whatever the DAO call left on
					// the object.
					if (allProjectsCheckBox.isChecked()) {
						expenseGroupDao.updateAllProjects(editedGroup);
					}
					else {
						expenseGroupDao.update(editedGroup);
					}

					if (EditExpenseGroupDialog.this.listener != null) {
						EditExpenseGroupDialog.this.listener.groupEdited(editedGroup.getId());
                    }

                    EditExpenseGroupDialog.this.dismiss();
				}
			});

			final TextView nameTV = this.view.findViewById(R.id.edit_expense_group_name);
			final TextView noteTV = this.view.findViewById(R.id.edit_expense_group_notes);
			
			// Edit mode shows the stored name and notes; a new group starts with the layout's
			// empty fields.
			if (expenseGroup != null) {
				nameTV.setText(expenseGroup.getName());
				noteTV.setText(expenseGroup.getNotes());
			}
		}
        else {
            throw new IllegalArgumentException("Project id should be set!");
		}

		return this.view;
	}

	public void setListener(GroupEditedListener hl) {
		this.listener = hl;
	}
}
