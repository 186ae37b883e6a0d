/*
 * Shows project rows from a database cursor as list items. onCreateViewHolder inflates
 * project_item, the ViewHolder caches its views, and onBindViewHolder fills them from named
 * columns of the cursor's current row (_id, guid, name, notes, startTs, endTs, status). The bound
 * id and guid stay on the holder. Each bind attaches click and long-click handlers that pass them
 * to the listeners the adapter holds when the press happens. With a null cursor the holder is left
 * untouched.
 */
package solutions.lunalabs.projectcosts.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.FormattingUtil;
import solutions.lunalabs.projectcosts.R;

public class ProjectsAdapter extends CursorRecyclerViewAdapter<ProjectsAdapter.ViewHolder> {
    private static final Logger logger = LoggerFactory.getLogger(ProjectsAdapter.class);
    private ProjectClickListener clickListener;
    private ProjectLongClickListener longClickListener;

    public ProjectsAdapter(Context context, Cursor cursor) {
        super(context,cursor);
    }

    /**
     * Applies one color to every text view in the row. onBindViewHolder calls it on each bind so
     * that a recycled row starts black again.
     */
    private void setTextColor(ViewHolder holder, @ColorInt int color) {
        holder.seqNumber.setTextColor(color);
        holder.projectName.setTextColor(color);
        holder.projectDesc.setTextColor(color);
        holder.projectStart.setTextColor(color);
        holder.projectEnd.setTextColor(color);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View projectItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item, parent, false);
        return new ViewHolder(projectItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
        // With a null cursor nothing is bound and no handlers are attached, so the holder keeps
        // whatever it showed before.
        if(cursor != null) {
            int rowIndex = cursor.getPosition() + 1;
            int idColIndex = cursor.getColumnIndex("_id");
            if(idColIndex > -1) {
                holder.projectId = cursor.getLong(idColIndex);
                // rowIndex is the 1-based position: position 0 shows "1.".
                holder.seqNumber.setText(rowIndex + ".");
                // Striping uses the 1-based index, so positions 0, 2, 4 (rowIndex 1, 3, 5) get
                // colorOne2 and the others white.
                if(rowIndex % 2 == 1) {
                    holder.parentLayout.setBackgroundResource(R.color.colorOne2);
                }else {
                    holder.parentLayout.setBackgroundResource(R.color.white);
                }
            }else {
                // Without an _id column the number becomes "x.", and neither the background nor
                // projectId is set.
                holder.seqNumber.setText("x.");
            }

            int guidColIndex = cursor.getColumnIndex("guid");
            if(guidColIndex > -1) {
                // Kept next to the id so that both listeners receive it.
                holder.projectGuid = cursor.getString(guidColIndex);
            }


            setTextColor(holder, Color.BLACK);

            int nameColIndex = cursor.getColumnIndex("name");
            if(nameColIndex > -1) {
                holder.projectName.setText(cursor.getString(nameColIndex));
            }

            // The notes column fills the description view, which is hidden when the column is
            // absent.
            int descColIndex = cursor.getColumnIndex("notes");
            if(descColIndex > -1) {
                holder.projectDesc.setText(cursor.getString(descColIndex));
                holder.projectDesc.setVisibility(View.VISIBLE);
            }else {
                holder.projectDesc.setVisibility(View.GONE);
            }

            int startTsIndex = cursor.getColumnIndex("startTs");
            // startTs is taken as milliseconds for java.util.Date. Without the column the start
            // view keeps its earlier text.
            if(startTsIndex > -1) {
                Long startTs = cursor.getLong(startTsIndex);
                holder.projectStart.setText(FormattingUtil.dateToString(new Date(startTs)));
            }

            int endTsIndex = cursor.getColumnIndex("endTs");
            if(endTsIndex > -1) {
                Long endTs = cursor.getLong(endTsIndex);
                // A value of 1 or less counts as no end date and hides the view. For example, 0
                // hides it, while any later millisecond value shows the formatted date.
                if(endTs > 1) {
                    holder.projectEnd.setText(FormattingUtil.dateToString(new Date(endTs)));
                    holder.projectEnd.setVisibility(View.VISIBLE);
                }else {
                    holder.projectEnd.setVisibility(View.GONE);
                }

            }else {
                holder.projectEnd.setVisibility(View.GONE);
            }

            // Stays null when the status column is missing, and setStatusIcon treats that like an
            // empty status.
            String statusValue = null;
            int statusColIndex = cursor.getColumnIndex("status");
            if(statusColIndex> -1) {
                statusValue = cursor.getString(statusColIndex);
            }

            setStatusIcon(statusValue,holder);
            setItemClick(holder);
            setItemLongClick(holder);
        }
    }

