/*
 * Inflates fragment_adult_password.xml, whose root is a ScrollView. It keeps the three password
 * fields, the accept button and the snack-bar anchor view, each looked up once by id. scrollView
 * is the root itself.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

/** View binding of fragment_adult_password.xml, written by hand. */
public final class FragmentAdultPasswordBinding implements ViewBinding {
    private final ScrollView rootView;
    public final EditText edtCurrentPassword;
    public final EditText edtNewPassword;
    public final EditText edtRepeatPassword;
    public final Button btnAccept;
    public final ScrollView scrollView;
    /**
     * A plain View, so no widget type is assumed for it.
     */
    public final View snackBarAnchor;

    private FragmentAdultPasswordBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.edtCurrentPassword = rootView.findViewById(R.id.edtCurrentPassword);
        this.edtNewPassword = rootView.findViewById(R.id.edtNewPassword);
        this.edtRepeatPassword = rootView.findViewById(R.id.edtRepeatPassword);
        this.btnAccept = rootView.findViewById(R.id.btnAccept);
        // The same object as rootView.
        this.scrollView = rootView;
        this.snackBarAnchor = rootView.findViewById(R.id.snackBarAnchor);
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentAdultPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the inflater returns the parent, so this cast succeeds only if
        // the parent is itself a ScrollView; pass false otherwise.
        return new FragmentAdultPasswordBinding((ScrollView) inflater.inflate(R.layout.fragment_adult_password, parent, attachToParent));
    }
}
