/*
 * After each edit, rebuilds the dropdown from the text before the first '@' joined to each entry
 * of DOMAINS. AutoCompleteTextView's filtering then shows only the entries that begin with what
 * was typed.
 */
package com.jaldevo.lib.base.view.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * E-mail input that offers the common mail domains once the user has typed the name part and "@".
 */
public class AutoFillEmailEditText extends AppCompatAutoCompleteTextView {

    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "gmail.com", "outlook.com"};

    public AutoFillEmailEditText(Context context) {
        this(context, null);
    }

    public AutoFillEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A threshold of 1 lets the dropdown appear from the first typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                // With no '@', or with '@' as the first character, the previous adapter stays in
                // place.
                if (at <= 0) {
                    return;
                }
                String name = text.substring(0, at);
                String[] choices = new String[DOMAINS.length];
                for (int i = 0; i < DOMAINS.length; i++) {
                    choices[i] = name + "@" + DOMAINS[i];
                }
                // A new adapter is set on every edit that passes the check above.
                setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, choices));
            }
        });
    }
}
