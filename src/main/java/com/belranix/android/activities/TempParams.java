/*
 * Debug screen that lists server config params by name and lets a user override them locally.
 * ParamAdapter shows one row per param, picks a boolean, integer or string layout from the param
 * type's ordinal, and marks overridden rows yellow. Boolean overrides are written straight from
 * the switch. Integer and string rows open a shared editor panel, whose save button stores a typed
 * override in ServerConfigManager's overridden map and refreshes the list. editingParamName and
 * editingInteger carry the edited row from the row's button to that save button.
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belranix.android.connector.serverconfiguration.ServerParamType;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.ServerConfigManager;
import unnamed.ServerParam;

public class TempParams extends Activity  {
	
	ListView paramsList;
	/**
	 * Name of the param open in the shared editor. A row's button sets it, and it is cleared after
	 * a successful save.
	 */
	String editingParamName;
	private View commonEditHolder;
	private EditText commonValueEdit;
	private TextView commonNameText;
	private ParamAdapter paramsAdapter;
	/**
	 * Chooses how the save button reads the editor text: parsed as an integer when true, kept as a
	 * raw string when false.
	 */
	private boolean editingInteger = false;
	LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.temp_params);
		paramsList = (ListView) findViewById(R.id.tempParamsListView);
		paramsAdapter = new ParamAdapter(this, R.layout.more_options_item, R.id.txt_option);
		paramsList.setAdapter(paramsAdapter);
		
		commonEditHolder = findViewById(R.id.temp_params_common_holder);
		commonValueEdit = (EditText) commonEditHolder.findViewById(R.id.temp_params_common_value_string);
		commonNameText = (TextView) commonEditHolder.findViewById(R.id.temp_params_common_name);
		
		((Button) commonEditHolder.findViewById(R.id.temp_params_common_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor is hidden first and shown again if parsing fails, so the user can
				// correct the value. For example, "12a" for an integer param throws and leaves
				// editingParamName set.
				commonEditHolder.setVisibility(View.GONE);
				try {
					ServerConfigManager.getInstance().getOverriddenParams().put(editingParamName, new ServerParam(
							editingInteger ? ServerParamType.INTEGER : ServerParamType.STRING, editingInteger ? Integer
									.parseInt(commonValueEdit.getText().toString()) : commonValueEdit.getText().toString()));
				} catch (NumberFormatException e) {
					commonEditHolder.setVisibility(View.VISIBLE);
					return;
				}
				// Refreshes the list so the row rebinds and picks up the override, with its yellow
				// background and new value.
				paramsAdapter.notifyDataSetChanged();
				editingParamName = null;
			}
		});
	}
	
	class ParamAdapter extends ArrayAdapter {
		
		/**
		 * Snapshot of the server param keys, taken once in the constructor and sorted
		 * alphabetically. Positions index into this list, so params added to the server map later
		 * are not shown.
		 */
		private List<String> paramNames = new ArrayList<String>();
		
		@Override
		public Object getItem(int position) {
			// Returns the server value even when an override exists; getView does its own override
			// lookup.
			return getParamAt(position);
		}
		public ParamAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			paramNames.addAll(getParamMap().keySet());
			Collections.sort(paramNames);
		}
		
		@Override
		public int getCount() {
			return paramNames.size();
		}
		
		private Map<String, ServerParam> getParamMap() {
			return ServerConfigManager.getInstance().getServerParams();
		}
		
		public ServerParam getParamAt(int position) {
			return getParamMap().get(paramNames.get(position));
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The type ordinal doubles as the view type: 0 is boolean, 1 integer, 2 string. This
			// matches the three layouts in getView and the count above, so recycled views come
			// back with the matching layout.
			return getParamMap().get(paramNames.get(position)).type.ordinal();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			// A recycled view already has the layout for this view type, so only a null
			// convertView is inflated.
			if (v == null) {
				if (getItemViewType(position) == 0) {
					v = inflater.inflate(R.layout.temp_params_boolean_item, null);
				} else if (getItemViewType(position) == 1) {
					v = inflater.inflate(R.layout.temp_params_integer_item, null);
				} else if (getItemViewType(position) == 2) {
					v = inflater.inflate(R.layout.temp_params_string_item, null);
				}
			}
			final String currentParamName = paramNames.get(position);
			((TextView) v.findViewById(R.id.temp_params_param_name)).setText(currentParamName);
			ServerParam currenParam;
			boolean editing;
			
			// locally overridden values take precedence over the server ones
			if (ServerConfigManager.getInstance().getOverriddenParams().containsKey(currentParamName)) {
				currenParam = ServerConfigManager.getInstance().getOverriddenParams().get(currentParamName);
				editing = true;
			} else {
				currenParam = ServerConfigManager.getInstance().getServerParams().get(currentParamName);
				editing = false;
			}

			// Yellow marks rows whose shown value comes from the overridden map.
			v.setBackgroundColor(editing ? Color.YELLOW : Color.WHITE);			
			
			if (getItemViewType(position) == 0) {
				Switch currentSwitch = (Switch) v.findViewById(R.id.temp_params_param_value_boolean);
				// setChecked would fire any listener left over from the recycled row and write an
				// override for that row's param. So the old listener is removed first, and the new
				// one is attached after.
				currentSwitch.setOnCheckedChangeListener(null);
				currentSwitch.setChecked((Boolean) currenParam.currentValue);
				currentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Every toggle stores an override, even toggling back to the server value.
						ServerConfigManager.getInstance().getOverriddenParams().put(currentParamName, new ServerParam(ServerParamType.BOOLEAN, isChecked));
					}
				});
			} else if (getItemViewType(position) == 1) {
				View saveButton = v.findViewById(R.id.temp_params_param_save);
				EditText currentValue = (EditText) v.findViewById(R.id.temp_params_param_value_integer);
				currentValue.setText("" + currenParam.currentValue);
				final ServerParam param = currenParam;
				// The row field is display only; edits go through the shared editor panel.
				currentValue.setEnabled(false);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Prefills the shared editor with the value shown in the row, the override
						// if there is one, and switches it to numeric input.
						commonEditHolder.setVisibility(View.VISIBLE);
						editingParamName = currentParamName;
						editingInteger = true;
						commonValueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
						commonValueEdit.setText("" + param.currentValue);
						commonNameText.setText(currentParamName);
					}
				});
			} else if (getItemViewType(position) == 2) {
				View saveButton = v.findViewById(R.id.temp_params_param_save);
				EditText currentValue = (EditText) v.findViewById(R.id.temp_params_param_value_string);
				currentValue.setText((String) currenParam.currentValue);
				final ServerParam param = currenParam;
				currentValue.setEnabled(false);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same as the integer row but with text input, so save stores the text
						// without parsing it.
						commonEditHolder.setVisibility(View.VISIBLE);
						editingParamName = currentParamName;
						editingInteger = false;
						commonValueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						commonValueEdit.setText((String) param.currentValue);
						commonNameText.setText(currentParamName);
					}
				});
			}
			return v;
		}
	}
}
