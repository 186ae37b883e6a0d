/*
 * Spinner adapter over an array of Currency objects that shows each entry's ISO 4217 code in both
 * the closed spinner and the drop-down list. The drop-down row whose index was passed to
 * setSelectedItem gets a light blue background and the others white, so the caller has to keep
 * that index in step with the spinner's selection.
 */
package solutions.lunalabs.projectcosts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Currency;

import solutions.lunalabs.projectcosts.R;

public class CurrencyArrayAdapter extends ArrayAdapter<Currency> {

    /**
     * -1 matches no position, so no drop-down row is highlighted until setSelectedItem is called.
     */
    private int selectedItem = -1;

    public CurrencyArrayAdapter(@NonNull Context context, Currency[] currencyArr) {
        super(context, R.layout.simple_spinner_item_ll, currencyArr);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A newly inflated row gets a ViewHolder caching its text view; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item_ll, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemView = convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Currency currency = getItem(position);
        if (currency != null) {
            viewHolder.itemView.setText(currency.getCurrencyCode());
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Calls ArrayAdapter's own getView rather than the override above, so the row is built by
        // the base class and its text is replaced here. Both colours are set on every call because
        // a recycled row keeps the colours of the row it showed before.
        TextView view = (TextView) super.getView(position, convertView, parent);
        if(position == selectedItem){
            view.setBackgroundColor(Color.parseColor("#c8e8ff"));
        }
        else {
            view.setBackgroundColor(Color.WHITE);
        }
        view.setTextColor(Color.BLACK);
        view.setText(getItem(position).getCurrencyCode());
        return view;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    private static class ViewHolder {
        private TextView itemView;
    }

}
