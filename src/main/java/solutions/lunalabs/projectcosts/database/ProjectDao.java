/*
 * Reads and writes project rows through the content provider at
 * ProjectContract.Project.CONTENT_URI, turning each cursor row into a Project and each Project
 * into ContentValues. save inserts a row, takes the new id from the returned URI and then creates
 * nine default expense groups for that id. update first looks the project up by guid, so a guid
 * already stored updates that row and an unknown one falls through to save. Every finder goes
 * through the private query method, which returns an empty list rather than null when nothing
 * matches or the query fails.
 */
package solutions.lunalabs.projectcosts.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.model.ExpenseGroup;
import solutions.lunalabs.projectcosts.model.Project;

public class ProjectDao {

    private static Logger logger = LoggerFactory.getLogger(ProjectDao.class);
    private static final String TAG = "ProjCosts.ProjDao";
    private Context context;

    public ProjectDao(Context context) {
        this.context = context;
    }

    /**
     * Mutates the caller's Project: its id comes from the last segment of the insert URI, e.g.
     * .../Project/7 gives 7, and it must be set before the groups are built because each group
     * takes it as its projectId.
     */
    public void save(Project proj) {
        ContentValues values = getValues(proj);
        proj.setId(ContentUris.parseId(context.getContentResolver().insert(ProjectContract.Project.CONTENT_URI, values)));
        // every new project starts with a set of default expense groups
        ExpenseGroupDao expenseGroupDao = new ExpenseGroupDao(context);
        expenseGroupDao.save(createGroup(proj.getId(), "Transport", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Painting", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Steel", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Wood", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Furniture", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Extra labour", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Electricity", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Contractor payments", null));
        expenseGroupDao.save(createGroup(proj.getId(), "Architecture", null));
    }

    /**
     * Builds an unsaved ExpenseGroup bound to the given project id; ExpenseGroupDao.save does the
     * insert.
     */
    private ExpenseGroup createGroup(Long id, String name, String notes){
        ExpenseGroup group = new ExpenseGroup();
        group.setName(name);
        group.setProjectId(id);
        group.setNotes(notes);
        return group;
    }

    /**
     * A null project does nothing. Otherwise the project is updated in place when an id is known,
     * else inserted through save.
     */
    public void update(Project proj){
        if(proj==null){
            return;
        }

        // When exactly one stored row has this guid, its id replaces the one on proj, so a project
        // that arrives with a guid but no local id still updates the right row; any failure of the
        // lookup leaves proj's id as the caller set it.
        try {
            Project project = findByGuid(proj.getGuid());
            if(project != null) {
                proj.setId(project.getId());
            }
        }catch(Exception e){ }
        // With no id from the caller or the guid lookup, save inserts the project and also creates
        // the default expense groups.
        if(proj.getId() == null){
            logger.trace("Project has no ID so we will save new one");
            save(proj);
        }else {
            ContentValues values = getValues(proj);
            String selection = "_id = ?";
            // The id is passed as a bound string argument to the "_id = ?" selection.
            String[] selArguments = {"" + proj.getId()};
            int cnt = context.getContentResolver().update(ProjectContract.Project.CONTENT_URI, values, selection, selArguments);
            logger.trace("Number of updated project rows (should be one): {}", cnt);
        }
    }

    /**
     * Returns null unless exactly one row matches; a failed query also gives null, because query
     * then returns an empty list.
     */
    public Project findById(long id) {

        String selection = "_id = ?";
        String[] selArguments = {"" + id};
        List<Project> projects = query(ProjectContract.Project.CONTENT_URI, selection, selArguments, null);
        if (projects.size() == 1) {
            return projects.get(0);
        }
        return null;
    }

    public List<Project> findAll() {

        return query(ProjectContract.Project.CONTENT_URI, null, null, null);
    }

    /**
     * Same rule as findById: zero or several rows with this guid give null, which makes update
     * treat the project as unknown.
     */
    public Project findByGuid(String guid) {
        String selection = "guid = ?";
        String[] selArguments = {guid};
        List<Project> projects = query(ProjectContract.Project.CONTENT_URI, selection, selArguments, null);
        if (projects.size() == 1) {
            return projects.get(0);
        }
        return null;
    }

    public List<Project> findAllWithoutGuid() {
        String selection = "guid is null";
        String[] selArguments = null;
        return query(ProjectContract.Project.CONTENT_URI, selection, selArguments, null);
    }

    /**
     * A project counts as unsynced when it has no server insert time (null or 0) or its edited
     * flag is 1.
     */
    public List<Project> findUnsynced() {
        String selection = "srv_ins_ts is null" +
                " OR srv_ins_ts = 0" +
                " OR edited = '1'";

        return query(ProjectContract.Project.CONTENT_URI, selection, null, null);
    }

    /**
     * A null projection reads all columns, and each is looked up by name per row. An exception is
     * logged and the rows mapped before it are still returned; the cursor is closed in finally on
     * every path.
     */
    private List<Project> query(Uri uri, String selection, String[] selArgs, String sortOrder) {
        List<Project> projects = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Project project = new Project();
                    project.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    project.setName(cursor.getString(cursor.getColumnIndex("name")));
                    project.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    // edited is stored as 1 or 0; null and 0 give false.
                    project.setEdited(cursor.getInt(cursor.getColumnIndex("edited")) == 1);
                    project.setSrvInsTime(cursor.getLong(cursor.getColumnIndex("srv_ins_ts")));
                    project.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                    project.setStartTs(cursor.getLong(cursor.getColumnIndex("startTs")));
                    // endTs is read as a string so that a SQL null stays a null Long; any other
                    // value goes through Long.parseLong.
                    String endTs = cursor.getString(cursor.getColumnIndex("endTs"));
                    if(endTs!=null){
                        project.setEndTs(Long.parseLong(endTs));
                    }else{
                        project.setEndTs(null);
                    }
                    project.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    project.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                    project.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    project.setExpectedCost(cursor.getDouble(cursor.getColumnIndex("expected_cost")));
                    projects.add(project);

                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return projects;
    }

    /**
     * No _id is put, so an insert lets the database assign the id and an update never changes it.
     */
    private ContentValues getValues(Project proj) {
        ContentValues values = new ContentValues();

        values.put("name", proj.getName());
        values.put("guid", proj.getGuid());
        values.put("edited", proj.getEdited());
        values.put("srv_ins_ts", proj.getSrvInsTime());
        values.put("notes", proj.getNotes());
        values.put("startTs", proj.getStartTs());
        values.put("endTs", proj.getEndTs());
        values.put("lat", proj.getLat());
        values.put("lon", proj.getLon());
        values.put("status", proj.getStatus());
        values.put("expected_cost", proj.getExpectedCost());

        return values;
    }

    /**
     * Order matters: SyncerAdmin is asked to delete the project first, then the local row, then
     * its expenses by project guid. The result adds both counts, e.g. 1 project row and 4 expenses
     * give 5.
     */
    public int delete(String guid) {
        new SyncerAdmin(context).deleteProject(guid);
        int deleted = context.getContentResolver().delete(ProjectContract.Project.CONTENT_URI, "guid = ?", new String[]{guid});
        int expDeleted = new ExpenseDao(context).deleteForProjectGuid(guid);
        return deleted + expDeleted;
    }

    /**
     * Ids come back in the order findAll returns them; with no projects the array is empty.
     */
    public long[] findAllIds() {
        return findAll().stream().mapToLong(Project::getId).toArray();
    }
}
