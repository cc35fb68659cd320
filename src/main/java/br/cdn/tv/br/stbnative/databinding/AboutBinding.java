/*
 * Inflates about.xml and looks up its three text views once, keeping them as fields.
 */
package br.cdn.tv.br.stbnative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import br.cdn.tv.br.stbnative.R;

/** View binding of about.xml, written by hand. */
public final class AboutBinding implements ViewBinding {
    private final View rootView;
    public final TextView titleView;
    public final TextView ramView;
    public final TextView versionView;

    /**
     * Private, so the only way to build this is inflate; a lookup returns null when the layout
     * lacks that id.
     */
    private AboutBinding(View rootView) {
        this.rootView = rootView;
        this.titleView = rootView.findViewById(R.id.titleView);
        this.ramView = rootView.findViewById(R.id.ramView);
        this.versionView = rootView.findViewById(R.id.versionView);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the inflater returns the parent, so the root and the lookups
        // are the parent's, not the layout's.
        return new AboutBinding(inflater.inflate(R.layout.about, parent, attachToParent));
    }
}
