/*
 * Callback contract for reporting that a BackHandledFragment was selected, had its column
 * resources changed, or was removed.
 */
package com.eldero.android.product.base.classify.listener;

import com.eldero.android.product.base.classify.fragment.BackHandledFragment;

public interface ResourceListener {
    //当前被选择
    void onSelected(BackHandledFragment selectedFragment);
    //栏目资源变化
    void onChanged(BackHandledFragment changedFragment);
    //被移除
    void onRemoved(BackHandledFragment removedFragment);

}
