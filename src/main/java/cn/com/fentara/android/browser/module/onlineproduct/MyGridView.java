/*
 * GridView that measures tall enough to show every row instead of scrolling.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 重写GridView，按内容高度完整展开所有行
 * 
 * 
 */
public class MyGridView extends GridView {

    public MyGridView( Context context , AttributeSet attrs ) {
        super(context, attrs);
    }
    
    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Integer.MAX_VALUE >> 2 is the largest size MeasureSpec's 30 size bits hold; AT_MOST lets
        // GridView take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
            Integer.MAX_VALUE >> 2 , 
            MeasureSpec.AT_MOST
        );
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }
    
}
