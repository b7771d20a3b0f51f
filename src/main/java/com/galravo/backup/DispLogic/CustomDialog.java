/*
 * Draws an alert-style dialog whose settings all live in one CustomDialog.Builder, shared by
 * reference between builder and dialog. Builder.create calls the private constructor, which picks
 * the theme and keeps the builder; onCreate then dims the window, inflates the dialog layout and
 * runs initViews, which finds the views, replays the builder's texts, icon, checkbox, extra view
 * and buttons, and lets the DialogType fill whatever is still null. Public setters write the
 * builder first and touch views only once they exist, so they work both before and after the
 * dialog is shown. Button clicks and the Back key go through the builder's listeners.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.CustomTextView;

import java.util.Timer;
import java.util.logging.Level;

/**
 * Simple custom implementation of the standard Android {@link android.app.AlertDialog}, supports message and button text
 * customization, click handlers and text of the checkbox.
 * <p>
 * {@link com.galravo.backup.DispLogic.CustomDialog} supports instantiation with a
 * specified {@link com.galravo.backup.DispLogic.CustomDialog.DialogType} which
 * determines its default appearance: icon and button texts.
 */
public class CustomDialog extends Dialog implements DialogInterface, View.OnClickListener {

    /**
     * The type only picks defaults in applyTypeDefaults. Each default fills only a text or icon
     * that is still null, so values the caller set win.
     */
    public enum DialogType {
        /**
         * Undefined type, no defaults are applied.
         */
        NDEF,

        /**
         * OK button and error icon by default.
         */
        CRITICAL,

        /**
         * OK button and warning icon by default.
         */
        WARNING,

        /**
         * OK button and info icon by default.
         */
        INFO,

        /**
         * Accept and Decline buttons and warning icon by default.
         */
        CONFIRM_CRITICAL,

        /**
         * OK and Cancel buttons and help icon by default.
         */
        CONFIRM,

        /**
         * applyTypeDefaults has no case for this type, so it gets no defaults, like NDEF.
         */
        REPORT,

        /**
         * Yes and No buttons and report icon by default.
         */
        AGREEMENT,

        /**
         * Like REPORT, this type gets no defaults from applyTypeDefaults.
         */
        SIGN_IN,

        /**
         * Dialog with a progress bar and item and percent counters
         */
        PROGRESS_DETERMINATE,

        /**
         * Dialog with an indeterminate progress bar
         */
        PROGRESS_INDETERMINATE
    }

    /**
     * Layout of the dialog's buttons.
     */
    public enum ButtonStyle {

        /**
         * Horizontal button layout, the button order follows the current language.
         */
        HORIZONTAL_STYLE(R.layout.dialog_buttons_hoz_style, true),

        /**
         * Vertical button layout with a fixed button order.
         */
        VERTICAL_STYLE(R.layout.dialog_buttons_ver_style, false);

        /**
         * When true, a right-to-left locale swaps the positive and negative buttons between the
         * left and right slots.
         */
        private final boolean orderByLanguage;
        /**
         * Layout resource inflated into the button container. It must hold the left, middle and
         * right button ids that initViews looks up.
         */
        private final int buttonsStyle;

        /**
         * Each constant passes its button layout and whether right-to-left locales swap positive
         * and negative; initViews reads both fields through getButtonStyle.
         */
        ButtonStyle(int buttonsStyle, boolean orderByLanguage) {
            this.buttonsStyle = buttonsStyle;
            this.orderByLanguage = orderByLanguage;
        }
    }

    /**
     * Internal builder class used for customizing dialog
     */
    public static class Builder {

        /**
         * Resource ids use -1 for unset. The getters resolve an id only when it is above zero, so
         * 0 also counts as unset.
         */
        private int iconResId = -1;
        /**
         * Theme handed to Dialog's constructor. No Builder method changes it, so every dialog made
         * by create uses DialogStyleBody.
         */
        private int styleResId = R.style.DialogStyleBody;
        /**
         * Only its initializer assigns it, so it stays -1 and getIconDrawable falls through to
         * iconDrawable.
         */
        private int iconDrawableResId = -1;
        /**
         * The drawable actually shown. The dialog's setIcon and setIconResource fill it, and
         * applyTypeDefaults treats null as no icon chosen and supplies the type's icon.
         */
        private Drawable iconDrawable = null;

        /**
         * An id above zero makes getTitle return the resource string instead of title, even after
         * setTitle2 or the dialog's setTitle stored new text.
         */
        private int titleResId = -1;
        private CharSequence title = null;

        /**
         * Passed by initViews to the dialog's setCheckBoxListener, whose null case hides the
         * checkbox row.
         */
        private CompoundButton.OnCheckedChangeListener checkBoxListener = null;
        /**
         * null hides the checkbox row. true or false shows the row with that state.
         */
        private Boolean checkBoxChecked = null;
        /**
         * initViews passes the resolved label to setCheckBoxText, so an id above zero alone is
         * enough to show the row even when checkBoxText is null.
         */
        private int checkBoxTextResId = -1;
        private CharSequence checkBoxText = null;

