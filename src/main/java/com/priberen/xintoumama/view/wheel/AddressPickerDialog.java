/*
 * A bottom dialog with cascading province, city and district NumberPickers fed from a JSON region
 * file in assets. onCreate reads the file once into provinces, an array of objects with "name" and
 * "city". Each city has "name" and "area"; each area has "name" and "id". A picker's value is an
 * index into its level's array, so cities() and areas() follow the current selections. Changing
 * province refills cities and districts, and changing city refills districts. Confirm passes the
 * chosen names and district id to the listener.
 */
package com.priberen.xintoumama.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 省市区选择Dialog，地区数据来自assets/region.json<br/>
 * 内容在onCreate中设置，调用方可在show之前requestWindowFeature
 */
public class AddressPickerDialog extends Dialog implements View.OnClickListener {
    private static final String REGION_FILE = "region.json";

    private NumberPicker provincePicker, cityPicker, areaPicker;
    private boolean showArea;                // 是否显示区县滚轮
    /**
     * Used only for the first selection in onCreate; refills after scrolling select index 0.
     */
    private String province, city, area;     // 打开时定位的省市区
    private JSONArray provinces;
    private OnAddressSelectedListener onAddressSelectedListener;

    public AddressPickerDialog(Context context, int theme, boolean showArea, String province, String city) {
        this(context, theme, showArea, province, city, null);
    }

    public AddressPickerDialog(Context context, int theme, boolean showArea, String province, String city, String area) {
        super(context, theme);
        this.showArea = showArea;
        this.province = province;
        this.city = city;
        this.area = area;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_addresspicker);
        provincePicker = (NumberPicker) findViewById(R.id.np_province);
        cityPicker = (NumberPicker) findViewById(R.id.np_city);
        areaPicker = (NumberPicker) findViewById(R.id.np_area);
        findViewById(R.id.tv_picker_cancel).setOnClickListener(this);
        findViewById(R.id.tv_picker_confirm).setOnClickListener(this);
        // Blocking descendant focus keeps each picker's inner text field from taking focus, so
        // values are scrolled rather than typed.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        areaPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        areaPicker.setVisibility(showArea ? View.VISIBLE : View.GONE);

        provinces = loadRegions();
        // 定位到传入的省市区，找不到时用第一项
        setItems(provincePicker, provinces, province);
        // Order matters: cities() reads the province picker's value, so that must be set first,
        // and areas() needs the city picker. Districts are filled even when their picker is
        // hidden.
        setItems(cityPicker, cities(), city);
        setItems(areaPicker, areas(), area);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province resets the city to index 0, and districts then come from that
                // first city. Example: moving from province 0 to 3 shows provinces[3].city and its
                // first city's areas.
                setItems(cityPicker, cities(), null);
                setItems(areaPicker, areas(), null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setItems(areaPicker, areas(), null);
            }
        });
        // Runs in onCreate, after the window exists, so the bottom gravity and full width take
        // effect.
        ViewParamsSetUtil.setDialogPosition(this);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener onAddressSelectedListener) {
        this.onAddressSelectedListener = onAddressSelectedListener;
    }

    /**
     * 读取assets中的地区数据
     */
    private JSONArray loadRegions() {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream in = getContext().getAssets().open(REGION_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with nothing between them, which leaves the JSON intact because
                // line breaks are only whitespace there.
                builder.append(line);
            }
            reader.close();
            return new JSONArray(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An unreadable or malformed file gives an empty array instead of an exception.
        return new JSONArray();
    }

    /**
     * 当前所选省的城市
     */
    private JSONArray cities() {
        return provinces.optJSONObject(provincePicker.getValue()).optJSONArray("city");
    }

    /**
     * 当前所选城市的区县
     */
    private JSONArray areas() {
        return cities().optJSONObject(cityPicker.getValue()).optJSONArray("area");
    }

    /**
     * 给滚轮设置选项，并选中名称为selectName的一项（没有则选第一项）
     */
    private void setItems(NumberPicker picker, JSONArray items, String selectName) {
        String[] names = new String[items.length()];
        int selected = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = items.optJSONObject(i).optString("name");
            // equals with a null selectName is false, so index 0 stays selected. If a name
            // repeats, the last match wins.
            if (names[i].equals(selectName)) {
                selected = i;
            }
        }
        // 先清空显示值再改范围，避免新范围与旧显示值长度不符
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Set after the new range and labels, since NumberPicker clamps a value outside its range.
        picker.setValue(selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_picker_confirm:
                if (onAddressSelectedListener != null) {
                    JSONObject provinceObj = provinces.optJSONObject(provincePicker.getValue());
                    JSONObject cityObj = cities().optJSONObject(cityPicker.getValue());
                    String areaName = "";
                    String areaId = "";
                    // With the district picker hidden, area name and id stay empty strings even
                    // though the picker still holds a value.
                    if (showArea) {
                        JSONObject areaObj = areas().optJSONObject(areaPicker.getValue());
                        areaName = areaObj.optString("name");
                        areaId = areaObj.optString("id");
                    }
                    onAddressSelectedListener.onAddressSelected(provinceObj.optString("name"),
                            cityObj.optString("name"), areaName, areaId);
                }
                dismiss();
                break;
            case R.id.tv_picker_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 地区选择回调，areaId为区县的行政区划代码
     */
    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String area, String areaId);
    }
}
