/*
 * Drives the news tab of the main screen against the test backend. It opens the tab and waits for
 * both the kind list and the first page of passages. It then pages with the load-more control
 * until the end-of-data toast, switches to another kind and opens a passage. The titles helper
 * reads the adapter's ja array instead of the visible rows, so counts can include items not yet
 * laid out. Each step waits on such a count because loading completes after the click returns.
 */
package com.cx.love_faith.chejiang.news;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.BackendTest;
import com.cx.love_faith.chejiang.MainActivity;
import com.cx.love_faith.chejiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cx.love_faith.chejiang.TestSupport.follow;
import static com.cx.love_faith.chejiang.TestSupport.visibleTexts;
import static com.cx.love_faith.chejiang.TestSupport.waitUntil;
import static com.cx.love_faith.chejiang.index.IndexTest.home;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsIndexTest extends BackendTest {

    /**
     * Collects DATA_TITLE from each element of the adapter's ja, in adapter order. It assumes the
     * adapter is a NewsRVAdapter and every element a JSONObject, and throws ClassCastException
     * otherwise.
     */
    static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (Object pass : ((NewsRVAdapter) rv.getAdapter()).ja) {
            titles.add(((JSONObject) pass).getString("DATA_TITLE"));
        }
        return titles;
    }

    @Test
    public void newsTabPagesThroughTheKindsPassages() {
        MainActivity main = home();
        main.findViewById(R.id.llMainZX).performClick();
        // The passage list is looked up only after this wait, because it is not in the view tree
        // until the tab's content is in place.
        waitUntil(() -> main.findViewById(R.id.newsIndexPassageRv) != null);
        RecyclerView kinds = (RecyclerView) main.findViewById(R.id.newsIndexKindRv);
        RecyclerView passages = (RecyclerView) main.findViewById(R.id.newsIndexPassageRv);
        // Both conditions are needed: the first page holds 8 passages and the kind list 3 rows,
        // and asserting before both arrive would read partial data.
        waitUntil(() -> titles(passages).size() == 8 && kinds.getChildCount() == 3);
        assertEquals(Arrays.asList("行业动态", "政策法规", "用车常识"), visibleTexts(kinds));
        assertEquals("车检高峰期提醒：月底人多请错峰", titles(passages).get(0));
        assertEquals("机动车检测站开始延长周末营业时间", titles(passages).get(7));

        // The first load-more appends 2 titles (8 to 10). The second finds nothing, and the toast
        // is reset before it so the awaited toast must be new. The list must stay at 10.
        main.findViewById(R.id.newsIndexLoadMore).performClick();
        waitUntil(() -> titles(passages).size() == 10);
        assertEquals("私家车6年内免检政策实施满一年", titles(passages).get(9));
        ShadowToast.reset();
        main.findViewById(R.id.newsIndexLoadMore).performClick();
        waitUntil(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, titles(passages).size());

        // Choosing the second kind replaces the list rather than appending to it, so 10 becomes 2,
        // and the chosen kind's name turns light blue.
        kinds.getChildAt(1).performClick();
        waitUntil(() -> titles(passages).size() == 2);
        assertEquals(Arrays.asList("机动车检验标志电子化", "营运车辆检验新规"), titles(passages));
        TextView chosen = (TextView) kinds.getChildAt(1).findViewById(R.id.newsKindName);
        assertEquals(main.getResources().getColor(R.color.colorLightBlue), chosen.getCurrentTextColor());

        // The adapter can hold both items before their rows exist, so the row count is awaited
        // before clicking the second row, which opens the content screen with that title.
        waitUntil(() -> passages.getChildCount() == 2);
        passages.getChildAt(1).performClick();
        Activity content = follow(main).get();
        assertEquals("营运车辆检验新规", ((TextView) content.findViewById(R.id.newsContentTitle)).getText().toString());
    }
}
