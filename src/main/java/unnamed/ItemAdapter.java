/*
 * Adapts a list of id-label pairs into list rows that each show the label in a text view.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {
  public LayoutInflater inflater;
  
  public ArrayList<IdLabelPair> items;
  
  public ItemAdapter(Context context, ArrayList<IdLabelPair> items) {
    this.items = items;
    // The inflater is built from the action bar's themed context after the light or dark
    // transparent style is applied. If either is missing, the inflater stays null and getView
    // returns convertView untouched, which is null when no row is recycled.
    ActionBar actionBar = MainActivity.actionBar;
    if (actionBar != null) {
      Context themedContext = actionBar.getThemedContext();
      if (themedContext != null) {
        int i;
        if (MainActivity.lightTheme) {
          i = R.style.AppThemeLight_Transparent;
        } else {
          i = R.style.AppThemeDark_Transparent;
        } 
        themedContext.setTheme(i);
        this.inflater = (LayoutInflater)themedContext.getSystemService("layout_inflater");
      } 
    } 
  }
  
  @Override
  public int getCount() {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int position) {
    return this.items.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids move when items are inserted or removed.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (convertView == null) {
      if (this.inflater != null) {
        view = this.inflater.inflate(R.layout.item, parent, false);
      } 
    } 
    IdLabelPair item = (IdLabelPair)getItem(position);
    // A null item or view leaves the row's text unset.
    if (view != null && item != null)
      ((TextView)view.findViewById(R.id.name)).setText(item.label); 
    return view;
  }
}