        /**
         * The empty default keeps the body text hidden until a message is set.
         */
        private CharSequence messageText = "";
        /**
         * -1 keeps the gravity from the layout. Android Gravity constants are never negative.
         */
        private int gravity = -1;
        /**
         * Defaults to 0, which getMessage treats as unset.
         */
        private int messageResId;

        /**
         * Each button has a resource id and a text. initViews resolves an id above zero into the
         * text field, and a button whose text stays null is hidden.
         */
        private int positiveResId = -1;
        private CharSequence positiveText = null;
        private int neutralResId = -1;
        private CharSequence neutralText = null;
        private int negativeResId = -1;
        private CharSequence negativeText = null;

        private android.content.DialogInterface.OnClickListener buttonClickListener;
        private android.content.DialogInterface.OnCancelListener cancelListener;

        private boolean autoDismiss = true;

        /**
         * NDEF applies no defaults.
         */
        private DialogType type = DialogType.NDEF;
        /**
         * initViews hands it to Dialog.setCancelable, and the dialog's override writes later
         * changes back here, so the two agree after onCreate.
         */
        private boolean cancelable = true;
        /**
         * initViews adds it to the additional layout; null adds nothing and leaves that layout's
         * visibility unchanged.
         */
        private View view = null;

        /**
         * Must be non-null by the time onCreate runs, since initViews reads its layout id and
         * ordering flag without a check.
         */
        private ButtonStyle buttonStyle = ButtonStyle.HORIZONTAL_STYLE;

        /**
         * Constructs a dialog builder with default settings.
         */
        public Builder() {
        }

        /**
         * Sets only iconResId, which getIconResId reports; the drawable on screen comes from
         * iconDrawable, so this id alone shows no icon.
         */
        public Builder(int aIconResId) {
            setIconResId(aIconResId);
        }

        /**
         * @param aIconResId the icon of the dialog.
         */
        public Builder setIconResId(int aIconResId) {
            iconResId = aIconResId;
            return this;
        }

        /**
         * @param title title of the dialog box
         *
         * @return Builder object
         */
        public Builder setTitle2(CharSequence title) {
            // Named apart from Dialog.setTitle; it only stores the text, and getTitle still
            // prefers titleResId when that is above zero.
            this.title = title;
            return this;
        }

        /**
         * @param titleResId string resource id of the title of the dialog box
         *
         * @return Builder object
         */
        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        /**
         * @param text custom text of the checkbox label
         *
         * @return Builder object
         */
        public Builder setCheckBoxText(CharSequence text) {
            // A non-null label makes initViews show the checkbox row even if setCheckBoxChecked
            // was left null, because the label setter runs last there.
            checkBoxText = text;
            return this;
        }

        /**
         * @param textResId custom text of the checkbox label
         *
         * @return Builder object
         */
        public Builder setCheckBoxTextResId(int textResId) {
            checkBoxTextResId = textResId;
            return this;
        }

        /**
         * Initial value specifies whether the checkbox is checked or not (both allowed) or
         * specifies whether the checkbox is visible (if the value is null)
         *
         * @param checked the initial value of the checkbox
         *
         * @return Builder object
         */
        public Builder setCheckBoxChecked(Boolean checked) {
            checkBoxChecked = checked;
            return this;
        }

        /**
         * @param checkBoxListener a checked-change listener of the checkbox
         *
         * @return Builder object
         */
        public Builder setCheckBoxListener(CompoundButton.OnCheckedChangeListener checkBoxListener) {
            this.checkBoxListener = checkBoxListener;
            return this;
        }

        /**
         * @param positiveText custom text of the positive button of the dialog box
         *
         * @return Builder object
         */
        public Builder setPositiveText(CharSequence positiveText) {
            // Text stored here is shown only while positiveResId is not above zero; an id above
            // zero wins in getPositiveText.
            this.positiveText = positiveText;
            return this;
        }

        /**
         * @param positiveResId string resource id of the positive button of the dialog box
         *
         * @return Builder object
         */
        public Builder setPositiveResId(int positiveResId) {
            // An id above zero is resolved by initViews into positiveText and keeps precedence
            // over any later setPositiveText or dialog setButtonText when the button text is
            // drawn.
            this.positiveResId = positiveResId;
            return this;
        }

