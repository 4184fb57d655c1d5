/*
 * Feeds a two-level navigation menu to an ExpandableListView. Top-level sections come from an
 * ordered list, and each one's children come from a map keyed by that section. Row views are
 * recycled: every call sets text, size, font and icon again, so a reused view shows nothing left
 * over from its previous row.
 */
package me.zentalix.aldiyar.Menu;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class ExpandableMenuAdapter implements ExpandableListAdapter {
    private Activity context;
    /**
     * Every section in sections needs an entry here, possibly an empty list; getChild and
     * getChildrenCount look it up without a null check.
     */
    private Map<Globals.Section, List<Globals.Section>> sectionCollections;
    private List<Globals.Section> sections;

    public ExpandableMenuAdapter(Activity context, List<Globals.Section> sections,
                                Map<Globals.Section, List<Globals.Section>> sectionCollections) {
        this.context = context;
        this.sectionCollections = sectionCollections;
        this.sections = sections;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return sectionCollections.get(sections.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are simply positions, which hasStableIds reports as stable.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Globals.Section child = (Globals.Section) getChild(groupPosition, childPosition);
        int childIdentifier = Globals.GetSectionIdentifier(child);
        LayoutInflater inflater = context.getLayoutInflater();

        // convertView is reused when the list passes one in; otherwise the child layout is
        // inflated unattached.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_child_item, null);
        }
        convertView.setBackgroundColor(Color.parseColor("#ebebeb"));
        TextView item = (TextView) convertView.findViewById(R.id.section);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
        // Changes the recycled layout params object in place, giving the label a 55 px right
        // margin.
        params.rightMargin = 55;
        // The unit is given explicitly, so 18 is read as density-independent pixels.
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        item.setTypeface(UILApplication.DefaultTypeFace);

        item.setText(Globals.GetName(childIdentifier));
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return sectionCollections.get(sections.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    public int getGroupCount() {
        return sections.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Globals.Section group = (Globals.Section) getGroup(groupPosition);
        int identifier = Globals.GetSectionIdentifier(group);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_group_item, null);
        }

        // Icon sizes follow the list's current width; for a 500 px list the arrow is 40 x 20 px
        // and the icon 50 x 50 px.
        int width = parent.getWidth();

        ImageView expand = (ImageView) convertView.findViewById(R.id.arrow);

        expand.getLayoutParams().width = (width * 8) / 100;
        expand.getLayoutParams().height = (width * 4) / 100;

        int count = getChildrenCount(groupPosition);
        // The arrow appears only for groups with at least one child. It is cleared otherwise,
        // because a recycled view may still show one.
        if (count > 0) {
            expand.setImageResource(R.drawable.backarrow);
        } else {
            expand.setImageDrawable(null);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        image.getLayoutParams().width = (width * 10) / 100;
        image.getLayoutParams().height = (width * 10) / 100;
        // Only these three groups get an icon. The others hide it with INVISIBLE, which keeps its
        // space so their titles line up with the iconned rows.
        if(group == Globals.Section.SECTIONFAVORITES){
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.favoritesico);
        }
        else if(group == Globals.Section.PUBLICATIONS){
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.pdf);
        }
        else if(group == Globals.Section.SETTINGS){
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.settingsmenu);
        }
        else {
            image.setVisibility(View.INVISIBLE);
        }
        TextView item = (TextView) convertView.findViewById(R.id.section);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        item.setTextColor(Color.parseColor("#0D4050"));
        // Group titles are bold, 20 dip and dark teal, so they stand apart from the 18 dip child
        // rows.
        item.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);
        item.setText(Globals.GetName(identifier));
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}
