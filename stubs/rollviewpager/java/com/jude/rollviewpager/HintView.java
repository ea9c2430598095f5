/*
 * Stand-in for the RollViewPager library (com.jude.rollviewpager), which no package registry
 * serves: what RollPagerView tells its page hint.
 */
package com.jude.rollviewpager;

public interface HintView {

    void setCount(int count);

    void setCurrent(int position);
}
