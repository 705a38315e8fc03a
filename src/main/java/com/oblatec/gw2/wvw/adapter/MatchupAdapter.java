/*
 * Binds a list of matchups to rows showing a match number and the red, blue and green world names,
 * for display only. getView inflates a row layout once and keeps its four text views in a holder
 * stored as the row's tag. Recycled rows reuse that holder instead of looking the views up again.
 * The list given to the constructor is also the superclass's list, so items appended through
 * addAll are the ones getView reads by position.
 */
package com.oblatec.gw2.wvw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.data.models.MatchupModel;

import java.util.ArrayList;
import java.util.Collection;

public class MatchupAdapter extends ArrayAdapter<MatchupModel> {
    /**
     * Same list passed to the superclass constructor, so items added through add land here and are
     * visible to getView.
     */
    private ArrayList<MatchupModel> mMatchups;
    private Context mContext;

    public MatchupAdapter(Context context, ArrayList<MatchupModel> matchups) {
        super(context, 0, matchups);

        mContext = context;
        mMatchups = matchups;
    }

    /**
     * Returning false here and from isEnabled makes no row clickable or selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchupHolder matchupHolder;

        // Only a fresh row needs inflating and view lookups; a recycled row already carries its
        // holder in the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_matchup, parent, false);

            matchupHolder = new MatchupHolder();
            matchupHolder.matchNumber = (TextView) convertView.findViewById(R.id.matchup_number);
            matchupHolder.redName = (TextView) convertView.findViewById(R.id.matchup_red_name);
            matchupHolder.blueName = (TextView) convertView.findViewById(R.id.matchup_blue_name);
            matchupHolder.greenName = (TextView) convertView.findViewById(R.id.matchup_green_name);

            convertView.setTag(matchupHolder);
        }
        else matchupHolder = (MatchupHolder) convertView.getTag();

        // Each text view is set on every call because a recycled row still shows the values of the
        // matchup it last displayed.
        matchupHolder.matchNumber.setText(mMatchups.get(position).matchNumber);
        matchupHolder.redName.setText(mMatchups.get(position).redWorldName);
        matchupHolder.blueName.setText(mMatchups.get(position).blueWorldName);
        matchupHolder.greenName.setText(mMatchups.get(position).greenWorldName);

        return convertView;
    }

    /**
     * Appends items one by one through add, so each goes into the backing list that getView
     * indexes.
     */
    @Override
    public void addAll(Collection<? extends MatchupModel> collection) {
        for (MatchupModel obj : collection) {
            add(obj);
        }
    }

    /**
     * Caches a row's four text views so that rebinding a recycled row needs no findViewById calls.
     */
    public class MatchupHolder {
        public TextView matchNumber;
        public TextView redName;
        public TextView blueName;
        public TextView greenName;
    }
}
