/*
 * Edits a car's plate prefix, plate number, brand and color. It starts from a CarInfo passed as
 * the "passed_car_info" extra, or from a new one. The prefix and color come from grid dialogs
 * built over the CarNoHead and CarColors arrays, and the brand comes from CarModelDataDialog
 * through the listener callback; each picker writes only into its text view. saveCarInfo validates
 * the views, copies them into carInfo, starts its background save and finishes with RESULT_OK,
 * handing the object back through App.passedBackCarInfo rather than the result intent.
 */
package com.calmerex.android.ui.chooseEdit;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmerex.android.data.CarColors;
import com.calmerex.android.data.CarNoHead;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.BaseActivity;
import com.xichexia.android.R;

public class EditCarActivity extends BaseActivity implements CarModelDataDialog.OnCarModelDataClickedListener {


    private TextView carNoHeadView;
    private EditText carNoEdit;
    private TextView carBrandView;
    private TextView carColorView;

    /**
     * Either the passed object, whose fields are overwritten on save, or a new one.
     */
    private CarInfo carInfo;

    private AlertDialog selectCarNoHeadDialog;
    private AlertDialog selectCarColorDialog;
    private CarModelDataDialog selectCarBrandDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        carNoHeadView = (TextView) findViewById(R.id.car_no_head);
        carNoEdit = (EditText) findViewById(R.id.car_no);
        carBrandView = (TextView) findViewById(R.id.car_brand);
        carColorView = (TextView) findViewById(R.id.car_color);
        Button saveButton = (Button) findViewById(R.id.car_save);

        // When no car is passed, the views keep their layout defaults and a new CarInfo is used.
        carInfo = getIntent().getParcelableExtra("passed_car_info");

        if (carInfo == null) {
            Log.d(LOG_TAG, "carInfo is null");
            carInfo = new CarInfo();
        } else {
            carNoHeadView.setText(carInfo.getCarNoHead());
            carNoEdit.setText(carInfo.getCarNo());
            // Places the cursor after the existing number, so typing appends to it.
            carNoEdit.setSelection(carInfo.getCarNo().length());
            carBrandView.setText(carInfo.getCarBrand());
            carColorView.setText(carInfo.getCarColor());
        }


        carNoHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarNoHeadDialog();
            }
        });

        carColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarColorDialog();
            }
        });

        carBrandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarBrandDialog();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCarInfo();
            }
        });
    }

    private void saveCarInfo() {


        // Errors from an earlier attempt are cleared first, so only the fields that fail this
        // attempt are marked.
        carNoHeadView.setError(null);
        carNoEdit.setError(null);
        carBrandView.setError(null);
        carColorView.setError(null);


        final String carNoHead = carNoHeadView.getText().toString();
        String carNo = carNoEdit.getText().toString();
        String carBrand = carBrandView.getText().toString();
        String carColor = carColorView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // The checks run for color, then brand, then number, and each failure overwrites
        // focusView. Focus therefore goes to the number field if it fails, otherwise to brand,
        // otherwise to color.
        if (TextUtils.isEmpty(carColor)) {
            carColorView.setError(getString(R.string.car_color_empty_invalid));
            cancel = true;
            focusView = carColorView;
        }

        if (TextUtils.isEmpty(carBrand)) {
            carBrandView.setError(getString(R.string.car_brand_empty_invalid));
            cancel = true;
            focusView = carBrandView;
        }

        if (TextUtils.isEmpty(carNo)) {
            carNoEdit.setError(getString(R.string.car_no_empty_invalid));
            cancel = true;
            focusView = carNoEdit;
        } else if (carNo.length() < 6) {
            carNoEdit.setError(getString(R.string.car_no_invalid));
            cancel = true;
            focusView = carNoEdit;
        }

        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Values are copied only after every check passes, so a failed attempt leaves carInfo
            // unchanged.
            carInfo.setUserName(getCurrentUser().getUsername());
            carInfo.setCarNoHead(carNoHead);
            carInfo.setCarNo(carNo);
            carInfo.setCarBrand(carBrand);
            carInfo.setCarColor(carColor);

            Log.d(LOG_TAG, "carInfo: " + carInfo.toString());
            carInfo.saveInBackground();

            // The result intent carries no extras; the caller gets the saved object from
            // App.passedBackCarInfo.
            Intent returnIntent = new Intent();
            App.passedBackCarInfo = carInfo;
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }


    private void showCarNoHeadDialog() {
        // A new dialog is built on every call and kept in the field so that a cell tap can dismiss
        // it.
        selectCarNoHeadDialog = new AlertDialog.Builder(this).create();
        selectCarNoHeadDialog.setTitle(getString(R.string.choose_car_no_head_title));
        View view = getLayoutInflater().inflate(R.layout.dialog_select_car_no_head, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.car_no_head_grid);
        // Six cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(EditCarActivity.this, 6));
        recyclerView.setAdapter(new CarNoHeaderAdapter());
        selectCarNoHeadDialog.setView(view);

        selectCarNoHeadDialog.show();
    }

    class CarNoHeaderAdapter extends RecyclerView.Adapter<CarNoHeadViewHolder> {

        @Override
        public CarNoHeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final CarNoHeadViewHolder holder = new CarNoHeadViewHolder(getLayoutInflater().inflate(R.layout.car_no_head_cell, parent, false));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectCarNoHeadDialog != null && selectCarNoHeadDialog.isShowing()) {
                        selectCarNoHeadDialog.dismiss();
                    }
                    // Single-character entries are used as they are; a longer entry contributes
                    // only its first character.
                    carNoHeadView.setText(CarNoHead.CarNoHeads[holder.getAdapterPosition()].length() == 1 ? CarNoHead.CarNoHeads[holder.getAdapterPosition()] : CarNoHead.CarNoHeads[holder.getAdapterPosition()].substring(0, 1));
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(CarNoHeadViewHolder holder, int position) {
            String txt = CarNoHead.CarNoHeads[position];
            holder.textView.setText(txt);
            // Single-character entries get 18sp text, and longer entries get 14sp.
            if (txt.length() == 1) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        @Override
        public int getItemCount() {
            return CarNoHead.CarNoHeads.length;
        }


    }


    private void showCarColorDialog() {
        selectCarColorDialog = new AlertDialog.Builder(this).create();
        selectCarColorDialog.setTitle(getString(R.string.choose_car_color_title));
        View view = getLayoutInflater().inflate(R.layout.dialog_select_car_color, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.car_color_grid);
        // Three cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(EditCarActivity.this, 3));
        recyclerView.setAdapter(new CarColorAdapter());
        selectCarColorDialog.setView(view);

        selectCarColorDialog.show();
    }

    static class CarColorViewHolder extends RecyclerView.ViewHolder {
        public View colorView;
        public TextView textView;

        public CarColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.car_color_cell_color);
            textView = (TextView) itemView.findViewById(R.id.car_color_cell_name);
        }
    }

    class CarColorAdapter extends RecyclerView.Adapter<CarColorViewHolder> {


        @Override
        public CarColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final CarColorViewHolder holder = new CarColorViewHolder(getLayoutInflater().inflate(R.layout.car_color_cell, parent, false));
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectCarColorDialog != null && selectCarColorDialog.isShowing()) {
                        selectCarColorDialog.dismiss();
                    }
                    // Only the color name goes into the view; the swatch is for display only.
                    carColorView.setText(CarColors.CarColors[holder.getAdapterPosition()].getColorName());
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(CarColorViewHolder holder, int position) {
            CarColors carColors = CarColors.CarColors[position];
            holder.textView.setText(carColors.getColorName());
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for a string it cannot parse.
            holder.colorView.setBackgroundColor(Color.parseColor(carColors.getColorString()));
        }

        @Override
        public int getItemCount() {
            return CarColors.CarColors.length;
        }


    }

    static class CarNoHeadViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public CarNoHeadViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.car_no_head_cell_name);
        }
    }

    private void showCarBrandDialog() {
        // The fragment is created once and then reused, so its loaded brand list survives between
        // showings and the listener is set only once.
        if (selectCarBrandDialog == null) {
            selectCarBrandDialog = CarModelDataDialog.getInstance();
            selectCarBrandDialog.setListener(this);
        }

        selectCarBrandDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onCarModelDataClicked(String carBrand) {
        carBrandView.setText(carBrand);
    }
}
