package com.zalvavik.whitelabel.component.type;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.SimpleKeyValueSpinnerAdapter;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DateUtil;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The input types of a custom field, each with the key it is matched by and a hint text.
 */
public enum MultiFieldType {
    // Keys are matched against the map's "type" value.
    TEXT("TEXT", C.multifieldType.hint.text),
    INTEGER("INTEGER", C.multifieldType.hint.integer),
    FLOAT("FLOAT", C.multifieldType.hint.floaty),
    OPTION("OPTION", C.multifieldType.hint.option),
    CALENDAR("CALENDAR", C.multifieldType.hint.calendar),
    DURATION("DURATION", C.multifieldType.hint.duration);

    public static final String FIELD_TYPE_ENUM = "typeEnum";

    private String key, hintText;

    public static MultiFieldType from(String key) {
        for (MultiFieldType multiFieldType : MultiFieldType.values()) {
            // The match is exact and case-sensitive, and from() with a null key never throws,
            // because the constant's key is the receiver.
            if (multiFieldType.getKey().equals(key)) {
                return multiFieldType;
            }
        }
        // An unrecognised key falls back to a plain text field.
        return TEXT;
    }

    private MultiFieldType(String key, String hintText) {
        this.key = key;
        this.hintText = hintText;
    }

    public String getKey() {
        return key;
    }

    public String getHintText() {
        return hintText;
    }

