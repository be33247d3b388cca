/*
 * Lets the user pick a car brand and then one of its series in one dialog, and reports the choice
 * as a single string. A background task reads the asset carseries.txt, parses it with Gson into
 * brand models and sorts them; the brand list is then refreshed on the UI thread. Tapping a brand
 * hides the brand list and the fast scroller, copies and sorts that brand's series, and shows the
 * series list, whose first row leads back to the brands. Tapping a series passes a brand-qualified
 * name to the listener and dismisses the dialog. The two data lists, the chosen brand and the
 * isDismissed flag live in the fragment and are shared by both adapters and the load task.
 */
package com.calmerex.android.ui.chooseEdit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmerex.android.data.module.CarInfoData;
import com.calmerex.android.data.module.CarInfoModel;
import com.calmerex.android.support.DividerItemDecoration;
import com.calmerex.android.utils.PinyingUtils;
import com.xichexia.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class CarModelDataDialog extends DialogFragment {

    private RecyclerView brandList;
    private RecyclerView modelList;
    private ProgressBar progressBar;

    private VerticalRecyclerViewFastScroller fastScroller;


    private CarModelDataAdapter carModelDataAdapter;
    private CarSerieDataAdapter carSerieDataAdapter;

    /**
     * Brands in sorted order once loaded. The list stays empty until a load succeeds, and
     * onCreateDialog starts a load only while it is empty. A failed load is therefore retried the
     * next time the dialog is shown, and a successful one is not repeated while this fragment
     * instance lives.
     */
    private List<CarInfoModel> carInfoModels = new ArrayList<>();
    /**
     * Section titles for the fast scroller, indexed by getSectionForPosition. E, I, P, U and V are
     * absent, so a brand whose pinyin starts with one of them maps to index 0.
     */
    private String[] carInfoModelSection = new String[]{"A", "B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "O", "Q", "R", "S", "T", "W", "X", "Y", "Z"};


    /**
     * Series of the chosen brand, shown by the series list. This is always a sorted copy, so
     * clearing it from the back row leaves the brand's own series list unchanged.
     */
    private List<CarInfoData> carInfoDatas = new ArrayList<>();

    /**
     * Receives the chosen brand-and-series string; while it is null, taps on series rows do
     * nothing.
     */
    private OnCarModelDataClickedListener listener;

    public void setListener(OnCarModelDataClickedListener listener) {
        this.listener = listener;
    }

    public interface OnCarModelDataClickedListener {
        void onCarModelDataClicked(String carBrand);
    }

    /**
     * Reset by each onCreateDialog and set by onDismiss. The load task reads it so that it skips
     * UI updates for a closed dialog.
     */
    private boolean isDismissed = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isDismissed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.car_brand_dialog_title);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_car_brand, null);
        brandList = (RecyclerView) view.findViewById(R.id.car_brand_list);
        modelList = (RecyclerView) view.findViewById(R.id.car_model_list);
        progressBar = (ProgressBar) view.findViewById(R.id.car_brand_progressBar);

        fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        CarModelSectionTitleIndicator sectionTitleIndicator =
                (CarModelSectionTitleIndicator) view.findViewById(R.id.fast_scroller_section_title_indicator);


        brandList.setLayoutManager(new LinearLayoutManager(getActivity()));
        brandList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        carModelDataAdapter = new CarModelDataAdapter();
        brandList.setAdapter(carModelDataAdapter);

        modelList.setLayoutManager(new LinearLayoutManager(getActivity()));
        modelList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        carSerieDataAdapter = new CarSerieDataAdapter();
        modelList.setAdapter(carSerieDataAdapter);

        // The fast scroller follows brandList only, and it is hidden together with the brand list
        // while the series list is showing.
        fastScroller.setRecyclerView(brandList);
        brandList.setOnScrollListener(fastScroller.getOnScrollListener());
        fastScroller.setSectionIndicator(sectionTitleIndicator);

        // The views are new on each showing, but the adapters read the retained carInfoModels, so
        // a later showing lists the brands at once without loading again.
        if (carInfoModels.isEmpty()) {
            new InitCarInfoModelsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isDismissed = true;
    }

    /**
     * Parses a JSON array into CarInfoModel objects; the anonymous TypeToken subclass keeps the
     * generic List type that a plain class literal would lose.
     */
    private static List<CarInfoModel> getModels(String content) {
        Gson gson = new Gson();
        return gson.fromJson(content, new TypeToken<List<CarInfoModel>>() {
        }.getType());
    }


    class InitCarInfoModelsTask extends AsyncTask<Void, Void, Boolean> {

        // Taken when the task is made, on the UI thread, so a dialog closed before the load reads
        // the asset does not leave it without an activity.
        private final AssetManager assets = getActivity().getAssets();
        // Read and sorted here, apart from the list the adapter shows.
        private List<CarInfoModel> loadedModels;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("CarModelDataDialog", "doInBackground ");
            // Try-with-resources closes the stream whether or not reading succeeds. An IOException
            // is logged and becomes a false result for onPostExecute.
            try (InputStream in = assets.open("carseries.txt")) {
                String content = IOUtils.toString(in);
                // Built on the background thread. The adapter gets it only in onPostExecute, on
                // the UI thread.
                loadedModels = getModels(content);

                // Sorting happens before the list is handed over, so the adapter never sees it
                // unsorted.
                Collections.sort(loadedModels, new PinyinModelComparator());

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // This is assigned even when the dialog has been closed, so a reopened dialog
                // shows the brands without a new load. On failure the list stays empty, and the
                // next showing retries.
                carInfoModels = loadedModels;
            }
            // Nothing more is done if the user closed the dialog while loading.
            if (!isDismissed) {

                if (success) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    carModelDataAdapter.notifyDataSetChanged();
                } else {
                    // On failure a short error toast is shown and the dialog is closed, since it
                    // would otherwise stay empty.
                    Toast.makeText(getActivity(), "加载资源出错，请稍后重试", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

        }
    }

    /**
     * True only when the whole string is one or more ASCII letters: "abc" passes, while an empty
     * string, "a4" or a string that still holds Chinese characters fails.
     */
    private static boolean isLetter(String str) {
        String regex = "^[a-zA-Z]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(str);
        return m.matches();
    }

    /**
     * Set by a brand tap and read by a series tap to prefix the brand name; it stays null until a
     * brand is chosen.
     */
    private CarInfoModel chosenCarInfoModel = null;

    class CarModelDataAdapter extends RecyclerView.Adapter<CarModelDataViewHolder> implements SectionIndexer {

        @Override
        public CarModelDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final CarModelDataViewHolder holder = new CarModelDataViewHolder(getActivity().getLayoutInflater().inflate(R.layout.car_brand_row, parent, false));

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tapped while the list changes has no position yet.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The adapter position indexes carInfoModels directly, because the brand list
                    // has no extra rows.
                    chosenCarInfoModel = carInfoModels.get(holder.getAdapterPosition());
                    brandList.setVisibility(View.GONE);
                    fastScroller.setVisibility(View.GONE);
                    // The list is copied before sorting, so the model's own series order is left
                    // untouched.
                    carInfoDatas = new ArrayList<>(chosenCarInfoModel.getCarData());
                    Collections.sort(carInfoDatas, new PinyinSerieComparator());
                    modelList.setVisibility(View.VISIBLE);
                    carSerieDataAdapter.notifyDataSetChanged();


                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(CarModelDataViewHolder holder, int position) {

            CarInfoModel model = carInfoModels.get(position);
            // A row shows a letter header only when its brand's first pinyin letter differs from
            // the previous row's. For example, if rows 3 and 4 both start with 'b', row 4 hides
            // its header.
            char previousChar = ' ', currentChar = ' ';
            holder.section.setVisibility(View.VISIBLE);
            holder.content.setText(model.getBrand());

            try {
                // Position 0 has no previous row, so a blank is used, which differs from any
                // letter; the first row therefore gets a header.
                previousChar = (position - 1 >= 0) ? PinyingUtils.getPingYin(carInfoModels.get(position - 1).getBrand()).charAt(0) : ' ';
                currentChar = PinyingUtils.getPingYin(model.getBrand()).charAt(0);
            } catch (Exception e) {

                e.printStackTrace();
            }


            if (currentChar != previousChar) {
                // A header is shown only for brands whose whole pinyin is letters; any other brand
                // hides it even where the letter changes.
                if (CarModelDataDialog.isLetter(PinyingUtils.getPingYin(model.getBrand()))) {
                    holder.section.setVisibility(View.VISIBLE);
                    holder.section.setText(String.valueOf(currentChar));
                } else {
                    holder.section.setVisibility(View.GONE);
                }
            } else {
                holder.section.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return carInfoModels.size();
        }

        @Override
        public Object[] getSections() {
            return CarModelDataDialog.this.carInfoModelSection;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return 0;
        }

        /**
         * Maps a row to its section by the uppercase first pinyin letter. For example, a brand
         * starting with 'c' gives "C", which is index 2. A letter missing from the array gives -1,
         * which becomes 0. Positions past the end are moved to the last row.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position >= carInfoModels.size()) {
                position = carInfoModels.size() - 1;
            }
            CarInfoModel model = carInfoModels.get(position);
            List<String> itemsInCaps = Arrays.asList(carInfoModelSection);
            int index = itemsInCaps.indexOf(String.valueOf(PinyingUtils.getPingYin(model.getBrand()).charAt(0)).toUpperCase());
            if (index < 0) {
                index = 0;
            }
            return index;
        }
    }

    static class CarModelDataViewHolder extends RecyclerView.ViewHolder {


        public TextView section;
        public TextView content;

        public CarModelDataViewHolder(View itemView) {
            super(itemView);
            section = (TextView) itemView.findViewById(R.id.car_brand_row_section);
            content = (TextView) itemView.findViewById(R.id.car_brand_row_content);
        }
    }


    /**
     * Series list with one extra row at position 0 that leads back to the brands; any other row p
     * shows carInfoDatas[p - 1].
     */
    class CarSerieDataAdapter extends RecyclerView.Adapter<CarSerieDataViewHolder> {

        @Override
        public CarSerieDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final CarSerieDataViewHolder holder = new CarSerieDataViewHolder(getActivity().getLayoutInflater().inflate(R.layout.car_model_row, parent, false));

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The first row navigates back to the brand list
                    if (position == 0) {
                        // The series are cleared and the adapter notified before the brands are
                        // shown, so the series list starts empty for the next brand.
                        modelList.setVisibility(View.GONE);
                        carInfoDatas.clear();
                        carSerieDataAdapter.notifyDataSetChanged();
                        brandList.setVisibility(View.VISIBLE);
                        fastScroller.setVisibility(View.VISIBLE);
                    } else {
                        if (listener != null && chosenCarInfoModel != null) {
                            String carBrand = carInfoDatas.get(position - 1).getSerie();
                            // The brand is prefixed only when the series name does not already
                            // contain it, ignoring case. For example, brand "Abc" with series "X1"
                            // gives "Abc X1", while series "abc X1" is passed on unchanged.
                            if (!carBrand.toLowerCase().contains(chosenCarInfoModel.getBrand().toLowerCase())) {
                                carBrand = chosenCarInfoModel.getBrand() + " " + carBrand;
                            }
                            listener.onCarModelDataClicked(carBrand);
                            // The dialog closes only when both a listener and a chosen brand
                            // exist.
                            dismiss();
                        }
                    }


                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(CarSerieDataViewHolder holder, int position) {

            if (position == 0) {
                holder.content.setText("返回上一级");
            } else {
                CarInfoData model = carInfoDatas.get(position - 1);
                holder.content.setText(model.getSerie());
            }


        }

        @Override
        public int getItemCount() {
            // One more than the number of series, for the back row; a brand with no series shows
            // only the back row.
            return carInfoDatas.size() + 1;
        }


    }

    static class CarSerieDataViewHolder extends RecyclerView.ViewHolder {

        public TextView content;

        public CarSerieDataViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.car_model_row_content);
        }
    }


    /**
     * Returns a plain new instance. setListener must be called before series taps report anything.
     */
    public static CarModelDataDialog getInstance() {
        return new CarModelDataDialog();
    }
}
