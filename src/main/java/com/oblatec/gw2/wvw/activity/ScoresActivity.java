/*
 * Shows the scores screen and can open it on a given map, passed as an intent extra holding a
 * MapType ordinal and handed to the scores fragment.
 */
package com.oblatec.gw2.wvw.activity;

import android.os.Bundle;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.api.model.MapType;
import com.oblatec.gw2.wvw.fragment.ScoresFragment;

public class ScoresActivity extends BaseDataActivity {

    public final static String EXTRA_INITIAL_MAP = "initMap";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null && intentExtras.containsKey(EXTRA_INITIAL_MAP)){
            int initialMap = intentExtras.getInt(EXTRA_INITIAL_MAP);
            // The extra is read as an ordinal, so 0 selects the first MapType constant, and a
            // value outside the enum's range throws ArrayIndexOutOfBoundsException.
            MapType map = MapType.values()[initialMap];
            getScoresFragment().setCurrentMap(map);
        }

        super.setupViews();
    }

    public MapType getShownMapType(){
        return getScoresFragment().getCurrentMapType();
    }

    /**
     * The fragment comes from the layout, so this works only after setContentView.
     */
    private ScoresFragment getScoresFragment(){
        return (ScoresFragment) getSupportFragmentManager().findFragmentById(R.id.scores_fragment);
    }
}
