/*
 * Shows a station's introduction HTML in a WebView. setContent must be called before the view is
 * created, because onCreateView loads whatever content is stored at that moment. A later call to
 * setContent does not reload the page.
 */
package com.cx.love_faith.chejiang.carCheckOrder.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.Params;

public class CarCheckOrderDetailIndex extends Fragment {
    private WebView webView;
    private String strContent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //fragment的oncreate方法中获取界面控件的控制类，并且设置相关属性。
        View root = inflater.inflate(R.layout.fragment_car_check_order_detail_index, container, false);

        webView = (WebView) root.findViewById(R.id.carCheckOrderDetailIndexWebView);
        // Relative links and resources in the HTML resolve against the server base address held in
        // Params.dns.
        webView.loadDataWithBaseURL(Params.dns,strContent,"text/html","utf-8",null);
        return root;
    }
    public void setContent(String content){
        this.strContent = content;
    }
}
