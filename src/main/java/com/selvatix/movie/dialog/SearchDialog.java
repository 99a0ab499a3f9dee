/*
 * Lets the user type search text and pick any number of genres from a chip cloud, then hands the
 * result to a callback when the search button is pressed. Chips are labelled with the genre names
 * in list order, so a chip index maps to the same index in the genre list. Selecting or
 * deselecting a chip adds or removes that genre's id in a shared list. On the button press, the
 * listener gets either the joined ids or the text with the id list, and then the dialog closes.
 */
package com.selvatix.movie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.adroitandroid.chipcloud.FlowLayout;
import com.selvatix.movie.R;
import com.selvatix.movie.model.Genre;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends Dialog {
    Button cevgSearch;
    ChipCloud ccGenres;
    public Activity context;
    EditText etSearch;
    List<Genre> genres;
    ArrayList<String> ids;
    SetOnDialogCloseListener listener;

    /**
     * Only one of these methods is called per button press, chosen by whether the trimmed search
     * text is empty.
     */
    public interface SetOnDialogCloseListener {
        void onDialogCloseListenerWithText(String text, ArrayList<String> genreIds);

        void onDialogCloseListenerWithoutText(String genreIds);
    }

    public SearchDialog(Activity activity, List<Genre> list, SetOnDialogCloseListener closeListener) {
        super(activity, R.style.dilog_theme);
        this.context = activity;
        this.genres = list;
        this.listener = closeListener;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search);
        this.ccGenres = findViewById(R.id.ccGenres);
        this.cevgSearch = findViewById(R.id.cevgSearch);
        this.etSearch = findViewById(R.id.etSearch);
        ArrayList<String> labels = new ArrayList<>();
        // The id list is recreated whenever the dialog content is built, so each new build starts
        // with no genres selected.
        this.ids = new ArrayList<>();
        for (int i = 0; i < this.genres.size(); i++) {
            labels.add(this.genres.get(i).getName());
        }
        new ChipCloud.Configure().chipCloud(this.ccGenres).selectedColor(this.context.getColor(R.color.synth_color_font)).selectedFontColor(this.context.getColor(R.color.synth_color)).deselectedColor(this.context.getColor(R.color.synth_color)).deselectedFontColor(this.context.getColor(R.color.synth_color_font)).selectTransitionMS(500).deselectTransitionMS(250).labels(labels.toArray(new String[0])).mode(ChipCloud.Mode.MULTI).allCaps(false).gravity(FlowLayout.Gravity.CENTER).textSize(this.context.getResources().getDimensionPixelSize(R.dimen.default_textsize)).verticalSpacing(this.context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing)).minHorizontalSpacing(this.context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing)).chipListener(new ChipListener() {
            @Override
            public void chipSelected(int i) {
                ids.add(genres.get(i).getId());
                Log.e("CCCCUSTOM---->", ids + "___");
            }

            @Override
            public void chipDeselected(int i) {
                // The list holds Strings, so this removes by value the first equal id rather than
                // by position.
                ids.remove(genres.get(i).getId());
                Log.e("CCCCUSTOM---->", ids + "___");
            }
        }).build();
        this.cevgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etSearch.getText().toString().trim();
                // For example, ids ["12", "35"] joins to "12, 35", and no selected chips gives an
                // empty string.
                String genreIds = TextUtils.join(", ", ids);
                if (text.equals("")) {
                    listener.onDialogCloseListenerWithoutText(genreIds);
                } else {
                    // The same id list object is passed as the argument rather than the joined
                    // string.
                    listener.onDialogCloseListenerWithText(text, ids);
                }
                dismiss();
            }
        });
    }
}
