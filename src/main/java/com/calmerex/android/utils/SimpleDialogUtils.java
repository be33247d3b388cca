/*
 * Builds and shows AlertDialogs from string resource ids: a confirm dialog, a text-input dialog, a
 * star-rating dialog, a non-cancelable notice, a string-list picker and an order-list dialog. Each
 * method creates a fresh builder, reads a resource id of 0 as "leave this optional part out", and
 * shows the dialog at once. Results come back through the passed DialogInterface listeners or
 * through the two nested callback interfaces. The order dialog draws its rows through a private
 * adapter over OrderInfo items.
 */
package com.calmerex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.calmerex.android.data.module.OrderInfo;
import com.xichexia.android.R;

import java.util.List;

public class SimpleDialogUtils {
    public static void showSimpleAlertDialog(Context context,
                                             int title, int msg, int positiveBtn, int negativeBtn,
                                             DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An id of 0 drops the title or message; the positive button is always added, while the
        // negative one is skipped for 0.
        if (title != 0) {
            builder.setTitle(context.getString(title));
        }
        if (msg != 0) {
            builder.setMessage(context.getString(msg));
        }
        builder.setPositiveButton(positiveBtn, positiveListener);
        if (negativeBtn != 0) {
            builder.setNegativeButton(negativeBtn, negativeListener);
        }
        builder.show();
    }

    public static void showEditTextDialog(Context context, int title, int msg, int positiveBtn,
                                          int textHint, final GetContentListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(context.getString(title));
        }
        if (msg != 0) {
            builder.setMessage(context.getString(msg));
        }
        // Declared final so the positive-button callback can read the typed text when it is
        // pressed.
        final EditText input = new EditText(context);
        if (textHint != 0) {
            input.setHint(textHint);
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the raw text, which may be empty; listener is called without a null
                // check, so it must be non-null.
                listener.onGetEditTextContent(input.getText().toString());
            }
        });
        // The input goes on the created dialog rather than on the builder so that spacing can be
        // given: 16dp left and right and 12dp top and bottom, converted to pixels.
        AlertDialog d = builder.create();
        d.setView(input, (int) DensityUtils.convertDpToPixel(16, context),
                (int) DensityUtils.convertDpToPixel(12, context),
                (int) DensityUtils.convertDpToPixel(16, context),
                (int) DensityUtils.convertDpToPixel(12, context));
        // Asks for the soft keyboard to open together with the dialog so the user can type at
        // once.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();
    }

    public static void showReviewDialog(Context context, final ReviewSubmitListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.review_dialog_title);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_review, null);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.review_bar);
        final TextView ratingText = (TextView) view.findViewById(R.id.review_conment);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only whole-star values change the caption; a rating such as 3.5 or 0 leaves the
                // previous text in place.
                if (rating == 5.0f) {
                    ratingText.setText(R.string.review_5);
                } else if (rating == 4.0f) {
                    ratingText.setText(R.string.review_4);
                } else if (rating == 3.0f) {
                    ratingText.setText(R.string.review_3);
                } else if (rating == 2.0f) {
                    ratingText.setText(R.string.review_2);
                } else if (rating == 1.0f) {
                    ratingText.setText(R.string.review_1);
                }
            }
        });
        builder.setPositiveButton(R.string.positive_btn_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Sends the bar's current float rating, widened to double; with a null
                    // listener the button just closes the dialog without reporting anything.
                    listener.onReviewSubmitted(ratingBar.getRating());
                }
            }
        });
        AlertDialog d = builder.create();
        d.setView(view);
        d.show();
    }

    public static void showUnCancelableDialog(Context context, int title, int msg, int positiveBtn,
                                              DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            // These ids go straight to the builder instead of through context.getString, which
            // yields the same text.
            builder.setTitle(title);
        }
        if (msg != 0) {
            builder.setMessage(msg);
        }
        // The back key and outside touches cannot dismiss this dialog; with positiveBtn 0 no
        // button is added, and the user has no way to close it.
        builder.setCancelable(false);
        if (positiveBtn != 0) {
            builder.setPositiveButton(positiveBtn, positiveListener);
        }
        builder.show();
    }

    public static void showListDialog(Context context, int title, String[] items,
                                      DialogInterface.OnClickListener itemsListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(title);
        }
        // Tapping an item passes its index in items to itemsListener as which; the negative button
        // has no listener and only dismisses.
        builder.setItems(items, itemsListener);
        builder.setNegativeButton(R.string.negative_btn_string, null);
        builder.show();
    }

    public static void showCustomListDialog(Context context, int title, List<OrderInfo> items, int positiveString, int negativeString, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            builder.setTitle(context.getString(title));
        }
        ListView list = new ListView(context);
        // The adapter holds the same list instance it is given, and a null list shows no rows.
        SimpleOrderAdapter adapter = new SimpleOrderAdapter(context, items);
        list.setAdapter(adapter);
        if (positiveString != 0) {
            builder.setPositiveButton(positiveString, positiveListener);
        }
        if (negativeString != 0) {
            builder.setNegativeButton(negativeString, negativeListener);
        }
        AlertDialog d = builder.create();
        // As in showEditTextDialog, the view goes on the created dialog, here without extra
        // spacing.
        d.setView(list);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();
    }

    /**
     * Backs the order list with the platform two-line list item layout, one row per OrderInfo, and
     * uses the position as the item id.
     */
    private static class SimpleOrderAdapter extends BaseAdapter {
        private Context context;
        private List<OrderInfo> items;

        public SimpleOrderAdapter(Context context, List<OrderInfo> items) {
            super();
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            // A null list counts as empty; getItem and getView index into the list directly, so
            // they rely on it being non-null.
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TwoLineListItem twoLineListItem;

            // Rows are recycled: a supplied convertView is reused as a TwoLineListItem, and only
            // its two texts are reset.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                twoLineListItem = (TwoLineListItem) inflater.inflate(
                        android.R.layout.simple_list_item_2, null);
            } else {
                twoLineListItem = (TwoLineListItem) convertView;
            }

            TextView text1 = twoLineListItem.getText1();
            TextView text2 = twoLineListItem.getText2();
            // The first line fills a fixed template with the car color and then the brand, and the
            // second shows the place address, so each OrderInfo needs non-null car and place info.
            text1.setText(String.format("清洗 [%1$s %2$s] 订单", items.get(position).getOrderCarInfo().getCarColor(), items.get(position).getOrderCarInfo().getCarBrand()));
            text2.setText(items.get(position).getOrderPlaceInfo().getPlaceAddress());

            return twoLineListItem;
        }

    }

    /**
     * Receives the text typed into showEditTextDialog when its positive button is pressed.
     */
    public interface GetContentListener {
        public void onGetEditTextContent(String content);
    }

    /**
     * Receives the rating chosen in showReviewDialog as a double.
     */
    public interface ReviewSubmitListener {
        public void onReviewSubmitted(double rating);
    }

}