        /**
         * @param neutralText custom text of the neutral button of the dialog box
         *
         * @return Builder object
         */
        public Builder setNeutralText(CharSequence neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        /**
         * @param neutralResId string resource id of the neutral button of the dialog box
         *
         * @return Builder object
         */
        public Builder setNeutralResId(int neutralResId) {
            this.neutralResId = neutralResId;
            return this;
        }

        /**
         * @param negativeText custom text of the negative button of the dialog box
         *
         * @return Builder object
         */
        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        /**
         * @param negativeResId string resource id of the negative button of the dialog box
         *
         * @return Builder object
         */
        public Builder setNegativeResId(int negativeResId) {
            this.negativeResId = negativeResId;
            return this;
        }

        /**
         * @param autoDismiss the auto-dismiss flag
         *
         * @return Builder object
         */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * @param messageText the message text of the dialog box
         *
         * @return Builder object
         */
        public Builder setMessage(CharSequence messageText) {
            // null is allowed: getMessage then returns null and setBodyText hides the body text.
            this.messageText = messageText;
            return this;
        }

        /**
         * @param messageResId string resource id of the message text of the dialog box
         *
         * @return Builder object
         */
        public Builder setMessageResId(int messageResId) {
            // An id above zero wins over messageText in getMessage, both for the text initViews
            // passes on and for the blank check in setBodyText.
            this.messageResId = messageResId;
            return this;
        }

        /**
         * @param gravity the gravity of the dialog box message
         *
         * @return Builder object
         */
        public Builder setGravity(int gravity) {
            // Any negative value keeps the layout's gravity, since setBodyText applies gravity
            // only when it is above -1.
            this.gravity = gravity;
            return this;
        }

        /**
         * @param clickListener the click listener of a dialog button
         *
         * @return Builder object
         */
        public Builder setButtonClickListener(DialogInterface.OnClickListener clickListener) {
            buttonClickListener = clickListener;
            return this;
        }

        /**
         * @param cancelListener a cancel listener of the dialog window
         *
         * @return Builder object
         */
        public Builder setCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Controls dialog cancelability
         *
         * @param cancelable controls cancelability of the the dialog, if it's true then user can close the dialog
         *        using 'Back' button
         *
         * @return Builder object
         */
        public Builder setCancelable2(boolean cancelable) {
            // Named apart from Dialog.setCancelable; the dialog's override calls it so the builder
            // mirrors the live flag.
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets dialog window additional view
         *
         * @param aView additional view to show
         *
         * @return Builder object
         */
        public Builder setView(View aView) {
            // Only stored; initViews passes it to setAdditionalView, which adds it to the extra
            // layout.
            view = aView;
            return this;
        }

        /**
         * Sets desired type of the dialog from the list of predefined dialog types.
         *
         * @param aType the type of the dialog
         *
         * @return Builder object
         */
        public Builder setType(DialogType aType) {
            // Also picks which progress bar view initViews binds; null applies no defaults and
            // binds the determinate bar.
            type = aType;
            return this;
        }

        /**
         * Sets style of dialog's buttons layout.
         * @param aButtonStyle the button layout style
         * @return Builder object
         */
        public Builder setButtonStyle(ButtonStyle aButtonStyle) {
            buttonStyle = aButtonStyle;
            return this;
        }

        /**
         * @param context the Android context
         *
         * @return the new dialog
         */
        public CustomDialog create(Context context) {
            // The builder is kept by reference, not copied. The dialog's setters write back into
            // it, so a builder reused for another dialog carries those changes.
            return new CustomDialog(context, this);
        }

        /**
         * Returns the raw id from the constructor or setIconResId, -1 when unset; nothing in the
         * dialog draws it.
         */
        public int getIconResId() {
            return iconResId;
        }

        /**
         * A resource id above zero wins over the stored value when a context is given. A null
         * context falls back to the stored value. The text getters below follow the same rule.
         */
        public Drawable getIconDrawable(Context context) {
            if (context != null && iconDrawableResId > 0) {
                return context.getResources().getDrawable(iconDrawableResId);
            }
            return iconDrawable;
        }

        public CharSequence getTitle(Context context) {
            if (context != null && titleResId > 0) {
                return context.getString(titleResId);
            }
            return title;
        }

        public CompoundButton.OnCheckedChangeListener getCheckBoxListener() {
            return checkBoxListener;
        }

        public CharSequence getCheckBoxText(Context context) {
            if (context != null && checkBoxTextResId > 0) {
                return context.getString(checkBoxTextResId);
            }
            return checkBoxText;
        }

        public CharSequence getMessage(Context context) {
            if (context != null && messageResId > 0) {
                return context.getString(messageResId);
            }
            return messageText;
        }

        public CharSequence getPositiveText(Context context) {
            if (context != null && positiveResId > 0) {
                return context.getString(positiveResId);
            }
            return positiveText;
        }

        /**
         * Raw id, -1 when unset; unlike getPositiveText it does not fall back to the text field.
         */
        public int getPositiveResId() {
            return positiveResId;
        }

        public CharSequence getNeutralText(Context context) {
            if (context != null && neutralResId > 0) {
                return context.getString(neutralResId);
            }
            return neutralText;
        }

        public int getNeutralResId() {
            return neutralResId;
        }

        public CharSequence getNegativeText(Context context) {
            if (context != null && negativeResId > 0) {
                return context.getString(negativeResId);
            }
            return negativeText;
        }

        public int getNegativeResId() {
            return negativeResId;
        }

        public OnClickListener getButtonClickListener() {
            return buttonClickListener;
        }

        public OnCancelListener getCancelListener() {
            return cancelListener;
        }

        public DialogType getType() {
            return type;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public View getView() {
            return view;
        }

        public ButtonStyle getButtonStyle() {
            return buttonStyle;
        }
    }

    /**
     * Row holding the checkbox and its label. The three checkbox setters all set its visibility,
     * so whichever ran last decides whether it is shown.
     */
    private View checkboxLayout;
    /**
     * Stays null until initViews; the checkbox setters and isSaveChecked take null to mean the
     * views do not exist yet.
     */
    CheckBox saveChangesCheckBox;
    private TextView saveChangesText;
    /**
     * Null until initViews; until then setBodyText only stores the text and gravity in the
     * builder.
     */
    private TextView bodyText;
    private TextView titleText;
    private ScrollView bodyScroller;
    private ImageView titleImage;
    private FrameLayout buttonContainer;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    /**
     * Either the determinate or the indeterminate bar view, chosen once in initViews from the
     * builder's type.
     */
    private ProgressBar progressBar;
    private TextView progressPercentCounter;
    private TextView progressItemCounter;
    private FrameLayout additionalLayout;
    private final float widthRatio = 0.83f;
    private final float heightRatio = 0.62f;

    private final float scaleFactor = 1.5f;
    private final DisplayMetrics displayMetrics;
    /**
     * Resolves every resource id that the builder getters and the dialog setters receive; set once
     * in the constructor.
     */
    private Context context;

    /**
     * Single store of every setting. Setters write here before touching views, so values set
     * before onCreate are kept, and initViews applies them once the views exist. It is never null
     * after construction.
     */
    private Builder builder = null;

    // Whether the Back key is passed to the cancel listener
    boolean cancelOnBack = false;

    private ImageView separator;

    /**
     * Looks up every view and replays the builder's values onto it. The separator is found first
     * because setIcon and setTitle both toggle it. setTitle runs last, so the title decides the
     * separator's final state: with an icon and a blank title, the separator is hidden.
     */
    private void initViews() {
        separator = (ImageView) this.findViewById(R.id.dialog_separator);
        titleImage = (ImageView) this.findViewById(R.id.dialog_title_image);
        // Before onCreate only setIcon can have stored a drawable, so this is usually null and
        // hides the image and separator until applyTypeDefaults supplies an icon.
        setIcon(builder.getIconDrawable(context));

        titleText = (TextView) this.findViewById(R.id.dialog_title_text);
        setTitle(builder.getTitle(context));

        bodyScroller = (ScrollView) this.findViewById(R.id.dialog_body_scroller);
        // Both the scroller and the text must be found before setBodyText runs, because its
        // non-blank branch shows the scroller and the scroller's parent.
        bodyText = (TextView) this.findViewById(R.id.dialog_body_text);
        // A builder gravity of -1 leaves the layout's gravity as it is.
        setBodyText(builder.getMessage(context), builder.gravity);

        checkboxLayout = this.findViewById(R.id.checkbox_layout);
        checkboxLayout.setFocusable(true);
        // Found before setCheckBoxChecked, whose view work runs only once this field is non-null.
        saveChangesCheckBox = (CheckBox) this.findViewById(R.id.chb_save_changes);
        // Each of the three checkbox setters hides the whole row on null. setCheckBoxText runs
        // last, so the row's final visibility follows the checkbox text.
        setCheckBoxChecked(builder.checkBoxChecked);
        setCheckBoxListener(builder.getCheckBoxListener());
        // The label is looked up after the first two checkbox setters because only setCheckBoxText
        // writes to it, and that call comes right after.
        saveChangesText = (TextView) this.findViewById(R.id.tb_save_changes);
        setCheckBoxText(builder.getCheckBoxText(context));

        // The determinate and indeterminate bars are separate views. The type picks which one
        // setProgress and setProgressMax drive.
        progressBar = builder.getType() == DialogType.PROGRESS_INDETERMINATE ? (ProgressBar) this.findViewById(R.id.dialog_progressBar_indeterminate) : (ProgressBar) this.findViewById(R.id.dialog_progressBar_determinate);
        // Counters are only looked up here; applyTypeDefaults shows them for PROGRESS_DETERMINATE,
        // and updateProgressText fills them.
        progressItemCounter = (TextView) this.findViewById(R.id.dialog_progress_item_counter);
        progressPercentCounter = (TextView) this.findViewById(R.id.dialog_progress_percent_counter);

        additionalLayout = (FrameLayout) this.findViewById(R.id.dialog_additionalLayout);
        // A view given before onCreate is added now; setAdditionalView writes the same view back
        // to the builder.
        setAdditionalView(builder.getView());

        // Its visibility is later driven by setButtonText: shown with any non-null button text,
        // hidden once all three texts are null.
        buttonContainer = (FrameLayout) findViewById(R.id.dialog_button_container);
        // The container is cleared before the chosen button layout is inflated, so the button ids
        // below resolve inside that layout.
        buttonContainer.removeAllViews();
        // Inflating with a null root drops the layout root's own layout_width and layout_height,
        // so addView gives it the FrameLayout's default params.
        buttonContainer.addView(View.inflate(context, builder.getButtonStyle().buttonsStyle, null));

        if (builder.getButtonStyle().orderByLanguage) {
            // Order position of buttons depends on the current language.
            final boolean rightToLeft = AppSettings.defaultProps.isRightToLeftLanguage(context);
            if (rightToLeft) {
                positiveButton = (Button) this.findViewById(R.id.dialog_rightButton);
                negativeButton = (Button) this.findViewById(R.id.dialog_leftButton);
            } else {
                positiveButton = (Button) this.findViewById(R.id.dialog_leftButton);
                negativeButton = (Button) this.findViewById(R.id.dialog_rightButton);
            }
        } else {
            // The order never depends on language.
            positiveButton = (Button) this.findViewById(R.id.dialog_leftButton);
            negativeButton = (Button) this.findViewById(R.id.dialog_rightButton);
        }
        // The neutral button always uses the middle slot, whatever the style or locale.
        neutralButton = (Button) this.findViewById(R.id.dialog_middleButton);
        // onClick tells the buttons apart by these fields, so they are bound before any listener
        // is attached; setButtonText attaches the listener again whenever it shows a button.
        positiveButton.setOnClickListener(this);
        // Button texts are applied before applyTypeDefaults. A resource id is resolved into the
        // text field here, so defaults only fill buttons the caller left empty.
        setButtonText(BUTTON_POSITIVE, builder.getPositiveText(context));
        negativeButton.setOnClickListener(this);
        setButtonText(BUTTON_NEGATIVE, builder.getNegativeText(context));
        neutralButton.setOnClickListener(this);
        setButtonText(BUTTON_NEUTRAL, builder.getNeutralText(context));

        // The icon works the same way: setIcon above already stored any drawable the caller gave.
        applyTypeDefaults(builder.getType());

        // Re-applied so Dialog's own cancelable flag and cancel listener match the builder.
        setCancelable(builder.isCancelable());
        setButtonClickListener(builder.getButtonClickListener());
        // Registers the listener with Dialog for its own cancel events, next to the Back routing
        // in dispatchKeyEvent.
        setOnCancelListener(builder.getCancelListener());
    }

    /**
     * Both branches dim the window behind the dialog to half. If the SDK string fails to parse,
     * the version stays 0 and the else branch writes dimAmount into the window attributes
     * directly.
     */
    private void applyDimming() {
        int version = 0;
        try {
            // Build.VERSION.SDK is the API level as a string; for example "21" parses to 21 and
            // takes the setDimAmount branch.
            version = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
        }

        // The else branch covers API levels 13 and below as well as the parse-failure value 0.
        if (version > 13) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setDimAmount(0.5f);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().getAttributes().dimAmount = 0.5f;
        }
    }

    /**
     * Example: progress 3 and max 8 show "3/8" and 37.5 rounded to "38%". With max 0 the float
     * division gives NaN (shown as 0%) or Infinity, which Math.round turns into Integer.MAX_VALUE.
     */
    private void updateProgressText() {
        // Both values are read back from the bar, so ProgressBar's clamping applies:
        // setProgress(150) with max 100 shows 100/100 and 100%.
        int progress = progressBar.getProgress();
        int max = progressBar.getMax();
        progressItemCounter.setText(progress + "/" + max);
        // Both operands are cast to float first; integer division would turn 3/8 into 0 and print
        // 0% until progress reached max.
        progressPercentCounter.setText(Math.round((float) progress / (float) max * 100) + "%");
    }

    /**
     * Sets the message text even if it hasn't been set inside the DialogBuilder.
     *
     * @param textToDisplay text to show
     */
    public void setMessage(CharSequence textToDisplay) {
        // -1 leaves the body text's current gravity unchanged.
        setBodyText(textToDisplay, -1);
    }

    /**
     * Needs onCreate to have run, since progressBar is only found there. Shows the bar and its
     * parent container, then refreshes both counters.
     */
    public void setProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        ((ViewGroup) progressBar.getParent()).setVisibility(View.VISIBLE);
        // The percent uses the bar's current max, which ProgressBar defaults to 100 unless
        // setProgressMax changed it.
        updateProgressText();
    }

