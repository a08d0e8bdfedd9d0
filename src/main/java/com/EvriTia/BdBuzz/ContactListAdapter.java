/*
 * Backs a list of contacts held as TitledUri items. Each row shows a placeholder photo and the
 * item's title, and rows are recycled through a ViewHolder kept in the view's tag. Each row's
 * click area gets an ItemClickListener built with this adapter. dispatchItemClick passes an item
 * and view to every registered ViewActionListener, last added first.
 */
package com.EvriTia.BdBuzz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Keeps the caller's list itself, so the adapter draws whatever that list holds at draw time.
     */
    private ArrayList items;
    private Context context;
    
    private ArrayList listeners = new ArrayList();
    
    public ContactListAdapter(Context context, ArrayList contacts)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = contacts;
    }
    
    public void addListener(ViewActionListener listener)
    {
    	listeners.add(listener);
    }
    
    /**
     * Static, with the adapter passed in. Listeners are walked from the end of the list to the
     * start.
     */
    static void dispatchItemClick(ContactListAdapter dialog, TitledUri item, View view)
    {
    	int i = dialog.listeners.size();
    	while (--i >= 0)
    	{
    		((ViewActionListener)dialog.listeners.get(i)).onViewAction(item, view);
    	}
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            // The row is inflated with no parent, so the layout params on its root are not
            // applied.
            convertView = inflater.inflate(R.layout.aff_contact, null);
            
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.list_item_image);
            holder.title = (TextView)convertView.findViewById(R.id.list_item_name);
            holder.container = (LinearLayout)convertView.findViewById(R.id.ContactClickLayout);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        TitledUri item = (TitledUri)items.get(position);
                
        holder.icon.setImageResource(R.drawable.no_contact_photo);
        holder.title.setText(item.title);
        // Sets the click area's view id to the row position on every bind, so a recycled row
        // carries its current position.
        holder.container.setId(position);
        
        // A new listener object is created on every bind.
        holder.container.setOnClickListener(new ItemClickListener(this));
        
        return convertView;
    }
}