    /**
     * Picks the status icon. Null or empty clears the drawable without changing visibility.
     * BeforeStart, Active, Finished and Archived all set the same system info icon and make it
     * visible. Any other value makes the view invisible but keeps its drawable.
     */
    private void setStatusIcon(String value, ViewHolder holder) {
        logger.trace("setStatusIconCalled");
        if(value == null || value.isEmpty()) {
            holder.statusImage.setImageDrawable(null);
            return;
        }
        // Any exception while loading the drawable is logged, and the icon stays as it was.
        try {
            switch (value) {
                case "BeforeStart":
                    holder.statusImage.setImageDrawable(holder.statusImage.getContext().getDrawable(android.R.drawable.ic_dialog_info));
                    holder.statusImage.setVisibility(View.VISIBLE);
                    break;
                case "Active":
                    holder.statusImage.setImageDrawable(holder.statusImage.getContext().getDrawable(android.R.drawable.ic_dialog_info));
                    holder.statusImage.setVisibility(View.VISIBLE);
                    break;
                case "Finished":
                    holder.statusImage.setImageDrawable(holder.statusImage.getContext().getDrawable(android.R.drawable.ic_dialog_info));
                    holder.statusImage.setVisibility(View.VISIBLE);
                    break;
                case "Archived":
                    holder.statusImage.setImageDrawable(holder.statusImage.getContext().getDrawable(android.R.drawable.ic_dialog_info));
                    holder.statusImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.statusImage.setVisibility(View.INVISIBLE);
            }
        }catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(),ex);
        }
    }

    /**
     * Reassigns the item's click handler on each bind. projectId and projectGuid are read from the
     * holder at click time, so they match the latest bind.
     */
    private void setItemClick(ViewHolder holder) {
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onClick(holder.projectId,holder.projectGuid);
                }
            }
        });
    }

    /**
     * The handler returns true only when a long-click listener exists, which marks the long press
     * as handled. Without a listener it returns false, so the view treats the press as unhandled.
     */
    private void setItemLongClick(ViewHolder holder) {
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener != null) {
                    longClickListener.onClick(holder.projectId,holder.projectGuid);
                    return true;
                }else {
                    return false;
                }

            }
        });
    }


    /**
     * Caches the row's child views once per inflated item, along with the id and guid of the row
     * last bound into it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView statusImage;
        View parentLayout;
        Long projectId;
        String projectGuid;
        TextView seqNumber;
        TextView projectName;
        TextView projectDesc;
        TextView projectStart;
        TextView projectEnd;

        public ViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.project_item_parent);
            statusImage = itemView.findViewById(R.id.project_item_icon);
            seqNumber = itemView.findViewById(R.id.project_item_sequence);
            projectName = itemView.findViewById(R.id.project_item_name);
            projectDesc = itemView.findViewById(R.id.project_item_desc);
            projectStart = itemView.findViewById(R.id.project_item_start);
            projectEnd = itemView.findViewById(R.id.project_item_end);
        }
    }

    public void setClickListener(ProjectClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * May be set before or after binding, because the handlers read the field when pressed.
     */
    public void setLongClickListener(ProjectLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface ProjectClickListener {
        void onClick(Long projectId, String projectGuid);
    }

    /**
     * Same signature as ProjectClickListener; it receives the long-pressed row's id and guid.
     */
    public interface ProjectLongClickListener {
        void onClick(Long projectId, String projectGuid);
    }
}
