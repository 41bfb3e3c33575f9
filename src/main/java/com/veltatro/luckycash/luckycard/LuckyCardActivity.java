/*
 * Screen that hosts a LuckyCardView under a transparent action bar whose back button finishes the
 * activity. It registers itself as the card's callback and shows a short toast when the card
 * reports failure. On destroy it releases the card and drops its reference.
 */
package com.veltatro.luckycash.luckycard;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.base.activity.BaseActivity;
import com.veltatro.luckycash.component.view.CommonActionBar;

public class LuckyCardActivity extends BaseActivity implements LuckyCardView.LuckyCardCallback {

    private LuckyCardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        // With the window background cleared, only the layout paints the screen, so nothing is
        // drawn twice underneath it.
        getWindow().setBackgroundDrawable(null);
        initViews();
    }

    private void initViews(){
        initActionBar();
        cardView = (LuckyCardView) findViewById(R.id.gf);
        // Without this registration onCardFailed would never reach the activity and no failure
        // toast would appear.
        cardView.setLuckyCardCallback(this);
    }

    private void initActionBar(){
        CommonActionBar commonActionBar = (CommonActionBar) (findViewById(R.id.fj));
        // Transparent so the card screen's own background shows behind the title and back button.
        commonActionBar.setBackgroundColor(Color.TRANSPARENT);
        commonActionBar.setTitle(getResources().getString(R.string.cw));
        commonActionBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset make release run at most once and stop the activity from
        // keeping the view afterwards.
        if(cardView!=null){
            cardView.release();
            cardView = null;
        }
    }

    /**
     * Called by LuckyCardView when the card fails; the user gets only a short message and the
     * screen stays open.
     */
    @Override
    public void onCardFailed() {
        Toast.makeText(this, getResources().getText(R.string.ds), Toast.LENGTH_SHORT).show();
    }
}