    /**
     * Inflates the input view matching the field's {@link MultiFieldType} and fills it from the {@link MultiMap}
     * (saved input under "fieldInput", title under "title").
     *
     * @param context       The context.
     * @param field         The {@link MultiMap} from which to build.
     * @param listener      Click listener for the calendar and duration buttons.
     * @param focusListener Focus listener for the text fields.
     * @param inflater      A standard {@link android.view.LayoutInflater}.
     * @param root          The parent to add the inflated view to, or null.
     * @return The inflated view, or null.
     */
    public static View inflateViewFromMultiFieldObject(final Context context, final MultiMap field, final View.OnClickListener listener, final View.OnFocusChangeListener focusListener, final LayoutInflater inflater, final ViewGroup root) {
        // Work out the type of field we have.
        if (field == null) return null;
        // Also caches the enum into the map under "typeEnum", so later calls on the same map skip
        // the string lookup.
        final MultiFieldType multiFieldType = extractAndCacheMultiFieldType(field);
        if (multiFieldType == null) return null;
        ViewGroup draw = null;
        switch (multiFieldType) {
            case INTEGER:
            case FLOAT:
            case TEXT:
                // Inflated without a parent, so layout params from the XML root are dropped; the
                // view is attached later through root.
                draw = (ViewGroup) inflater.inflate(R.layout.sublayout_claim_field_edit_text, null);
                if (draw == null) break;
                final EditText etTextField = (EditText) draw.findViewById(R.id.etClaimFieldText);
                if (etTextField == null) break;
                etTextField.setHint(multiFieldType.getHintText());
                // The tag holds the field id so that listeners can tell which field fired.
                etTextField.setTag(field.getInt("id"));
                etTextField.setOnFocusChangeListener(focusListener);
                switch (multiFieldType) {
                    case INTEGER:
                    case FLOAT:
                        // FLOAT adds the decimal flag on top of the signed number class; TEXT
                        // keeps the layout's own input type.
                        etTextField.setInputType(multiFieldType == MultiFieldType.FLOAT ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        break;
                }
                // Text and focus are set after posting, so the view is laid out first and the
                // restored text and focus are not overridden during inflation.
                etTextField.post(new Runnable() {
                    @Override
                    public void run() {
                        etTextField.setText(field.getString("fieldInput", true), TextView.BufferType.EDITABLE);
                        if (field.getBoolean("fieldFocused")) {
                            etTextField.requestFocus();
                        }
                    }
                });
                break;
            case OPTION:
                if (null == (draw = (ViewGroup) inflater.inflate(R.layout.sublayout_claim_field_spinner, null))) break;
                final Spinner spnOptionField = (Spinner) draw.findViewById(R.id.spnClaimFieldOptions);
                if (spnOptionField == null) break;
                // Build the spinner.
                final LinkedHashMap<Integer, String> optionMap = new LinkedHashMap<Integer, String>();
                // Key 0 is the hint entry, so a saved selection of 0 or less means nothing was
                // chosen and is not restored below.
                optionMap.put(0, multiFieldType.getHintText());
                final List<MultiMap> list = field.getList("options");
                for (int i = 0; i < list.size(); i++) {
                    // Options without an "id" are skipped. Duplicate ids overwrite the earlier
                    // title but keep the earlier position.
                    final MultiMap multiMapFromHashMap = MultiMap.getMultiMapFromHashMap(list.get(i));
                    if (multiMapFromHashMap.containsKey("id")) {
                        optionMap.put(multiMapFromHashMap.getInt("id"), multiMapFromHashMap.getString("title"));
                    }
                }
                spnOptionField.setAdapter(new SimpleKeyValueSpinnerAdapter(context, optionMap, Integer.class));
                spnOptionField.setTag(field.getInt("id"));
                // Read now, outside the runnable, so the posted code uses the value as it was when
                // the view was built.
                final int selectedOption = field.getInt("fieldInput");
                spnOptionField.post(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedOption > 0) {
                            ComponentUtil.setSimpleSpinnerSelectedToSelectionId(spnOptionField, selectedOption);
                        }
                    }
                });
                break;
            case CALENDAR:
                draw = (ViewGroup) inflater.inflate(R.layout.sublayout_claim_field_button, null);
                if (draw == null) break;
                final Button btnCalendarField = (Button) draw.findViewById(R.id.btnClaimField);
                if (btnCalendarField == null) break;
                if (listener != null) btnCalendarField.setOnClickListener(listener);
                btnCalendarField.setText(multiFieldType.getHintText());
                btnCalendarField.setTag(field.getInt("id"));
                // A missing or empty saved date leaves the hint text on the button.
                if (field.containsKey("fieldInput")) {
                    final String jsonDate = field.getString("fieldInput", true);
                    if (!TextUtils.isEmpty(jsonDate)) {
                        btnCalendarField.post(new Runnable() {
                            @Override
                            public void run() {
                                btnCalendarField.setText(DateUtil.convertDateStringFromJsonToPretty(jsonDate));
                            }
                        });
                    }
                }
                break;
            case DURATION:
                draw = (ViewGroup) inflater.inflate(R.layout.sublayout_claim_field_duration, null);
                if (draw == null) break;
                // No null check on the button; the duration layout is expected to contain
                // btnClaimField.
                final Button button = (Button) draw.findViewById(R.id.btnClaimField);
                button.setText("Pick a duration");
                if (listener != null) button.setOnClickListener(listener);
                button.setTag(field.getInt("id"));
                break;
        }
        // Every layout is expected to have txtClaimFieldTitle. If the inner view lookup fails,
        // draw is still returned with just its title set.
        if (draw != null) {
            ComponentUtil.setText((TextView) draw.findViewById(R.id.txtClaimFieldTitle), field, "title");
        }
        if (root != null) {
            // Runs even when draw is null after an unknown type or failed inflation.
            root.addView(draw);
        }
        return draw;
    }

    /**
     * Sets the label of a field's button to a new value. Only {@link MultiFieldType#CALENDAR} fields are changed.
     *
     * @param field         The source map.
     * @param containerView The view holding the button.
     * @param newText       The new text to set.
     */
    public static void modifyFieldButtonText(final MultiMap field, final View containerView, final String newText) {
        if (field != null && containerView != null) {
            final MultiFieldType multiFieldType = extractAndCacheMultiFieldType(field);
            if (multiFieldType == null) return;
            switch (multiFieldType) {
                case INTEGER:
                case FLOAT:
                case TEXT:
                case OPTION:
                case DURATION:
                    return;
                case CALENDAR:
                    // Posted so that the text change takes effect on the view's thread after any
                    // pending layout.
                    containerView.post(new Runnable() {
                        @Override
                        public void run() {
                            final TextView btnClaimField = (TextView) containerView.findViewById(R.id.btnClaimField);
                            ComponentUtil.setText(btnClaimField, newText);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Reads the current input from the field's view and stores it in the map under "fieldInput".
     *
     * @param mainEditBoxView The view containing the field's input view.
     * @param multiMap        The map to save the input into.
     */
    public static void saveInputIntoMap(final View mainEditBoxView, final MultiMap multiMap) {
        if (mainEditBoxView != null && multiMap != null) {
            final MultiFieldType multiFieldType = extractAndCacheMultiFieldType(multiMap);
            if (multiFieldType == null) return;
            switch (multiFieldType) {
                case INTEGER:
                case FLOAT:
                case TEXT:
                    final View viewEditText = mainEditBoxView.findViewById(R.id.etClaimFieldText);
                    if (!(viewEditText instanceof EditText)) break;
                    final EditText etClaimFieldText = (EditText) viewEditText;
                    final Editable editableText = etClaimFieldText.getEditableText();
                    // Empty input removes the key instead of storing "", so a cleared field counts
                    // as unanswered.
                    if (editableText == null) {
                        multiMap.remove("fieldInput");
                        break;
                    }
                    final String editableString = editableText.toString();
                    if (editableString.isEmpty()) {
                        multiMap.remove("fieldInput");
                        break;
                    }
                    switch (multiFieldType) {
                        case INTEGER:
                            // Input is trimmed before parsing. When parsing fails, the previous
                            // "fieldInput" value is left in place, not removed.
                            final Integer parsedInt = ParseUtil.parseInt(editableString.trim(), true);
                            if (parsedInt != null) {
                                multiMap.putInt("fieldInput", parsedInt);
                            }
                            break;
                        case FLOAT:
                            final Double parsedDouble = ParseUtil.parseDouble(editableString.trim(), true);
                            if (parsedDouble != null) {
                                multiMap.putDouble("fieldInput", parsedDouble);
                            }
                            break;
                        case TEXT:
                            // Text is stored untrimmed, exactly as typed.
                            multiMap.putString("fieldInput", editableString);
                            break;
                    }
                    break;
                // CALENDAR and DURATION are not read here; their values are stored elsewhere.
                case OPTION:
                    final View viewSpinner = mainEditBoxView.findViewById(R.id.spnClaimFieldOptions);
                    if (viewSpinner instanceof Spinner) {
                        // The selected item id is stored, which is the option id from the adapter.
                        // With the hint selected, this is 0.
                        multiMap.putLong("fieldInput", ((Spinner) viewSpinner).getSelectedItemId());
                    }
                    break;
            }
        }
    }

    /**
     * Returns the enum cached in the map under "typeEnum"; if it isn't there, resolves it from "type" and caches it.
     *
     * @param multiMap The {@link MultiMap} to scan.
     * @return The MultiFieldType of the map, or null if the map has no "type".
     */
    public static MultiFieldType extractAndCacheMultiFieldType(MultiMap multiMap) {
        // The cache is not refreshed if "type" changes later.
        final Object object = multiMap.get(FIELD_TYPE_ENUM);
        if (object instanceof MultiFieldType) {
            return (MultiFieldType)object;
        }
        final String gsonType = multiMap.getString("type");
        // A map without "type" returns null and caches nothing, whereas an unknown type string
        // caches TEXT.
        if (gsonType == null) return null;
        final MultiFieldType multiFieldType = from(gsonType);
        multiMap.put(FIELD_TYPE_ENUM, multiFieldType);
        return multiFieldType;
    }

}
