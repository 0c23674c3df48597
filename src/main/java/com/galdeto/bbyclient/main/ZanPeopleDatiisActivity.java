/*
 * Reuses LiuLanDatilsActivity's screen, changing only the title and the list the people come from.
 */
package com.galdeto.bbyclient.main;

import android.os.Bundle;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.List;

/**
 * Shows the people who liked the passed entity (its zdata): the viewers' screen with the likers
 * and its own title.
 */
public class ZanPeopleDatiisActivity extends LiuLanDatilsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set after super.onCreate, so it replaces any title the parent put there.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.activity_title)).setText("赞过的人");
    }

    @Override
    protected List<? extends QuanZiEntity.YddataBean> people(QuanZiEntity entity) {
        // Returns the entity's live zdata list, not a copy.
        return entity.getZdata();
    }
}
