/*
 * Inflates activity_login.xml with no parent and keeps its two text fields, button, progress bar
 * and message view, each looked up once by id.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

/** View binding of activity_login.xml, written by hand. */
public final class ActivityLoginBinding implements ViewBinding {
    private final View rootView;
    public final EditText input;
    public final EditText password;
    public final Button button;
    public final ProgressBar progress;
    public final TextView message;

    /**
     * findViewById returns null for an id the layout lacks, so a renamed XML id shows up here as a
     * null field.
     */
    private ActivityLoginBinding(View rootView) {
        this.rootView = rootView;
        this.input = rootView.findViewById(R.id.input);
        this.password = rootView.findViewById(R.id.password);
        this.button = rootView.findViewById(R.id.button);
        this.progress = rootView.findViewById(R.id.progress);
        this.message = rootView.findViewById(R.id.message);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root element's layout_ attributes are not turned into layout
        // params.
        return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
    }
}
