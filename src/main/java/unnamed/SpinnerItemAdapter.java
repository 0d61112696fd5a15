/*
 * Feeds SpinnerItem texts to a spinner, inflating one layout for the closed spinner and another
 * for its dropdown list. Every view is tagged with the role it was inflated for, so a recycled
 * view from the other role is replaced rather than reused. Both views fill their text through
 * getItemText, which returns an empty string for a position outside the list instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.amazfitmaster.R;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter
{
    public Context context;
    public List<SpinnerItem> items;

    public SpinnerItemAdapter(Context context, List<SpinnerItem> items)
    {
        this.context 	= context;
        this.items 		= items;
    }

    
    public final String getItemText(int position)
    {
    	if ( position < 0 || position >= items.size() )
    		return "";
    	
    	return items.get(position).text;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getItemText, this indexes the list directly, so an out-of-range position throws.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    // это метод создания отображения спинера
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// A recycled view is reused only when its tag is "NON_DROPDOWN"; any other view is
    	// replaced by a freshly inflated toolbar layout. A non-null convertView has to carry a
    	// tag, as every view returned here does.
    	if ( convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN") )
        {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.custom_spinner_toolbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }
            
            // заполняем текст из массива,
            // который будет внутри спинера
            TextView mTextView = convertView.findViewById(R.id.spinner_item_text);
            // The text is set on every call because a reused view still shows the previous
            // position's text.
            mTextView.setText(getItemText(position));
            
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
    	// Same rule as getView, with the "DROPDOWN" tag and the dropdown item layout, so views
    	// from the two layouts are never swapped.
    	if ( convertView == null || !convertView.getTag().toString().equals("DROPDOWN") )
    	{
    		LayoutInflater mInflater = LayoutInflater.from(context);
    		convertView = mInflater.inflate(R.layout.custom_spinner_dropdown_item, parent, false);
    		convertView.setTag("DROPDOWN");
    	}

    	// заполняем текст из массива,
    	// который будет внутри листа, который разворачивается после нажатия спинера
    	TextView mTextView = convertView.findViewById(R.id.spinner_item_text);
    	mTextView.setText(getItemText(position));
    		
        return convertView;
    }
}
