/*
 * Complaint screen with two choice rows that behave as a single selection. Tapping a row puts a
 * "√" in its mark view and colours its name light blue, while the other row's mark is cleared and
 * its name turned black. onCreate looks up the rows with their name and mark views, then init puts
 * them into three parallel lists and attaches the click handlers.
 */
package com.cx.love_faith.chejiang.personCenter.other;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cx.love_faith.chejiang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 個人中心-其他-投诉
 * */
public class PersonCenterOtherComplain extends AppCompatActivity {

    LinearLayout llScore,
                    llCar;
    TextView tvNameScore,
                    tvNameCar,
                    tvGouScore,
                    tvGouCar;
    /**
     * The three lists are parallel: one index refers to one row, its name view and its mark view,
     * in the order score then car.
     */
    List<LinearLayout> llList = new ArrayList<>();
    List<TextView> nameList = new ArrayList<>(),
                    gouList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_other_complain);
        this.findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonCenterOtherComplain.this.finish();
            }
        });

        llScore = (LinearLayout)findViewById(R.id.personCenterOtherComplainScore);
        llCar = (LinearLayout)findViewById(R.id.personCenterOtherComplainCar);

        tvNameScore = (TextView)findViewById(R.id.personCenterOtherComplainScoreName);
        tvNameCar = (TextView)findViewById(R.id.personCenterOtherComplainCarName);

        tvGouScore = (TextView)findViewById(R.id.personCenterOtherComplainScoreGou);
        tvGouCar = (TextView)findViewById(R.id.personCenterOtherComplainCarGou);

        init();
    }

    /**
     * Must run after the findViewById calls in onCreate; otherwise null views would go into the
     * lists and setOnClickListener would fail.
     */
    private void init(){
        llList.add(llScore);
        llList.add(llCar);
        nameList.add(tvNameScore);
        nameList.add(tvNameCar);
        gouList.add(tvGouScore);
        gouList.add(tvGouCar);

        for(int i=0; i<llList.size(); i++){
            LinearLayout ll = llList.get(i);
            // A copy of the loop index that the anonymous listener can capture, since i itself
            // keeps changing.
            final int finalI = i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for(int j=0; j<nameList.size(); j++){
                        TextView tvName = nameList.get(j), tvGou = gouList.get(j);
                        // Example: tapping the second row (finalI 1) clears the mark and blackens
                        // the name at index 0, then sets the mark at index 1, so at most one row
                        // stays marked.
                        if(j == finalI){
                            tvGou.setText("√");
                            tvName.setTextColor(PersonCenterOtherComplain.this.getResources().getColor(R.color.colorLightBlue));
                        }else{
                            // Setting null text empties the mark view.
                            tvGou.setText(null);
                            tvName.setTextColor(PersonCenterOtherComplain.this.getResources().getColor(R.color.colorBlack));
                        }
                    }
                }
            });
        }
    }
}
