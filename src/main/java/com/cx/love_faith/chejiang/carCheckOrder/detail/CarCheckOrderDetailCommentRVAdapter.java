/*
 * Binds a JSON array of comment objects to rows showing the time, the text, a five-star rating and
 * the score. onCreateViewHolder inflates the row layout, and the holder looks up its views once.
 * onBindViewHolder reads one object per position and writes its fields into those views. setJa
 * only replaces the array reference.
 */
package com.cx.love_faith.chejiang.carCheckOrder.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;

public class CarCheckOrderDetailCommentRVAdapter extends RecyclerView.Adapter {
    //数据源
    public JSONArray ja;
    private Activity activity;
    //加载数据
    public CarCheckOrderDetailCommentRVAdapter(JSONArray array,Activity activity){
        this.ja = array;
        this.activity = activity;
    }

    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so the root layout parameters in the row XML are
        // not applied against the list.
        return new CarCheckOrderDetailCommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_car_check_order_detial_comment,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into the array, so rows appear in the server's order.
        JSONObject o = ja.getJSONObject(position);
        CarCheckOrderDetailCommentViewHolder vh = (CarCheckOrderDetailCommentViewHolder)holder;
        vh.getTvTime().setText(o.getString("BASE_COMMENT_TIME"));
        vh.getTvContent().setText(o.getString("BASE_COMMENT_CONTENT"));
        //获取分数，填充星星和分数。
        int score = o.getIntValue("BASE_COMMENT_LEVEL");
        ImageView[] stars = vh.getStars();
        // Both loops write every star on each bind. Holders are recycled, so resetting the unlit
        // stars to gray keeps a level-2 row from showing blue stars left over from a level-4 row.
        // For example, level 3 colours stars 0 to 2 blue and stars 3 and 4 gray.
        int i=0;
        for(;i<score;i++){
            stars[i].setImageResource(R.drawable.star_blue);
        }
        for(i=score;i<5;i++){
            stars[i].setImageResource(R.drawable.star_gray);
        }
        // The score text is the integer level followed by the points character.
        vh.getTvScore().setText(String.valueOf(score)+"分");
    }

    @Override
    public int getItemCount() {
        return ja.size();
    }

    /**
     * Caches the row's views so binding needs no lookups; the star array follows the Star1 to
     * Star5 order.
     */
    public class CarCheckOrderDetailCommentViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTime;
        private TextView tvContent;
        private ImageView[] stars = new ImageView[5];
        private TextView tvScore;

        public CarCheckOrderDetailCommentViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.carCheckOrderDetailCommentTime);
            tvContent = (TextView) itemView.findViewById(R.id.carCheckOrderDetailCommentContent);
            tvScore = (TextView) itemView.findViewById(R.id.carCheckOrderDetailCommentScore);
            stars[0] = (ImageView) itemView.findViewById(R.id.carCheckOrderDetailCommentStar1);
            stars[1] = (ImageView) itemView.findViewById(R.id.carCheckOrderDetailCommentStar2);
            stars[2] = (ImageView) itemView.findViewById(R.id.carCheckOrderDetailCommentStar3);
            stars[3] = (ImageView) itemView.findViewById(R.id.carCheckOrderDetailCommentStar4);
            stars[4] = (ImageView) itemView.findViewById(R.id.carCheckOrderDetailCommentStar5);
        }
        public TextView getTvTime() {
            return tvTime;
        }

        public TextView getTvContent() {
            return tvContent;
        }

        public TextView getTvScore() {
            return tvScore;
        }

        public ImageView[] getStars() {
            return stars;
        }
    }
}
