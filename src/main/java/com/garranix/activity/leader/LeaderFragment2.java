package com.garranix.activity.leader;

import android.support.v4.app.Fragment;

/**
 * 
 * 描述: 领队列表(主界面暂未使用).
 */
public class LeaderFragment2 extends Fragment {
}