    /**
     * Returns false until onCreate has found the checkbox.
     */
    public boolean isSaveChecked() {
        // Any exception from the checkbox is swallowed and leaves the result false.
        boolean stat = false;
        try {
            if (saveChangesCheckBox != null) {
                stat = saveChangesCheckBox.isChecked();
            }
        } catch (Exception ex) {
        }

        return stat;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back reaches the cancel listener only while cancelOnBack is set and a listener exists.
        // The event is then consumed, so Dialog's own Back handling does not run.
        if (cancelOnBack && builder.cancelListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            builder.cancelListener.onCancel(this);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            // Back with cancelOnBack false or with no cancel listener ends up here and follows
            // Dialog's cancelable setting.
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View v) {
        // With no button listener, any button just dismisses. With one, the dialog is not
        // dismissed here; the listener has to do it.
        if (builder.buttonClickListener == null) {
            dismiss();
            return;
        }
        // Identity checks against the fields set in initViews, so in a right-to-left layout a tap
        // on the right button still reports BUTTON_POSITIVE; any other view reaching this listener
        // matches no branch and is ignored.
        if (v == positiveButton) {
            builder.buttonClickListener.onClick(this, BUTTON_POSITIVE);
        } else if (v == negativeButton) {
            builder.buttonClickListener.onClick(this, BUTTON_NEGATIVE);
        } else if (v == neutralButton) {
            builder.buttonClickListener.onClick(this, BUTTON_NEUTRAL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only touches window flags, so it can run before setContentView.
        applyDimming();
        // setContentView must come before initViews, which looks up views by id.
        setContentView(R.layout.dialog);
        // initViews also applies the type defaults and cancel settings once; a builder change made
        // after this shows only when it goes through the dialog's setters.
        initViews();

        // Back starts out not routed to the cancel listener. A ResetFlagTask gets this dialog on a
        // Timer thread 200 ms later.
        cancelOnBack = false;
        (new Timer()).schedule(new ResetFlagTask(this), 200);
    }

    /**
     * Sets dialog cancelable property.
     *
     * @param flag if true then user can close the dialog using 'Back' button.
     */
    @Override
    public void setCancelable(boolean flag) {
        // Writes back to the builder so isCancelable stays in step with the dialog.
        super.setCancelable(flag);
        builder.setCancelable2(flag);
    }

    /**
     * Add a cancel listener to the dialog.
     *
     * @param listener the listener that will be called when the Dialog is
     * canceled
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Also stored in the builder because dispatchKeyEvent calls it directly on Back.
        super.setOnCancelListener(listener);
        builder.cancelListener = listener;
    }

    @Override
    public void setTitle(int resId) {
        // A null context throws here. The exception is logged and the title is left unchanged.
        try {
            setTitle(context.getText(resId));
        } catch (NullPointerException e) {
            AppLog.logMessage(Level.SEVERE, "ParentContext: " + context + " Resource Text: " + (context != null ? this.context.getText(resId) : ""));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Blank or whitespace-only text hides the title and its separator. The emptiness check
        // uses getTitle, which prefers titleResId when it is set.
        builder.title = title;

        if (titleText != null) {
            if (builder.getTitle(context) != null && !builder.getTitle(context).toString().trim().equals("")) {
                // Titles whose gravity is not exactly CENTER go through
                // BaseAbstractActionBarActivity.setText3, centered ones through plain setText; a
                // gravity combining CENTER with other bits counts as not centered.
                if (titleText.getGravity() != Gravity.CENTER) {
                    BaseAbstractActionBarActivity.setText3(titleText, builder.title);
                } else {
                    titleText.setText(builder.title);
                }
                titleText.setVisibility(View.VISIBLE);
                if (separator != null) {
                    separator.setVisibility(View.VISIBLE);
                }
            } else {
                titleText.setVisibility(View.GONE);
                if (separator != null) {
                    separator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets dialog body text even if it hasn't been set inside the DialogBuilder.
     *
     * @param textToDisplay text to show
     * @param gravity of the text to display
     */
    public void setBodyText(CharSequence textToDisplay, int gravity) {
        // Text and gravity are stored even before the views exist, and initViews applies them
        // later.
        builder.messageText = textToDisplay;
        builder.gravity = gravity;
        if (bodyText != null) {
            // Blank text hides only the text view. The scroller and its parent keep their current
            // visibility.
            if (builder.getMessage(context) != null && !builder.getMessage(context).toString().trim().equals("")) {
                // Example: setBodyText("a", Gravity.CENTER) then setMessage("b") keeps the view
                // centered, because -1 skips this block, though builder.gravity now reads -1.
                if (builder.gravity > -1) {
                    // CustomTextView takes its gravity through setGravityExtended rather than
                    // setGravity.
                    if (bodyText instanceof CustomTextView) {
                        ((CustomTextView) bodyText).setGravityExtended(builder.gravity);
                    } else {
                        bodyText.setGravity(builder.gravity);
                    }
                }
                BaseAbstractActionBarActivity.setText3(bodyText, builder.messageText);
                bodyScroller.setVisibility(View.VISIBLE);
                bodyText.setVisibility(View.VISIBLE);
                ((ViewGroup) bodyScroller.getParent()).setVisibility(View.VISIBLE);
            } else {
                bodyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the checkbox state.
     *
     * @param checked if null the checkbox layout's visibility is set to GONE
     * otherwise the checkbox is set to its desired state.
     */
    public void setCheckBoxChecked(Boolean checked) {
        // null hides the whole checkbox row. Otherwise the box and the row are both shown.
        builder.checkBoxChecked = checked;
        if (saveChangesCheckBox != null) {
            if (checked != null) {
                saveChangesCheckBox.setChecked(builder.checkBoxChecked);
                saveChangesCheckBox.setVisibility(View.VISIBLE);
                // Showing the row here can be undone by a later setCheckBoxListener or
                // setCheckBoxText call with null, as happens in initViews.
                checkboxLayout.setVisibility(View.VISIBLE);
            } else {
                checkboxLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets checkbox listener. Listener will be set up only if it's not null.
     */
    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
        // A listener also makes the whole row toggle the box through ToggleClickListener. null
        // hides the row.
        builder.checkBoxListener = listener;
        if (saveChangesCheckBox != null) {
            if (listener != null) {
                saveChangesCheckBox.setOnCheckedChangeListener(builder.getCheckBoxListener());
                saveChangesCheckBox.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.VISIBLE);
                // A new ToggleClickListener is made on each call with a non-null listener and
                // replaces the row's previous click handler.
                checkboxLayout.setOnClickListener(new ToggleClickListener(this));
            } else {
                checkboxLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setCheckBoxText(CharSequence text) {
        builder.checkBoxText = text;
        // The guard tests the checkbox, but the view written is saveChangesText; initViews finds
        // the label just before its first call here.
        if (saveChangesCheckBox != null) {
            // The label comes from getCheckBoxText, so a checkBoxTextResId on the builder
            // overrides the given text. The same label becomes the box's content description.
            if (text != null) {
                saveChangesText.setText(builder.getCheckBoxText(context));
                saveChangesCheckBox.setContentDescription(saveChangesText.getText());
                saveChangesText.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.VISIBLE);
            } else {
                checkboxLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setIconResource(int resId) {
        // Resolves at once through the context given at construction.
        setIcon(context.getResources().getDrawable(resId));
    }

    /**
     * Needs onCreate to have run. Refreshes both counters against the new max.
     */
    public void setProgressMax(int max) {
        // Shows only the bar itself; unlike setProgress it leaves the visibility of the bar's
        // parent as it is.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(max);
        updateProgressText();
    }

    /**
     * The drawable shown comes from getIconDrawable, which prefers iconDrawableResId when it is
     * above zero. null hides the image and the separator.
     */
    public void setIcon(Drawable icon) {
        builder.iconDrawable = icon;
        if (titleImage != null) {
            if (builder.iconDrawable != null) {
                titleImage.setImageDrawable(builder.getIconDrawable(context));
                titleImage.setVisibility(View.VISIBLE);
                if (separator != null) {
                    separator.setVisibility(View.VISIBLE);
                }
            } else {
                titleImage.setVisibility(View.GONE);
                if (separator != null) {
                    separator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Read on every click, so it can be swapped while the dialog is showing.
     */
    public void setButtonClickListener(OnClickListener listener) {
        builder.buttonClickListener = listener;
    }

    public void setButtonTextResource(int whichButton, int textResId) {
        // getText keeps any styling from the resource. The result goes into the text field, so a
        // resource id above zero on the builder still wins when the button text is drawn.
        setButtonText(whichButton, context.getText(textResId));
    }

    /**
     * Before onCreate only the builder field changes. A non-null text shows the button and its
     * container and re-attaches the click handler. The shown text comes from the getter, so a
     * resource id on the builder overrides it. When all three texts are null, the whole container
     * is hidden.
     */
    public void setButtonText(int whichButton, CharSequence text) {
        // An unknown whichButton matches no case, changes no field, and still runs the all-null
        // check below.
        switch (whichButton) {
            case BUTTON_POSITIVE:
                // Written even before the buttons exist, so initViews can replay it later.
                builder.positiveText = text;
                if (positiveButton != null) {
                    if (builder.positiveText != null) {
                        positiveButton.setText(builder.getPositiveText(context));
                        positiveButton.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.VISIBLE);
                        // setOnClickListener replaces the previous listener, so showing a button
                        // again does not stack handlers.
                        positiveButton.setOnClickListener(this);
                    } else {
                        // Hiding one button leaves the container visible as long as another text
                        // is non-null.
                        positiveButton.setVisibility(View.GONE);
                    }
                }
                break;
            case BUTTON_NEGATIVE:
                builder.negativeText = text;
                if (negativeButton != null) {
                    if (builder.negativeText != null) {
                        negativeButton.setText(builder.getNegativeText(context));
                        negativeButton.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.VISIBLE);
                        negativeButton.setOnClickListener(this);
                    } else {
                        negativeButton.setVisibility(View.GONE);
                    }
                }
                break;
            case BUTTON_NEUTRAL:
                builder.neutralText = text;
                if (neutralButton != null) {
                    if (builder.neutralText != null) {
                        neutralButton.setText(builder.getNeutralText(context));
                        neutralButton.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.VISIBLE);
                        neutralButton.setOnClickListener(this);
                    } else {
                        neutralButton.setVisibility(View.GONE);
                    }
                }
                break;
        }
        // Example: a CONFIRM dialog calls setButtonText(BUTTON_POSITIVE, null) and then the same
        // for BUTTON_NEGATIVE; neutral is already null, so the second call hides the container.
        if (builder.positiveText == null && builder.neutralText == null && builder.negativeText == null) {
            buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from initViews, after the caller's texts and icon are stored. It fills only what
     * is still null. The progress types need the progress views that initViews has found.
     */
    private void applyTypeDefaults(DialogType type) {
        // A null type, for example from setType(null), applies nothing.
        if (type == null) {
            return;
        }

        // Each case fills fields through the dialog's setters, which write the builder, so after
        // initViews a default text or icon looks exactly like one the caller set.
        switch (type) {
            case CRITICAL:
                if (builder.positiveText == null) {
                    // positiveText is null here only when neither setPositiveText nor a positive
                    // resource id supplied text, since initViews resolved the id into this field
                    // just before.
                    setButtonTextResource(BUTTON_POSITIVE, R.string.OK);
                }
                // iconDrawable is non-null only if setIcon received a drawable before this;
                // setIconResId on the builder does not count.
                if (builder.iconDrawable == null) {
                    setIconResource(R.drawable.ico_dialog_error);
                }
                break;
            case WARNING:
                if (builder.positiveText == null) {
                    setButtonTextResource(BUTTON_POSITIVE, R.string.OK);
                }
                if (builder.iconDrawable == null) {
                    setIconResource(R.drawable.ico_dialog_warning);
                }
                break;
            case INFO:
                if (builder.positiveText == null) {
                    setButtonTextResource(BUTTON_POSITIVE, R.string.OK);
                }
                if (builder.iconDrawable == null) {
                    setIconResource(R.drawable.ico_dialog_info);
                }
                break;
            case CONFIRM_CRITICAL:
                if (builder.positiveText == null) {
                    setButtonTextResource(BUTTON_POSITIVE, R.string.Accept);
                }
                if (builder.negativeText == null) {
                    setButtonTextResource(BUTTON_NEGATIVE, R.string.Decline);
                }
                if (builder.iconDrawable == null) {
                    setIconResource(R.drawable.ico_dialog_warning);
                }
                break;
            case CONFIRM:
                if (builder.positiveText == null) {
                    setButtonTextResource(BUTTON_POSITIVE, R.string.OK);
                }
                if (builder.negativeText == null) {
                    setButtonTextResource(BUTTON_NEGATIVE, R.string.Cancel);
                }
                if (builder.iconDrawable == null) {
                    setIconResource(R.drawable.ico_dialog_help);
                }
                break;
            case AGREEMENT:
                if (builder.positiveText == null) {
                    setButtonTextResource(BUTTON_POSITIVE, R.string.Yes);
                }
                if (builder.negativeText == null) {
                    setButtonTextResource(BUTTON_NEGATIVE, R.string.No);
                }
                if (builder.iconDrawable == null) {
                    setIconResource(R.drawable.ico_dialog_report);
                }
                break;

            case PROGRESS_DETERMINATE:
                // Determinate bars show the item and percent counters. Indeterminate bars show
                // only the bar.
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.VISIBLE);
                progressItemCounter.setVisibility(View.VISIBLE);
                progressPercentCounter.setVisibility(View.VISIBLE);
                break;
            // The bar bound in initViews is already the indeterminate view for this type; the item
            // and percent counters keep whatever visibility the layout gave them.
            case PROGRESS_INDETERMINATE:
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Set an additional view to be embedded inside the dialog form
     *
     * @param view view to show
     */
    public void setAdditionalView(View view) {
        // Stored in the builder first, so a view set before onCreate is added by initViews.
        builder.setView(view);
        // Before onCreate the layout is null and only the builder holds the view.
        if (additionalLayout != null) {
            if (view != null) {
                // Shown each time a non-null view is added; a null view leaves the layout and its
                // children as they are.
                additionalLayout.setVisibility(View.VISIBLE);
                // Adds without removing earlier children. getAdditionalView returns only the first
                // child.
                additionalLayout.addView(view);
            }
        }
    }

    /**
     * Get an additional view that is embedded inside the dialog form
     *
     * @return view to show or null, if there is no additional view
     */
    public View getAdditionalView() {
        // null before onCreate, or when no view has been added.
        return additionalLayout == null ? null : additionalLayout.getChildAt(0);
    }

    /**
     * Reports the builder's iconResId, not the icon on screen.
     */
    public int getIconResId() {
        return builder.getIconResId();
    }

    /**
     * A builder setType after onCreate changes what this returns, but not the progress bar already
     * bound or the defaults already applied.
     */
    public DialogType getType() {
        return builder.getType();
    }

    private CustomDialog(Context context, Builder builder) {
        // A null builder gets the DialogStyleBody theme and a fresh default Builder.
        super(context, builder == null ? R.style.DialogStyleBody : builder.styleResId);

        // Kept for resolving resource ids in every getter and setter; the same context supplies
        // the display metrics below.
        this.context = context;
        BaseAbstractActionBarActivity.applyFixedDensity(context);
        this.displayMetrics = context.getResources().getDisplayMetrics();

        this.builder = builder == null ? new Builder() : builder;
    }

}
