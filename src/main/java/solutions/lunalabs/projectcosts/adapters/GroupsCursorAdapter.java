/*
 * Lists groups from a cursor as single-line rows showing the name column, and reports clicks and
 * long clicks with the row's _id and project_id to a GroupSelectCallback. The cursor must contain
 * _id, name and project_id, because their column indexes are used without checks. Listeners are
 * attached during binding only when a callback is already set.
 */
package solutions.lunalabs.projectcosts.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupsCursorAdapter extends CursorAdapter {

    private static final Logger logger = LoggerFactory.getLogger(GroupsCursorAdapter.class);

    private LayoutInflater mInflater;

    public GroupsCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = view.findViewById(android.R.id.text1);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, so each of these reads depends on the
        // cursor containing that column.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));

        final ViewHolder vh = (ViewHolder) view.getTag();
        if(vh == null) return;

        vh.id = id;
        vh.name.setText(cursor.getString((cursor.getColumnIndex("name"))));
        vh.projectId = cursor.getLong((cursor.getColumnIndex("project_id")));

        // Rows bound while no callback is set get no listeners. Listeners already attached read
        // the callback field when tapped, so a later call to setCallback reaches them.
        if(callback != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null) callback.groupClicked(vh.id, vh.projectId);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(callback != null) {
                        return callback.groupLongClicked(vh.id, vh.projectId);
                    }
                    // Without a callback the long press is still consumed by returning true, so it
                    // does not also fire a click.
                    return true;
                }
            });
        }
    }

    private GroupSelectCallback callback;
    public void setCallback(GroupSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Holds the id and project id of the row last bound to this view, which the click listeners
     * read at tap time.
     */
    private static class ViewHolder{
        Long id;
        Long projectId;
        TextView name;
    }

    public interface GroupSelectCallback {
        void groupClicked(Long id, Long projectId);
        boolean groupLongClicked(Long id, Long projectId);
    }
}
