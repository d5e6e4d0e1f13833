/*
 * List adapter that renders menu rows, each with a title string and an icon. Row views are
 * recycled through a ViewHolder stored as the view's tag.
 */
package it.ixdavia.doghealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.ixdavia.doghealth.object.MenuItemCustom;

import java.util.ArrayList;

@Deprecated
public class MenuCustomAdapter extends ArrayAdapter<MenuItemCustom>
{
  private final Context                       context;
  private final ArrayList<MenuItemCustom>     menuItemList;
  
  public MenuCustomAdapter(final Context context, final int textViewResourceId, final ArrayList<MenuItemCustom> objects)
  {
    super(context, textViewResourceId, objects);
    this.context = context;
    // Keeps its own copy of the items, and getView reads only this copy, not the list handed to
    // the superclass.
    this.menuItemList = new ArrayList<MenuItemCustom>();
    this.menuItemList.addAll(objects);
  }
  
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent)
  {
    ViewHolder holder = null;
    // Child views are inflated and looked up only for a new row. A recycled row reuses the holder
    // from its tag.
    if (convertView == null)
    {
      final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = vi.inflate(R.layout.row_menu, null);
      
      holder = new ViewHolder();
      holder.txtTitle = (TextView) convertView.findViewById(R.id.menuTitle);
      holder.imgMenu = (ImageView) convertView.findViewById(R.id.menuImage);
      holder.separator = (LinearLayout) convertView.findViewById(R.id.menuSeparator);
      
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }
    
    final MenuItemCustom item = this.menuItemList.get(position);
    holder.txtTitle.setText(item.getTitleId());
    holder.imgMenu.setImageResource(item.getImageId());
    
    // The separator is hidden only for the item titled R.string.about and set visible for every
    // other item, since a recycled row may still carry the hidden state.
    if(item.getTitleId()==R.string.about){
      holder.separator.setVisibility(View.INVISIBLE);
    } else {
        holder.separator.setVisibility(View.VISIBLE);
    }
    
    return convertView;
    
  }
  
  /**
   * Caches a row's child views so that findViewById runs once per inflated row.
   */
  private class ViewHolder
  {
    TextView txtTitle;
    ImageView imgMenu;
    LinearLayout separator;
  }
}
