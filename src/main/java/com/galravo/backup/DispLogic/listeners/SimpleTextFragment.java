/*
 * Shows text from the fragment arguments as a list with one row per line, above a footer of up to
 * three optional buttons. A button is shown only when its label key is present in the arguments,
 * and the footer is hidden when no button is visible. In right-to-left languages the positive and
 * negative buttons trade sides. Clicking any shown button finishes the fragment through
 * handleClick.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.TextStyleArrayAdapter;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.devices.AppSettings;

public class SimpleTextFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Argument keys whose CharSequence values become button labels.
     */
    public static String positiveButtonKey = "IN_POSITIVE_BUTTON_NAME";
    public static String neutralButtonKey = "IN_NEUTRAL_BUTTON_NAME";
    public static String negativeButtonKey = "IN_NEGATIVE_BUTTON_NAME";

    protected ViewGroup footer;
    protected Button positiveButton, neutralButton;
    protected Button negativeButton;
    private ListView listView;
    protected String text;
    protected String subtitle;
    int selectedIndex = 0;

    /**
     * Finishes only when the flag is true; onClick always passes true, so any shown button closes
     * the fragment.
     */
    public void handleClick(View v, boolean outSaveSelectedIndex) {
        if (outSaveSelectedIndex) {
            finishFragment();
        }
    }

    /**
     * Null is ignored. listView must already be set, which onCreateView ensures by looking it up
     * before calling this.
     */
    protected void showText(String text) {
        if (text == null) return;

        this.text = text;

        // Splitting on "\n" makes each line one row; "a\nb" gives two rows and "" gives one empty
        // row.
        listView.setAdapter(new TextStyleArrayAdapter(getActivity(),
                        R.layout.simple_textual_record,
                        this.text.split("\n")));
    }

    @Override
    public void onClick(View view) {
        handleClick(view, true);
    } // onClick

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.simple_textual_fragment, container, false);

        Bundle bundle = getArguments();
        footer = (ViewGroup)view.findViewById(R.id.simpletext_footer);

        // In right-to-left languages the positive button is the right-hand one and the negative
        // button the left-hand one.
        if (AppSettings.defaultProps.isRightToLeftLanguage(getActivity())) {
            positiveButton = (Button)view.findViewById(R.id.simple_textual_button_right);
            negativeButton = (Button)view.findViewById(R.id.simple_textual_button_left);
        }
        else {
            positiveButton = (Button)view.findViewById(R.id.simple_textual_button_left);
            negativeButton = (Button)view.findViewById(R.id.simple_textual_button_right);
        }

        neutralButton = (Button)view.findViewById(R.id.simple_textual_button_middle);

        CharSequence value;
        // Each key is read separately; a missing key leaves that button as the layout inflated it,
        // with no click listener.
        if (bundle != null) {
            if ((value = bundle.getCharSequence(positiveButtonKey)) != null) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setOnClickListener(this);
                positiveButton.setText(value);
            }
        }

        if (bundle != null) {
            if ((value = bundle.getCharSequence(negativeButtonKey)) != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(this);
                negativeButton.setText(value);
            }
        }

        if (bundle != null) {
            if ((value = bundle.getCharSequence(neutralButtonKey)) != null) {
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setOnClickListener(this);
                neutralButton.setText(value);
            }
        }

        // The footer is shown only if at least one of the three buttons is visible.
        if ((positiveButton.getVisibility() != View.VISIBLE)
                && neutralButton.getVisibility() != View.VISIBLE
                && negativeButton.getVisibility() != View.VISIBLE)
            footer.setVisibility(View.GONE);
        else
            footer.setVisibility(View.VISIBLE);

        listView = (ListView)view.findViewById(R.id.simple_textual_listView);

        // The subtitle becomes the activity title, or an empty title when it is absent.
        subtitle = bundle != null? bundle.getString("IN_DATA_SUBTITLE") : null;
        getActivity().setTitle(subtitle != null? subtitle : "");

        // Without arguments an empty string is shown, which gives one blank row.
        showText(bundle != null ? bundle.getString("IN_DATA_STRING") : ""
        );

        return view;
    }

}
