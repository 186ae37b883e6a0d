/*
 * A screen that lists the expense groups of one project, whose id must arrive in the launching
 * intent under PROJECT_ID. The cursor adapter starts empty in onCreate. onResume fills it by
 * querying the content provider, and onPause empties it again, so a cursor is held only while the
 * screen is active. Clicks, long clicks and the create button all open EditExpenseGroupDialog, and
 * its save callback runs the query again.
 */
package solutions.lunalabs.projectcosts;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.adapters.GroupsCursorAdapter;
import solutions.lunalabs.projectcosts.database.ProjectContract;

public class ManageGroupsActivity extends AppCompatActivity
{
    private static final Logger logger = LoggerFactory.getLogger(ManageGroupsActivity.class);

    /**
     * Intent extra key; getProjectId throws when it is missing.
     */
    public static final String PROJECT_ID = "ProjectId";

    private GroupsCursorAdapter groupsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_groups);

        // Created with no cursor; data arrives in onResume.
        groupsAdapter = new GroupsCursorAdapter(this, null, 0);
        groupsAdapter.setCallback(new GroupsCursorAdapter.GroupSelectCallback()
        {
            @Override
            public void groupClicked(Long id, Long projectId)
            {
                editGroup(id, projectId);
            }

            // A long click opens the editor like a click and returns true to consume the event.
            @Override
            public boolean groupLongClicked(Long id, Long projectId)
            {
                editGroup(id, projectId);
                return true;
            }
        });
        ((ListView) findViewById(R.id.manageGroupsListView)).setAdapter(groupsAdapter);

        findViewById(R.id.createNewGroup).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editGroup(null, getProjectId());
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        refresh();
    }

    @Override
    protected void onPause()
    {
        unloadData();

        super.onPause();
    }

    /**
     * Throws IllegalArgumentException when the intent, its extras or the PROJECT_ID key is
     * missing, so every caller needs the id in the intent.
     */
    private Long getProjectId()
    {
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(PROJECT_ID))
        {
            throw new IllegalArgumentException("Project id should be set!");
        }

        return getIntent().getExtras().getLong(PROJECT_ID);
    }


    /**
     * Queries the groups of this project, sorted by name, and hands the new cursor to the adapter.
     */
    private void refresh()
    {
        if (groupsAdapter != null)
        {
            String[] projection = ProjectContract.ExpenseGroup.ALL_COLUMNS;

            String whereClause = "project_id = ?";
            String[] args = new String[]{getProjectId().toString()};

            Cursor cursor = getApplicationContext().getContentResolver().query(
                    ProjectContract.ExpenseGroup.CONTENT_URI,
                    projection,
                    whereClause,
                    args,
                    "name ASC" // order
            );

            groupsAdapter.changeCursor(cursor);
        }
    }

    /**
     * Drops the adapter's cursor while the screen isn't active.
     */
    private void unloadData()
    {
        if (groupsAdapter != null)
        {
            groupsAdapter.changeCursor(null);
        }
    }

    /**
     * A null id opens the dialog to create a group; the "ExpenseGroupId" key is added only when
     * editing.
     */
    private void editGroup(final Long id, Long projectId)
    {
        EditExpenseGroupDialog dialog = new EditExpenseGroupDialog();
        Bundle bundle = new Bundle();
        if (id != null)
        {
            bundle.putLong("ExpenseGroupId", id);
        }

        bundle.putLong(PROJECT_ID, projectId);

        dialog.setArguments(bundle);
        dialog.setListener(new EditExpenseGroupDialog.GroupEditedListener()
        {
            @Override
            public void groupEdited(Long id)
            {
                refresh();
            }
        });

        dialog.show(getSupportFragmentManager(), "EditGroup");
    }
}
