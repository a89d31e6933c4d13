/*
 * Supplies the fragment_one_change layout to BaseActivity through getLayoutId and looks up its
 * grid view in initView; initData adds nothing further.
 */
package com.tortera.smarthome.activity;

import android.widget.GridView;

import com.tortera.smarthome.R;

public class GlobleActivity  extends BaseActivity{
    private GridView gridView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_change;
    }

    @Override
    protected void initView() {
        gridView = findViewById(R.id.gv_fragChageNam_grid);
    }

    @Override
    protected void initData() {

    }
}
