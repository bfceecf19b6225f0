/*
 * Shows one row per ListTag and wires its taps by mode. The constructor used fixes which of the
 * two fields is non-null, and getView tests the renaming field on every row. In TagsFragment mode
 * it calls MainActivity and the Renaming screen; in manager mode it calls the TagsManagerActivity.
 */
package com.bratelor.fyp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Activity.TagsManagerActivity;
import com.bratelor.fyp.Fragment.TagsFragment;
import com.bratelor.fyp.app.R;

import java.util.List;

/**
 * Rows of tags. Built with the TagsFragment, a row shows the tag and its count, opens the tag's
 * recordings and renames the tag; built with the Tags manager, a row chooses the tag for new
 * recordings and deletes it.
 */
public class CustomListAdapterTags extends ArrayAdapter<ListTag> {

    /**
     * Exactly one of these two is set, by the constructor that was used.
     */
    private Renaming renaming;
    private TagsManagerActivity tagsManagerActivity;

    public CustomListAdapterTags(TagsFragment tagsFragment, List<ListTag> objects) {
        // Resource 0 is never inflated, because getView inflates view_tag_item itself.
        super(tagsFragment.getActivity(), 0, objects);
        this.renaming = tagsFragment;
    }

    public CustomListAdapterTags(Context context, List<ListTag> objects) {
        super(context, 0, objects);
        // The context must be a TagsManagerActivity; any other context throws ClassCastException
        // here.
        this.tagsManagerActivity = (TagsManagerActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_tag_item, parent, false);
        }
        // Final so the listeners below capture the tag of this position.
        final String tag = getItem(position).getTag();
        TextView textViewTagName = (TextView) view.findViewById(R.id.textViewTagName);
        TextView textViewTagCount = (TextView) view.findViewById(R.id.textViewTagCount);
        Button buttonTagAction = (Button) view.findViewById(R.id.buttonTagAction);
        textViewTagName.setText(tag);

        if (renaming != null) {
            textViewTagCount.setText(String.valueOf(getItem(position).getCount()));
            buttonTagAction.setText("Rename");
            // Listeners are set again on every call because rows are reused; otherwise a recycled
            // row would act on the tag of the row it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mainActivity.changeTagFragment(tag);
                }
            });
            buttonTagAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renaming.showRenameDialog(tag);
                }
            });
        } else {
            // The manager shows no counts; this empties the field so the layout's own text does
            // not show.
            textViewTagCount.setText("");
            buttonTagAction.setText("Delete");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagsManagerActivity.selectTag(tag);
                }
            });
            buttonTagAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagsManagerActivity.showDeleteDialog(tag);
                }
            });
        }
        return view;
    }
}
