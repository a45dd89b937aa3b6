/*
 * Lists the strings passed in the categories extra under an optional title and returns the tapped
 * row to the caller; startCategoryPicker packs the extras and launches it for a result through
 * BaseActivity.launchActivityForResult.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branovan.android.R;

import unnamed.BaseActivity;
import unnamed.FeatureActivity;
import unnamed.StringUtils;

/**
 * We display a simple list from which the user can pick a category.
 * To use it, call startCategoryPicker(). If resultCode is set to OK in the returned intent,
 * you can read the category index and category string from extras categoryIndex and categoryString
 */
public class ReportCategoryPicker extends FeatureActivity implements AdapterView.OnItemClickListener {

    private ListView categoryList;
    private TextView titleView;
    private ArrayAdapter<String> categoryAdapter;
    
    /**
     * requestCode lets a caller tell several pickers apart; ReportIssue uses one code for
     * categories and another for subcategories.
     */
    public static void startCategoryPicker(BaseActivity activity, int requestCode, String [] categories, String title) {
        Intent intent = new Intent(activity, ReportCategoryPicker.class);
        intent.putExtra("categories", categories);
        intent.putExtra("title", title);
        activity.launchActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_category_picker);
        
        String [] categories = getIntent().getStringArrayExtra("categories");
        String title = getIntent().getStringExtra("title");
        
        // The adapter is backed by the intent's array, so row positions match the caller's array
        // indices.
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories);
        categoryList = (ListView) findViewById(R.id.report_category_picker_list);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(this);
        titleView = (TextView) findViewById(R.id.report_category_picker_text);
        // An empty or missing title hides the header rather than leaving a blank line.
        if(StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("categoryIndex", position);
        // Both the position and the row text are returned; callers such as ReportIssue index their
        // own tables with categoryIndex.
        intent.putExtra("categoryString", categoryAdapter.getItem(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    

}
